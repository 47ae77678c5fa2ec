/*
 * Checks the battle's in-game menu, which the left soft key opens, and each of its four entries:
 * save writes the record named save, which a new GameLevel reads back; help shows a full-screen
 * scrolling text; the sound entry asks on or off; leaving asks before returning to the main menu.
 * It also checks that trial mode leaves coins and purchases untouched. The helpers wait on the
 * renderer's soft-key state so that each tap reaches the widget the test means.
 */
package com.lanmera.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.junit.runner.RunWith;

import unnamed.Actor;
import unnamed.Button;
import unnamed.ChoiceGrid;
import unnamed.GraphicsPainter;
import unnamed.GameUtil;
import unnamed.ListMenu;
import unnamed.Screen;
import unnamed.TextLabel;
import unnamed.Widget;

@RunWith(MIDletRunner.class)
public class InGameMenuTest {

    /** A running battle with its in-game menu open, the entry at the index selected. */
    private static ListMenu menuAt(int index) {
        // Waits up to 2 s for the renderer's leftKey to read 1 before the soft key opens the list;
        // the wait's result is not checked. Each DOWN tap then moves one entry on from 0.
        Play.battle();
        Play.waitUntil(new Play.Condition() {
            public boolean holds() {
                return Play.canvas().currentScene.world.renderer.leftKey == 1;
            }
        }, 2000);
        Play.tap(Play.SOFT_LEFT);
        assertTrue(Play.topIs(ListMenu.class));
        for (int i = 0; i < index; i++) {
            Play.tap(Play.DOWN);
        }
        return (ListMenu) Play.top();
    }

    /**
     * Waits up to 2 s until the renderer's rightKey equals the widget's state, after which a
     * soft-key tap acts on that widget.
     */
    private static void keysShownFor(final Object widget) {
        Play.waitUntil(new Play.Condition() {
            public boolean holds() {
                return Play.canvas().currentScene.world.renderer.rightKey == ((unnamed.Widget) widget).state;
            }
        }, 2000);
    }

    /** Job 8. */
    @Test
    public void leftSoftKeyOpensTheListThatUpAndDownMoveThrough() {
        ListMenu list = menuAt(0);
        // The entries are 保存, 帮助, 设置 and 退出 in that order. Down from 0 gives 1, and two ups give 3
        // by wrapping past 0 to the last entry.
        assertArrayEquals(new String[] {"保存", "帮助", "设置", "退出"}, list.labels);
        Play.tap(Play.DOWN);
        assertEquals(1, list.selectedIndex);
        Play.tap(Play.UP);
        Play.tap(Play.UP);
        assertEquals(3, list.selectedIndex);
        keysShownFor(list);
        // The right soft key closes the list and leaves nothing on top.
        Play.tap(Play.SOFT_RIGHT);
        assertTrue(Play.topIs(null));
    }

    private static byte[] saved() {
        return Screen.readRecord("save");
    }

    /** Job 9, run with the left soft key. */
    @Test
    public void saveWritesTheStageTheMapAndEveryUnit() {
        menuAt(0);
        Vector field = GameLevel.tileMap.actors;
        Actor hero = GameLevel.hero;
        hero.setPosX(77);
        // With the save entry selected, the left soft key saves and closes the menu.
        Play.tap(Play.SOFT_LEFT);
        assertTrue(Play.topIs(null));
        byte[] data = saved();
        // Layout as read here: the int at 0 is 1, the int at 4 is the stage, the int at 8 is the
        // unit count, then 23 bytes per unit from byte 12. Three units make 12 + 69 = 81 bytes.
        // For the hero, the first unit, health is at 12, x at 20, y at 24, and byte 30 (offset 18
        // in the unit) reads 1.
        assertEquals(1, GameUtil.readInt(data, 0));
        assertEquals(0, GameUtil.readInt(data, 4));
        int count = GameUtil.readInt(data, 8);
        assertEquals(12 + 23 * count, data.length);
        assertTrue(count >= 3 && field.indexOf(hero) == 0);
        assertEquals(hero.health, GameUtil.readInt(data, 12));
        assertEquals(77, GameUtil.readInt(data, 20));
        assertEquals(hero.posY, GameUtil.readInt(data, 24));
        assertEquals(1, data[12 + 16 + 2]);
    }

