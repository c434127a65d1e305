package Game;

/**
 * The point the view is kept on, in 8.8 fixed point; it glides toward the actor it follows.
 */
public final class Camera
{
	public int x, y;
	private Actor target;

//____________________________________________________________________________

	final void follow(Actor actor) { target = actor; }

//____________________________________________________________________________

	/**
	 * One step a quarter of the way to the followed actor
	 */
	final void update()
	{
		if (target == null)
			return;

		// A quarter of the distance per tick: 100 moves 25. The shift rounds down, so from below
		// the target it stops up to 3 units short, under a pixel.
		x += (target.x - x) >> 2;
		y += (target.y - y) >> 2;
	}

//____________________________________________________________________________

	final void scroll() { update(); }
}
