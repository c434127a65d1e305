/*
 * Holds one loaded level: a tile map, a packed terrain table and a circular doubly linked list of
 * actors with actorList as its sentinel. load builds all three from four resource ids; update runs
 * each actor's type-specific behaviour and then moves and clamps the camera; draw paints
 * background, grid, actors and score overlay in that order. unload disposes actors and sprite
 * templates and clears GameScreen.player.
 */
package Game;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public final class Level{	
	public int cameraX, cameraY;
	public int viewHeight, viewWidth, viewOffsetX, viewOffsetY, viewBottom, halfViewWidth;
	public static int score;
	public Actor actorList = new Actor( -1);
	private TileMap map;
	protected byte[] terrain;
	public Camera camera = new Camera();
	int getMapHeight(){
		return map.getHeight();
	}

	/**
	 * The view is the whole screen, so both offsets come out 0; viewBottom keeps the camera point
	 * 10 pixels above the bottom edge.
	 */
	public Level(){
		actorList.prev = actorList.next = actorList;

		viewWidth = GameScreen.screenWidth;
		viewOffsetX = (GameScreen.screenWidth - viewWidth) >> 1;
		viewHeight = GameScreen.screenHeight;
		viewOffsetY = (GameScreen.screenHeight - viewHeight) >> 1;
		halfViewWidth = viewWidth / 2;
		viewBottom = viewHeight - 10;
	}

	public final void unload(){
		Actor actor = actorList.next;
		while (actor != actorList){
			actor.dispose();
			actor = actor.next;
		}

		actorList.prev = actorList.next = actorList;
		GameScreen.player = null;
		terrain = null;
		map.unload();
		map = null;
		for (int i = 0; i < SpriteTemplate.TABLE.length; ++i)
			if (SpriteTemplate.TABLE[i] != null)
				SpriteTemplate.TABLE[i].unload();
	}

	final public void load(int[] res) {
		try {
			// Tilemap
			map = new TileMap(res[1], res[0], 8, 8);

			// Terrain
			terrain = GameScreen.loadBytes(res[2]);

			// Each actor record is a type (unsigned byte), x, y, a mirror byte, a direction byte
			// kept as flags, a link index, a data length and that many bytes; x and y are halved
			// on load.
			DataInputStream input = GameScreen.openDataStream(res[3]);
			short size = input.readShort();
			SpriteTemplate.TABLE[23].load();

			for (int i = 0; i < size; ++i) {
				int type = input.readUnsignedByte();
				short x = input.readShort(), y = input.readShort();
				byte mirror = input.readByte(), dir = input.readByte();
				short link = input.readShort();
				byte[] data = null;
				int dataLength = input.readShort();
				if (dataLength != 0) {
					data = new byte[dataLength];
					input.readFully(data);
				}
				// Records with a type of typeCount or above are read but not added, so link
				// indices count only added actors.
				if (type < Actor.typeCount) {

					SpriteTemplate.TABLE[type].load();
					Actor act = new Actor(type);
					act.setPosition(x >> 1, y >> 1);
					act.flags = dir;
					act.data = data;
					act.linkIndex = link;
					addActor(act);

					// Types 0, 8, 13 and 18 become the player with flag 4, which update honours
					// even when the actor is inactive; score resets to 0 on level index 0 and is
					// carried over otherwise.
					if (type == 0 || type == 8 || type == 13 || type == 18) {
						act.flags |= 4;
						GameScreen.player = act;
						int[] values = {0, -1, -1};
						if (values[GameScreen.level] != -1) {
							score = values[GameScreen.level];
						}
					}
				}

			}
			// Prepare links
			Actor act = actorList.next;
			// A link index of n points to the actor n steps after the sentinel, so 0 is the first
			// actor added.
			while (act != actorList) {
				int val = act.linkIndex;
				if (val != -1) {
					Actor link = actorList.next;
					while (val-- != 0) {
						link = link.next;
					}
					act.link = link;
				}
				act.linkIndex = 0;
				act = act.next;
			}

			act = actorList.next;
			while (act != actorList) {
				act.start(0);
				act = act.next;
			}
			// 8192 becomes 32 pixels once update shifts camera coordinates right by 8.
			camera.x = GameScreen.player.x + 8192;
			camera.y = GameScreen.player.y - 8192;
			switch (GameScreen.player.type) {
				case 0:
				case 18:
					camera.follow(GameScreen.player);
					break;
			}

		} catch (Exception e) {
			throw new RuntimeException("Unable to load: " + e);
		}
	}
	
	public final void resetCounters(){
		GameScreen.health = GameScreen.maxHealth;
	}

	/**
	 * Terrain packs four 2-bit cells per byte, lowest bits first, one cell per 8-pixel tile; x 20,
	 * y 9 on a 160-pixel-wide map is tile 22, so byte 5, bits 4-5. Points outside the map read as
	 * 0.
	 */
	final byte getTile(int x, int y){
		if (x < 0 || y < 0 || x >= map.getWidth() || y >= map.getHeight()){
			return 0;
		}
		int tileX = x / 8, tileY = y / 8;
		int index = tileY * (map.getWidth() / 8) + tileX, part = index / 4, offset = (index % 4);
		int value = (terrain[part] >> (offset * 2)) & 3;
		return (byte) value;
	}
	
	/**
	 * Links the actor in just before the sentinel, at the tail of the list.
	 */
	public final void addActor(Actor act){
		act.prev = actorList.prev;
		act.next = actorList;
		act.prev.next = act;
		act.next.prev = act;
	}
	
	public final void update() {
		Actor act = actorList.next;
		while (act != actorList) {
			if ((act.flags & 4) != 0 || act == null || act.isActive()) {
				switch (act.type) {
					case 25:
						act.updateHeartContainer();
						break;
					case 27:
						act.updateExit();
						break;
					case 26:
						act.updateSpikes();
						break;
					case 24:
						act.updateHeart();
						break;
					case 28:
						act.updateExtraLife();
						break;
					case 23:
						act.updateWeapon();
						break;
					case 21:
						act.updateCoin();
						break;
					case 20:
						act.updateFlier();
						break;
					case 19:
						act.updateWalker();
						break;
					case 18:
						act.updatePlayer();
						break;
					case 29:
						act.updateGuard();
						break;
				}
			}
			act = act.next;
		}
		if (GameScreen.player.type == 0) {
			camera.update();
		} else {
			camera.scroll();
			camera.update();
		}
		// Clamps the view inside the map; when the map is smaller than the view, the upper bound
		// is applied last and wins.
		cameraX = (camera.x >> 8) - halfViewWidth;
		cameraY = (camera.y >> 8) - viewBottom;
		
		int maxX = map.getWidth() - this.viewWidth, maxY = map.getHeight() - viewHeight;
		if (cameraX < 0) {
			cameraX = 0;
		}
		if (cameraX > maxX) {
			cameraX = maxX;
		}

		if (cameraY < 0) {
			cameraY = 0;
		}
		if (cameraY > maxY) {
			cameraY = maxY;
		}
		map.setView(GameScreen.world.cameraX, GameScreen.world.cameraY);
		
	}

	/**
	 * Actors are drawn from last added to first, so earlier ones end up on top; the grid is drawn
	 * only when the player is type 18.
	 */
	public final void draw(Graphics g){
		map.drawBackground(g);
		if ( GameScreen.player.type == 18){
			map.drawGrid(g);
		}
		Actor act = actorList.prev; // Walk the list backwards
		while (act != actorList){
			if (act != null && act.isActive()){
				act.draw(g);
			}
			act = act.prev;
		}
		map.drawOverlay(g);
	}
}