    /** Job 10: the save read back by the load constructor, and a fresh field without one. */
    @Test
    public void loadBringsBackTheSavedStageAndUnitsHeroFirst() throws Exception {
        // Saves stage 4, a wolf with 42 health and the hero at y 140. A copy of the field is kept
        // for comparison after loading.
        GameLevel level = Play.battle();
        Play.set(GameLevel.class, "stage", Byte.valueOf((byte) 4));
        Actor wolf = Play.unit(3, 1, 150, 130);
        wolf.health = 42;
        GameLevel.hero.setPosY(140);
        level.saveGame();
        Vector before = (Vector) GameLevel.tileMap.actors.clone();

        GameUtil.soundMuted = true;
        Play.show(new MainMenu());
        // Right then select on the main menu picks its second entry, which loads: stage 4, phase
        // 0, and the same units in the same order with the hero first.
        Play.tap(Play.RIGHT);
        Play.tap(Play.SELECT);
        assertTrue(Play.canvas().currentScene instanceof GameLevel);
        assertEquals(4, Play.stage());
        assertEquals(0, Play.gamePhase());
        Vector field = GameLevel.tileMap.actors;
        assertEquals(before.size(), field.size());
        assertSame(GameLevel.hero, field.elementAt(0));
        assertEquals(140, GameLevel.hero.posY);
        for (int i = 0; i < field.size(); i++) {
            Actor was = (Actor) before.elementAt(i);
            Actor is = (Actor) field.elementAt(i);
            assertEquals(was.resourceId, is.resourceId);
            assertEquals(was.team, is.team);
            assertEquals(was.health, is.health);
            assertEquals(was.posX, is.posX);
            assertNotNull(is.behavior);
        }

        // A hero saved with deadFlag 1 loads still dead, with reviveTimer running.
        GameLevel.hero.deadFlag = 1;
        ((GameLevel) Play.canvas().currentScene).saveGame();
        Play.show(new GameLevel());
        assertEquals(1, GameLevel.hero.deadFlag);
        assertTrue("a hero saved dead revives", ((Integer) Play.get(Play.canvas().currentScene, "reviveTimer")).intValue() > 0);

        // With the record deleted, a new GameLevel starts stage 0 with eight units: the hero,
        // tower 6, tower 5 and five of resource 2. These checks read field, taken earlier, so they
        // rely on the new level refilling that same vector.
        RecordStore.deleteRecordStore("save");
        Play.show(new GameLevel());
        assertEquals(0, Play.stage());
        assertEquals(8, field.size());
        assertSame(GameLevel.hero, field.elementAt(0));
        assertEquals("the player's tower", 6, ((Actor) field.elementAt(1)).resourceId);
        assertEquals("the enemy tower", 5, ((Actor) field.elementAt(2)).resourceId);
        for (int i = 3; i < field.size(); i++) {
            assertEquals(2, ((Actor) field.elementAt(i)).resourceId);
        }
    }

    /**
     * Paints only the widget into a screenshot and counts the pixels whose RGB, with alpha masked
     * off, is pure white.
     */
    private static int whitePixels(final Widget widget) {
        int[] rgb = Play.screenshot(new Play.Painting() {
            public void paint(GraphicsPainter painter) {
                widget.paint(painter);
            }
        });
        int white = 0;
        for (int i = 0; i < rgb.length; i++) {
            if ((rgb[i] & 0xffffff) == 0xffffff) {
                white++;
            }
        }
        return white;
    }

