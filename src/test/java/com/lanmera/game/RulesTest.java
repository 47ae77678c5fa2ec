package com.lanmera.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.junit.runner.RunWith;

import unnamed.Actor;
import unnamed.ChoiceGrid;
import unnamed.Drawing;
import unnamed.FontManager;
import unnamed.GameUtil;
import unnamed.GraphicsPainter;
import unnamed.KeyMapper;
import unnamed.ListMenu;
import unnamed.Navigator;
import unnamed.TextBox;
import unnamed.TileMap;

@RunWith(MIDletRunner.class)
public class RulesTest {

    @Test
    public void keyMapperNamesSoftKeysDigitsAndDirections() {
        assertEquals(0, KeyMapper.softKeyIndex(-6));
        assertEquals(1, KeyMapper.softKeyIndex(-7));
        assertEquals(0, KeyMapper.softKeyIndex(1000));
        assertEquals(-1, KeyMapper.softKeyIndex(-5));
        assertEquals(33, KeyMapper.mapKeyToAction(-6));
        assertEquals(34, KeyMapper.mapKeyToAction(1001));
        assertEquals(13, KeyMapper.mapKeyToAction(-1));
        assertEquals(17, KeyMapper.mapKeyToAction(-2));
        assertEquals(12, KeyMapper.mapKeyToAction(-3));
        assertEquals(15, KeyMapper.mapKeyToAction(-4));
        assertEquals(18, KeyMapper.mapKeyToAction(-5));
        assertEquals(18, KeyMapper.mapKeyToAction('5'));
        assertEquals(18, KeyMapper.mapKeyToAction(KeyMapper.fireKeyCode));
        assertEquals(-111, KeyMapper.mapKeyToAction('1'));
        assertEquals(-111, KeyMapper.mapKeyToAction(99));
        assertEquals(1, KeyMapper.digitIndex('1'));
        assertEquals(11, KeyMapper.digitIndex('#'));
        assertEquals(-111, KeyMapper.digitIndex(-1));
    }

    @Test
    public void gameUtilReadsBigEndianNumbersAndDecodesUtf8() {
        byte[] bytes = {(byte) 0xff, (byte) 0xfe, 0, 1, 0, 0, 0, 0};
        assertEquals(-2, GameUtil.readShort(bytes, 0));
        assertEquals(0xfffe0001, GameUtil.readInt(bytes, 0));
        assertEquals("little-endian", 0x0100feffL, GameUtil.readLong(bytes, 0));
        assertEquals(258, GameUtil.readInt(GameUtil.intToBytes(258), 0));
        assertEquals(5, GameUtil.concatBytes(new byte[2], new byte[3]).length);
        byte[] utf8 = {'a', (byte) 0xc3, (byte) 0xa9, (byte) 0xe4, (byte) 0xb8, (byte) 0xad};
        assertEquals("aé中", GameUtil.decodeUtf8(utf8));
        assertEquals("é", GameUtil.decodeUtf8Range(utf8, 1, 2));
    }

    @Test
    public void choiceGridClampsAndListMenuWraps() {
        Play.battle();
        Navigator world = Play.canvas().currentScene.world;
        world.showChoice("t", "x", new String[] {"a", "b", "c", "d"}, new short[] {0, 0, 0, 0});
        ChoiceGrid grid = (ChoiceGrid) Play.top();
        int[] keys = {12, 13, 15, 15, 17, 17, 12};
        int[] selected = {0, 0, 1, 1, 3, 3, 2};
        for (int i = 0; i < keys.length; i++) {
            grid.accepts(keys[i], 0);
            assertEquals(selected[i], ((Byte) Play.get(grid, "selected")).byteValue());
        }
        ListMenu list = new ListMenu((byte) 0);
        list.count = 3;
        list.accepts(13, 0);
        assertEquals(2, list.selectedIndex);
        list.accepts(17, 0);
        assertEquals(0, list.selectedIndex);
        list.mode = 0;
        list.accepts(13, 0);
        assertEquals(6, list.selectedIndex);
        list.accepts(15, 0);
        list.accepts(15, 0);
        list.accepts(15, 0);
        assertEquals(0, list.selectedIndex);
    }

    @Test
    public void showChoiceLaysOutOneToFourChoices() {
        Play.battle();
        Navigator world = Play.canvas().currentScene.world;
        int[][] rowsAndColumns = {{1, 1}, {1, 2}, {3, 1}, {2, 2}};
        for (int n = 1; n <= 4; n++) {
            world.showChoice(null, "x", new String[n], new short[n]);
            ChoiceGrid grid = (ChoiceGrid) Play.top();
            assertEquals(rowsAndColumns[n - 1][0], grid.rows);
            assertEquals(rowsAndColumns[n - 1][1], grid.columns);
            assertEquals((grid.panelWidth - 16) / grid.columns, grid.cellWidth);
            assertTrue(grid.top >= 0 && grid.top + grid.panelHeight <= GameCanvas.screenHeight);
        }
    }

