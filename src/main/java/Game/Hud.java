/*
 * Draws a plain blue backdrop and a two-digit score near the top-right corner for a level's tile
 * map.
 */
package Game;

import javax.microedition.lcdui.Graphics;

final class Hud extends Layer {
    private Sprite scoreIcon;
    private Sprite digits;

    final void load() {
        this.scoreIcon = new Sprite(GameScreen.loadImage(119), Sprite.loadData(85));
        this.digits = new Sprite(GameScreen.loadImage(111), Sprite.loadData(77));
    }

    final void unload() {
        this.scoreIcon = null;
        this.digits = null;
    }

    final void drawBackground(Graphics g) {
        g.setColor(104, 123, 211);
        g.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
    }

    /**
     * Shows tens then units as digit frames beside the icon; score 47 reads frames 4 and 7, drawn
     * 13 and 17 pixels right of the icon.
     */
    final void drawScore(Graphics g) {
        this.scoreIcon.readFrame(0);
        int posX = (GameScreen.screenWidth - this.scoreIcon.frameWidth) - 1;
        int posY = GameScreen.world.viewOffsetY + 1;
        this.scoreIcon.draw(g, posX, posY);
        this.digits.readFrame(Level.score / 10);
        this.digits.draw(g, posX + 13, posY + 1);
        this.digits.readFrame(Level.score % 10);
        this.digits.draw(g, posX + 17, posY + 1);
    }
}
