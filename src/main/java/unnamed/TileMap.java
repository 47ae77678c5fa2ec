/*
 * Loads a binary map into a tile grid of three bytes per tile plus up to six object layers, and
 * draws it each frame around the hero. render places the camera, fills the frame and draws the
 * visible tiles. It then draws layers 5 and 4 with parallax, layer 2, the units' behaviors, layer
 * 3 objects mixed with actors in y order, and finally layer 1 over everything. Camera position,
 * tile size and screen shake are static and so shared by all instances. render and isBlocked read
 * the grid, tile size and parameters that loadMap sets, so loadMap must succeed first.
 */
package unnamed;

import com.lanmera.game.GameCanvas;
import java.util.Vector;

public final class TileMap {
    private byte[] tileData = null;
    /**
     * Indexed by layer number 0 to 5; each object row is {image id, x, bottom y}.
     */
    private short[][][] objectLayers = null;
    public Actor hero = null;
    public Vector actors = new Vector();
    private Vector units;
    public int mapId;
    private static int cameraX = 0;
    private static int cameraY = 0;
    private static int reserved1 = 0;
    private static int reserved2 = 0;
    private static byte tileWidth;
    private static byte tileHeight;
    private short mapCols;
    private short mapRows;
    public int pixelWidth;
    public int pixelHeight;
    /**
     * While positive, render adds shakeOffsets[shakeTimer - 1] to cameraY and then counts down;
     * from 6 the offsets run 0, -5, 0, -10, 0, -15.
     */
    private static byte shakeTimer = 0;
    private static byte[] shakeOffsets = new byte[]{-15, 0, -10, 0, -5, 0};
    private int[] mapParams;
    private Vector effects;

    public TileMap() {
        this.units = new Vector();
        this.mapId = -1;
        this.pixelWidth = 0;
        this.pixelHeight = 0;
        this.mapParams = null;
        this.effects = new Vector();
        if (this.hero == null) {
            this.hero = new Actor();
            this.hero.setPosX(0);
            this.hero.setPosY(0);
        }
    }