    @Test
    public void textBoxWrapsAtTheWidthAndNewlinesAndScrollsWithinItsText() {
        TextBox box = new TextBox();
        int width = FontManager.getStringWidth("一二三");
        box.layout("一二三四五六七\n八", width, GameUtil.fontHeight * 2);
        assertEquals("[一二三, 四五六, 七, 八]", Play.get(box, "lines").toString());
        box.scrollBy(13);
        assertEquals(0, ((Integer) Play.get(box, "scrollOffset")).intValue());
        for (int i = 0; i < 5; i++) {
            box.scrollBy(17);
        }
        assertEquals(-2 * GameUtil.fontHeight, ((Integer) Play.get(box, "scrollOffset")).intValue());
        box.scrollBy(13);
        assertEquals(-GameUtil.fontHeight, ((Integer) Play.get(box, "scrollOffset")).intValue());
        box.layout("短", width, GameUtil.fontHeight * 2);
        box.scrollBy(17);
        assertEquals("no scrolling when the text fits", 0, ((Integer) Play.get(box, "scrollOffset")).intValue());
        box.layout("", width, GameUtil.fontHeight * 2);
        box.scrollBy(17);
        assertEquals("an empty text lays out", 0, ((Integer) Play.get(box, "scrollOffset")).intValue());
    }

    private static boolean drawsIn(int[] screen, int colour, int fromX, int toX) {
        for (int y = 0; y < GameUtil.fontHeight; y++) {
            for (int x = fromX; x < toX; x++) {
                if ((screen[y * GameCanvas.screenWidth + x] & 0xffffff) == colour) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void textBoxDrawsTheTextAroundItsTagsWhereLayoutMeasuredIt() {
        final TextBox box = new TextBox();
        // black "ab", then a colour tag (palette 2) before "cd", then a link tag before "ef"
        box.layout("ab" + TextBox.CODE_LINK + '\u0012' + "cd" + '\u0004' + 'P' + "ef", GameCanvas.screenWidth, GameUtil.fontHeight * 2);
        Play.Painting paint = new Play.Painting() {
            public void paint(GraphicsPainter painter) {
                box.paint(painter);
            }
        };
        Play.screenshot(paint);
        int[] screen = Play.screenshot(paint);
        int ab = FontManager.getStringWidth("ab");
        int abcd = FontManager.getStringWidth("abcd");
        assertTrue(drawsIn(screen, 0, 0, ab));
        assertFalse("each paint begins in the first colour", drawsIn(screen, 0xff4200, 0, ab));
        assertTrue("after the link", drawsIn(screen, 0xff4200, abcd, FontManager.getStringWidth("abcdef")));
    }

    @Test
    public void clipRectToBoundsTrimsARectWiderThanTheAreaOnBothSides() {
        GraphicsPainter painter = new GraphicsPainter();
        painter.graphics = Image.createImage(200, 200).getGraphics();
        Drawing.clipRectToBounds(painter, 5, 10, 100, 100, 20, 20, 40, 30, false);
        assertEquals(20, painter.graphics.getClipX());
        assertEquals(40, painter.graphics.getClipWidth());
        assertEquals(30, painter.graphics.getClipHeight());
    }

    @Test
    public void tileMapBlocksItsEdgesAndWallsAndTheCameraFollowsTheHero() {
        Play.level();
        TileMap map = GameLevel.tileMap;
        assertEquals(0, map.isBlocked(0, 200, 20, 9));
        assertEquals(1, map.isBlocked(-1, 200, 20, 9));
        assertEquals(1, map.isBlocked(map.pixelWidth - 19, 200, 20, 9));
        assertEquals(1, map.isBlocked(100, map.pixelHeight - 8, 20, 9));
        assertEquals("the wall at the top", 1, map.isBlocked(100, 70, 20, 9));
        TileMap other = new TileMap();
        other.loadMap(2);
        assertEquals("no map 2 ships", 0, other.pixelWidth);
        int[] heroX = {10, 300, map.pixelWidth - 10};
        int[] cameraX = {0, 300 - GameCanvas.screenWidth / 2, map.pixelWidth - GameCanvas.screenWidth};
        for (int i = 0; i < heroX.length; i++) {
            GameLevel.hero.setPosX(heroX[i]);
            Play.sleep(200);
            assertEquals(cameraX[i], ((Integer) Play.get(TileMap.class, "cameraX")).intValue());
        }
    }

    @Test
    public void theHeroReachesItsWidthPlusFiftyOnTheSideItFaces() {
        Play.level();
        Actor hero = GameLevel.hero;
        hero.setPosX(200);
        int reach = hero.behavior.getWidth() + 50;
        Actor ahead = Play.unit(2, 2, 200 + reach - 1, hero.posY);
        Actor beyond = Play.unit(2, 2, 200 + reach, hero.posY);
        Actor behind = Play.unit(2, 2, 200 - 30, hero.posY);
        hero.handleKey(18);
        assertTrue(ahead.health < 100);
        assertEquals(100, beyond.health);
        assertEquals(100, behind.health);
        hero.behavior.setRoute((byte) 0);
        hero.handleKey(12);
        hero.behavior.setRoute((byte) 0);
        hero.handleKey(18);
        assertTrue("facing left", behind.health < 100);
    }
}