    /** Job 11. */
    @Test
    public void helpShowsTheTextFullScreenScrollingUntilASoftKey() {
        // The help entry shows a Button as tall as the screen, and it is the world's only sprite.
        // Its text has more lines than fit, and the first line is 游戏帮助.
        menuAt(1);
        Play.tap(Play.SELECT);
        assertTrue(Play.topIs(Button.class));
        Button help = (Button) Play.top();
        assertEquals(1, Play.canvas().currentScene.world.sprites.size());
        assertEquals(GameCanvas.screenHeight, help.frame.bounds[3]);
        assertTrue(((Vector) Play.get(help.frame, "lines")).size() * GameUtil.fontHeight > GameCanvas.screenHeight);
        assertEquals("游戏帮助", ((Vector) Play.get(help.frame, "lines")).elementAt(0));
        assertTrue("the text shows on the black screen", whitePixels(help) > 100);
        int top = ((Integer) Play.get(help.frame, "scrollOffset")).intValue();
        Play.tap(Play.DOWN);
        int down = ((Integer) Play.get(help.frame, "scrollOffset")).intValue();
        // One line toward the end, or to the end (the offset at which the last line's bottom meets
        // the box's) when less than a line is left, as the machine's fonts lay the text out.
        short[] offsets = (short[]) Play.get(help.frame, "lineOffsets");
        short[] heights = (short[]) Play.get(help.frame, "lineHeights");
        // end is negative when the text overruns. For example, a box 320 high whose last line ends
        // at 500 gives end = -180.
        int end = help.frame.bounds[3] - (offsets[offsets.length - 1] + heights[heights.length - 1]);
        // The box's own auto-scroll moves the text 2 px a frame toward the end, and stops there.
        assertTrue(down <= Math.max(top - GameUtil.fontHeight, end));
        assertTrue(down > end - 2);
        Play.tap(Play.UP);
        // Up moves the offset back toward the start, and the left soft key closes help.
        assertTrue(((Integer) Play.get(help.frame, "scrollOffset")).intValue() > down);
        Play.tap(Play.SOFT_LEFT);
        assertTrue(Play.topIs(null));
    }

    /** Job 12. */
    @Test
    public void soundPromptTurnsSoundOnOrOffAndClosesTheMenu() {
        // The sound entry shows a TextLabel prompt. The left soft key turns sound on and the right
        // turns it off, and both close the menu. The second round resets soundMuted to false so
        // that the right key's effect can be seen.
        menuAt(2);
        Play.tap(Play.SELECT);
        assertTrue(Play.topIs(TextLabel.class));
        assertEquals("是否开启声音?", ((TextLabel) Play.top()).text);
        keysShownFor(Play.top());
        Play.tap(Play.SOFT_LEFT);
        assertFalse(GameUtil.soundMuted);
        assertTrue(Play.topIs(null));
        menuAt(2);
        GameUtil.soundMuted = false;
        Play.tap(Play.SELECT);
        assertTrue(Play.topIs(TextLabel.class));
        keysShownFor(Play.top());
        Play.tap(Play.SOFT_RIGHT);
        assertTrue(GameUtil.soundMuted);
        assertTrue(Play.topIs(null));
    }

    /** Job 13. */
    @Test
    public void leavingAsksFirstThenGoesToTheMainMenu() {
        // Leaving shows a ChoiceGrid of 确定 and 返回. Right then select picks 返回 and returns to the
        // list with leave still selected. Select reopens the grid, which starts back on 确定, so the
        // next select reaches MainMenu and clears the hero.
        menuAt(3);
        Play.tap(Play.SELECT);
        assertTrue(Play.topIs(ChoiceGrid.class));
        assertArrayEquals(new String[] {"确定", "返回"}, (String[]) ((ChoiceGrid) Play.top()).labels);
        Play.tap(Play.RIGHT);
        Play.tap(Play.SELECT);
        assertTrue("返回", Play.topIs(ListMenu.class));
        Play.tap(Play.SELECT);
        assertTrue(Play.topIs(ChoiceGrid.class));
        Play.tap(Play.SELECT);
        assertTrue(Play.canvas().currentScene instanceof MainMenu);
        assertNull(GameLevel.hero);
    }

    /** Job 20: trial mode stays, and the purchase commands, sent by SMS, stay unpaid. */
    @Test
    public void purchasesStayUnpaid() {
        // trialMode is on, and summoning leaves coins at 1000. The two command codes sent to the
        // world's screen change neither coins nor purchased nor the stage, and open nothing.
        GameLevel level = Play.battle();
        assertEquals(Boolean.TRUE, Play.get(level, "trialMode"));
        Play.tap('1');
        assertEquals("summoning costs nothing in trial mode", 1000, ((Integer) Play.get(level, "coins")).intValue());
        level.world.screen.onKey(1012, null);
        level.world.screen.onKey(1011, null);
        assertEquals(1000, ((Integer) Play.get(level, "coins")).intValue());
        assertEquals(0, ((Byte) Play.get(level, "purchased")).byteValue());
        assertEquals(0, Play.stage());
        assertTrue(Play.topIs(null));
    }
}
