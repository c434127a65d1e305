/*
 * Builds a level's tile grid from an RLE-compressed map resource and, for tileset 125, attaches a
 * Hud layer that draws the backdrop and score. Level reads its size through getWidth and
 * getHeight, stores the camera with setView and calls the three draw methods in the order
 * background, grid, overlay.
 */
package Game;

import javax.microedition.lcdui.Graphics;

final class TileMap {

    private Layer layer;
    private Grid grid;
    private int viewX, viewY;

    /**
     * Bytes other than escapeByte copy through. After an escape a count follows; counts above 2
     * are followed by the byte to repeat, smaller counts repeat the escape byte itself. E.g. FF 05
     * 07 gives five 07s, FF 02 gives FF FF.
     */
    final byte[] decodeRle(byte[] input, int inputPos, int outputSize, byte escapeByte) {
        byte[] output = new byte[outputSize];
        int inPos = inputPos, outPos = 0;
        while (inPos < input.length) {
            byte sym = input[inPos++];
            if (sym != escapeByte) {
                output[outPos++] = sym;
            } else {
                short length = (short) (input[inPos++] & 0xff);
                byte run = (length > 2) ? input[inPos++] : escapeByte;
                for (int i = 0; i < length; i++) {
                    output[outPos++] = run;
                }
            }
        }
        return output;
    }

    TileMap(int mapId, int tilesetId, int tileWidth, int tileHeight) {
        try {
            byte[] data = GameScreen.loadBytes(mapId);
            // The header is width and height as big-endian 16-bit values, followed by width times
            // height tile indices stored row by row.
            int width = ((data[0] & 0xff) << 8) + (data[1] & 0xff), height = ((data[2] & 0xff) << 8) + (data[3] & 0xff);
            byte[] tileData = decodeRle(data, 4, width * height, (byte) 0xFF);
            TileLayer tiles = new TileLayer(width, height, GameScreen.loadImage(tilesetId), tileWidth, tileHeight);
            this.grid = tiles;
            // Only tileset 125 gets a layer; any other id leaves layer null, drawn without one.
            switch (tilesetId){
                case 125:
                    this.layer = new Hud();
                    break;
            }
            if (this.layer != null) {
                this.layer.load();
            }
            for (int x = 0; x < width; ++x) {
                for (int y = 0; y < height; ++y) {
                    tiles.setTile(x, y, tileData[y * width + x] & 0xff);
                }
            }


        } catch (Exception e) {
            throw new RuntimeException("Unable to load: " + e);
        }
    }

    final void unload() {
        if (this.layer != null) {
            this.layer.unload();
        }
        this.layer = null;
        this.grid = null;
    }

    public final int getWidth() {
        return this.grid.getWidth();
    }

    public final int getHeight() {
        return this.grid.getHeight();
    }

    public final void setView(int x, int y) {
        this.viewX = x;
        this.viewY = y;
    }

    public final void drawBackground(Graphics g) {
        if (this.layer != null) { 
            this.layer.drawBackground(g);
        }
    }

    /**
     * The view is pushed into the grid just before drawing, so it reflects the latest setView.
     */
    public final void drawGrid(Graphics g) {
        this.grid.setView(this.viewX, this.viewY);
        this.grid.drawTiles(g);
    }

    public final void drawOverlay(Graphics g) {
        if (this.layer != null) {
            this.layer.drawScore(g);
        }
    }
}