    public final void render(GraphicsPainter graphicsPainter) {
        if (this.hero != null) {
            // keep the hero centered, clamped to the map edges
            int heroX = this.hero.posX;
            int heroY = this.hero.posY;
            // Example with screenWidth 240 and pixelWidth 1000: hero x 100 gives 0, hero x 950
            // gives 760, and hero x 500 gives 380.
            if (heroX < GameCanvas.screenWidth / 2) {
                cameraX = 0;
            } else if (this.pixelWidth - heroX < GameCanvas.screenWidth / 2) {
                cameraX = this.pixelWidth - GameCanvas.screenWidth;
            } else {
                cameraX = heroX - (GameCanvas.screenWidth / 2);
            }
            if (heroY < GameCanvas.screenHeight / 2) {
                cameraY = 0;
            } else if (this.pixelHeight - heroY < GameCanvas.screenHeight / 2) {
                cameraY = this.pixelHeight - GameCanvas.screenHeight;
            } else {
                cameraY = heroY - (GameCanvas.screenHeight / 2);
            }
            if (shakeTimer > 0) {
                cameraY += shakeOffsets[shakeTimer - 1];
            }
        }
        int viewX = cameraX;
        int viewY = cameraY;
        // The whole map area is filled with the first map parameter before the tiles are drawn.
        Drawing.fillFrame(graphicsPainter, 0, 0, this.pixelWidth, this.pixelHeight, this.mapParams[0]);
        int firstCol = viewX / tileWidth;
        int firstRow = viewY / tileHeight;
        if (firstCol < 0) {
            firstCol = 0;
        }
        if (firstRow < 0) {
            firstRow = 0;
        }
        // Adding one covers a tile cut by the bottom edge; the clamp keeps the range inside the
        // map.
        int lastRow = ((viewY + GameCanvas.screenHeight) / tileHeight) + 1;
        if (lastRow > this.mapRows) {
            lastRow = this.mapRows;
        }
        int lastCol = ((viewX + GameCanvas.screenWidth) / tileWidth) + 1;
        if (lastCol > this.mapCols) {
            lastCol = this.mapCols;
        }
        for (int row = firstRow; row < lastRow; row++) {
            for (int col = firstCol; col < lastCol; col++) {
                int tile = (row * this.mapCols) + col;
                // The tile bytes are image id, frame and blocked flag; the image id is offset by
                // 1000 for lookup.
                Sprite image = GameResources.getImage(this.tileData[tile * 3] + 1000);
                if (image != null && image.image != null) {
                    // Frames are stored from 1. offsetX divided by tileWidth gives the tiles per
                    // sheet row: with offsetX 64, tileWidth 16 and stored frame 6, frame 5 lies in
                    // row 1, column 1.
                    int frame = this.tileData[(tile * 3) + 1] - 1;
                    int srcY = (frame / (image.offsetX / tileWidth)) * tileHeight;
                    int srcX = (frame % (image.offsetX / tileWidth)) * tileWidth;
                    int screenX = (col * tileWidth) - viewX;
                    int screenY = (row * tileHeight) - viewY;
                    Drawing.clipRectToScreen(graphicsPainter, screenX, screenY, tileWidth, tileHeight);
                    Drawing.drawSpriteRegion(graphicsPainter, GameResources.getImage(this.tileData[tile * 3] + 1000), screenX, screenY, srcX, srcY, tileWidth, tileHeight, (byte) 0);
                }
            }
        }
        // Layer 5 scrolls at a tenth and layer 4 at half the horizontal camera speed; vertical
        // scrolling is unchanged.
        drawLayer(graphicsPainter, 5, viewX / 10, viewY);
        drawLayer(graphicsPainter, 4, viewX / 2, viewY);
        drawLayer(graphicsPainter, 2, viewX, viewY);
        // Units are drawn by their behaviors after layer 2 and before the depth-sorted sprites.
        if (!this.units.isEmpty()) {
            for (int i = 0; i < this.units.size(); i++) {
                Actor unit = (Actor) this.units.elementAt(i);
                if (unit.behavior != null) {
                    unit.behavior.draw(graphicsPainter);
                }
            }
        }
        // layer 3 objects and actors are drawn together, ordered by y
        Vector vector = new Vector();
        if (this.objectLayers != null && 3 < this.objectLayers.length && this.objectLayers[3] != null) {
            for (int i = 0; i < this.objectLayers[3].length; i++) {
                vector.addElement(this.objectLayers[3][i]);
            }
        }
        for (int i = 0; i < this.actors.size(); i++) {
            vector.addElement(this.actors.elementAt(i));
        }
        drawSprites(graphicsPainter, sortByDepth(vector), viewX, viewY);
        drawLayer(graphicsPainter, 1, viewX, viewY);
        // The shake countdown advances once per render call.
        if (shakeTimer > 0) {
            shakeTimer = (byte) (shakeTimer - 1);
        }
    }

    /**
     * Insertion sort by y in place: objects use entry 2 and actors use posY; the same Vector is
     * returned.
     */
    private static Vector sortByDepth(Vector vector) {
        for (int i = 1; i < vector.size(); i++) {
            int i6 = i - 1;
            Object current = vector.elementAt(i);
            int currentY;
            if (current instanceof Actor) {
                currentY = ((Actor) current).posY;
            } else {
                currentY = ((short[]) current)[2];
            }
            int previousY;
            if (vector.elementAt(i6) instanceof Actor) {
                previousY = ((Actor) vector.elementAt(i6)).posY;
            } else {
                previousY = ((short[]) vector.elementAt(i6))[2];
            }
            // The strict compare keeps equal y in insertion order, so on a tie a layer 3 object
            // stays behind an actor.
            while (currentY < previousY) {
                // Each element with a larger y moves one slot right until the slot for current is
                // found.
                vector.setElementAt(vector.elementAt(i6), i6 + 1);
                i6--;
                if (i6 == -1) {
                    break;
                }
                if (vector.elementAt(i6) instanceof Actor) {
                    previousY = ((Actor) vector.elementAt(i6)).posY;
                } else {
                    previousY = ((short[]) vector.elementAt(i6))[2];
                }
            }
            vector.setElementAt(current, i6 + 1);
        }
        return vector;
    }

    /**
     * Draws static objects and actors with the view offset subtracted. Actors also get a health
     * bar and, when maxHealth is at least 200, a label.
     */
    private static void drawSprites(GraphicsPainter graphicsPainter, Vector vector, int i, int i2) {
        if (vector.size() == 0) {
            return;
        }
        for (int i3 = 0; i3 < vector.size(); i3++) {
            Object elementAt = vector.elementAt(i3);
            if (elementAt instanceof short[]) {
                short[] sArr = (short[]) elementAt;
                Sprite image;
                // Image ids from 1000 to 1099 add 1000; all others add 2000.
                if (sArr[0] >= 1000 && sArr[0] < 1100) {
                    image = GameResources.getImage(sArr[0] + 1000);
                } else {
                    image = GameResources.getImage(sArr[0] + 1000 + 1000);
                }
                short x = sArr[1];
                // Entry 2 is the bottom, so the image is drawn offsetY higher.
                short y = (short) (sArr[2] - image.offsetY);
                Drawing.clipRectToScreen(graphicsPainter, x - i, y - i2, image.offsetX, image.offsetY);
                Drawing.drawSprite(graphicsPainter, image, x - i, y - i2);
            } else if (elementAt instanceof Actor) {
                Actor actor = (Actor) elementAt;
                int x = actor.posX - i;
                int y = actor.posY - i2;
                if (actor.behavior != null) {
                    // A dead actor is skipped entirely, health bar included, while an actor with
                    // no behavior still gets its bar.
                    if (actor.deadFlag == 1) {
                        continue;
                    }
                    int flip = 0;
                    short[] shortRow;
                    if ((actor.behavior.getDirection() == 1 || actor.behavior.getDirection() == 0)
                            && (shortRow = GameResources.getShortRow(actor.resourceId, 2)) != null
                            && actor.behavior.getDirection() != shortRow[0]) {
                        // Only directions 0 and 1 are compared with the first value of the actor's
                        // resource row 2; a mismatch draws mirrored.
                        flip = 1;
                    }
                    actor.behavior.drawAt(graphicsPainter, x, y, (byte) flip);
                }
                // health bar above the sprite
                Drawing.fillFrame(graphicsPainter, x - 10, y - actor.getSpriteHeight() - 8, 20, 6, 16777215);
                // The inner bar is 18 pixels at full health. With health 50 and maxHealth 100 it is
                // 9 wide.
                Drawing.fillFrame(graphicsPainter, x - 10 + 1, y - actor.getSpriteHeight() - 7, 18 * actor.health / actor.maxHealth, 4, 16711680);
                if (actor.maxHealth >= 200) {
                    // The clip is widened to the screen so the label is not cut by the last
                    // sprite's clip rectangle.
                    Drawing.clipRectToScreen(graphicsPainter, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                    Drawing.drawTextWithOutline(graphicsPainter, "精英", x, y - actor.getSpriteHeight() - 10 - GameUtil.fontHeight, 16773120, 2);
                }
            }
        }
    }

    private void drawLayer(GraphicsPainter graphicsPainter, int i, int i2, int i3) {
        if (this.objectLayers == null) {
            return;
        }
        // Layers absent from the file are null and are skipped, together with the effects below.
        if (i >= this.objectLayers.length || this.objectLayers[i] == null) {
            return;
        }
        for (int i4 = 0; i4 < this.objectLayers[i].length; i4++) {
            Sprite image;
            if (this.objectLayers[i][i4][0] >= 1000 && this.objectLayers[i][i4][0] < 1100) {
                image = GameResources.getImage(this.objectLayers[i][i4][0] + 1000);
            } else {
                image = GameResources.getImage(this.objectLayers[i][i4][0] + 1000 + 1000);
            }
            short s3 = this.objectLayers[i][i4][1];
            short i5 = (short) (this.objectLayers[i][i4][2] - image.offsetY);
            Drawing.clipRectToScreen(graphicsPainter, s3 - i2, i5 - i3, image.offsetX, image.offsetY);
            // The clip is set for every object, but only objects overlapping the screen are drawn.
            if (GameUtil.rectsOverlap(s3 - i2, i5 - i3, image.offsetX, image.offsetY, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight)) {
                Drawing.drawSpriteRegion(graphicsPainter, image, s3 - i2, i5 - i3, 0, 0, image.offsetX, image.offsetY, (byte) 0);
            }
        }
        // Effects are drawn after each layer that passes the checks above, at timers[3] and
        // timers[4] with no camera offset.
        if (!this.effects.isEmpty()) {
            for (int i6 = 0; i6 < this.effects.size(); i6++) {
                Animation animation = (Animation) this.effects.elementAt(i6);
                animation.drawAt(graphicsPainter, GameUtil.shortAt(animation.timers, 3), GameUtil.shortAt(animation.timers, 4), (byte) 0);
            }
        }
    }

    /**
     * Returns 1 in any of these cases: x or y is negative, x plus width passes pixelWidth, or y
     * plus 9 passes pixelHeight. It also returns 1 when the flag byte is 1 for the tile at the
     * box's horizontal centre in the row of y. With 16-pixel tiles, x 30, width 20 and y 50 sample
     * column 2, row 3.
     */
    public final byte isBlocked(int i, int i2, int i3, int i4) {
        if (i < 0) {
            return (byte) 1;
        }
        if (i + i3 > this.pixelWidth) {
            return (byte) 1;
        }
        if (i2 < 0) {
            return (byte) 1;
        }
        if (i2 + 9 > this.pixelHeight) {
            return (byte) 1;
        }
        return this.tileData[((((i + (i3 / 2)) / tileWidth) + ((i2 / tileHeight) * this.mapCols)) * 3) + 2] == (byte) 1 ? (byte) 1 : (byte) 0;
    }

    public final void loadMap(int i) {
        byte[] readResource = Screen.readResource(new StringBuffer("/map/").append(i).append(".map").toString());
        // A missing file only logs a debug message and leaves the current map and mapId as they
        // were.
        if (readResource == null) {
            GameUtil.printDebug("没有地图数据");
        } else {
            this.mapId = i;
            // Header layout: bytes 7 and 8 hold the tile size, shorts at 9 and 11 hold columns and
            // rows, and byte 13 holds the count of int parameters that follow.
            tileWidth = readResource[7];
            tileHeight = readResource[8];
            this.mapCols = GameUtil.readShort(readResource, 9);
            this.mapRows = GameUtil.readShort(readResource, 11);
            this.pixelWidth = this.mapCols * tileWidth;
            this.pixelHeight = this.mapRows * tileHeight;
            byte paramCount = readResource[13];
            int offset = 14;
            int[] params = new int[paramCount];
            for (int j = 0; j < paramCount; j++) {
                params[j] = GameUtil.readInt(readResource, offset);
                offset += 4;
            }
            this.mapParams = params;
            // three bytes per tile: image, frame, blocked flag
            this.tileData = new byte[this.mapCols * this.mapRows * 3];
            System.arraycopy(readResource, offset, this.tileData, 0, this.tileData.length);
            offset += this.tileData.length;
            // An optional object section follows the tiles. It holds a count byte and that many
            // ints, the first of which is the layer count. Each layer then gives an object count,
            // a layer index and three shorts per object.
            if (offset < readResource.length) {
                int pos = offset + 1;
                int[] layerParams = new int[readResource[offset]];
                for (int j = 0; j < layerParams.length; j++) {
                    layerParams[j] = GameUtil.readInt(readResource, pos);
                    System.out.println(new StringBuffer("整图层参数：").append(j).append(",Value = ").append(layerParams[j]).toString());
                    pos += 4;
                }
                // There are six slots, so each layer index in the file must be 0 to 5; a repeated
                // index replaces the earlier layer.
                this.objectLayers = new short[6][][];
                for (int layer = 0; layer < layerParams[0]; layer++) {
                    short count = GameUtil.readShort(readResource, pos);
                    pos += 2;
                    short readShort = GameUtil.readShort(readResource, pos);
                    this.objectLayers[readShort] = new short[count][3];
                    pos += 2;
                    for (int j = 0; j < count; j++) {
                        short readShort2 = GameUtil.readShort(readResource, pos);
                        pos += 2;
                        this.objectLayers[readShort][j][0] = readShort2;
                        short readShort3 = GameUtil.readShort(readResource, pos);
                        pos += 2;
                        this.objectLayers[readShort][j][1] = readShort3;
                        short readShort4 = GameUtil.readShort(readResource, pos);
                        pos += 2;
                        this.objectLayers[readShort][j][2] = readShort4;
                        System.out.println(new StringBuffer().append(readShort2).append("  ").append(readShort3).append("   ").append(readShort4).toString());
                    }
                }
            }
        }
    }
}
