/*
 * Checks the main menu's seven entries and the screens they open, reading MainMenu's private
 * fields by name and comparing screenshot pixels. menu() shows a fresh MainMenu with sound muted
 * and stores it in the menu field that the other helpers read, so each test calls it first,
 * directly or through open. Calls to the host are captured by MIDletRunner.hostCallsDuring, so
 * exiting or opening a site does not end the run.
 */
package com.lanmera.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.media.Player;

import org.junit.Test;
import org.junit.runner.RunWith;

import unnamed.GameUtil;
import unnamed.GraphicsPainter;
import unnamed.MidiPlayer;
import unnamed.Sprite;

@RunWith(MIDletRunner.class)
public class MainMenuTest {

    private MainMenu menu;

    private MainMenu menu() {
        GameUtil.soundMuted = true;
        return menu = (MainMenu) Play.show(new MainMenu());
    }

    private int selected() {
        return ((Byte) Play.get(menu, "selectedIndex")).byteValue();
    }

    private int state() {
        return ((Byte) Play.get(menu, "state")).byteValue();
    }

    /** Opens the entry at the index by stepping right from the first one and pressing select. */
    private void open(int index) {
        menu();
        for (int i = 0; i < index; i++) {
            Play.tap(Play.RIGHT);
        }
        Play.tap(Play.SELECT);
    }

    /**
     * Presses and releases the key on the thread that hostCallsDuring makes and returns the host
     * calls recorded meanwhile.
     */
    private static Vector hostCalls(final int keyCode) throws InterruptedException {
        return MIDletRunner.hostCallsDuring(new Runnable() {
            public void run() {
                Play.canvas().keyPressed(keyCode);
                Play.canvas().keyReleased(keyCode);
            }
        });
    }

    /** The colour the menu paints at the centre of its strip's window. */
    private int stripColourOnScreen() {
        int[] screen = Play.screenshot(new Play.Painting() {
            public void paint(GraphicsPainter painter) {
                menu.paint(painter);
            }
        });
        Sprite strip = (Sprite) Play.get(menu, "smallBackground");
        // The strip image holds seven equal rows, one per entry. The sample sits half a row above
        // a point 23 px over the screen bottom, at the centre column. For example, an image 140
        // high has rows of 20, giving y = screenHeight - 33.
        int y = GameCanvas.screenHeight - strip.getImageHeight() / 7 / 2 - 23;
        return screen[y * GameCanvas.screenWidth + GameCanvas.screenWidth / 2];
    }

    private int stripRowColour(int row) {
        Sprite strip = (Sprite) Play.get(menu, "smallBackground");
        int[] rgb = new int[1];
        // Samples the centre pixel of the given row: the row's top, row × height / 7, plus half a
        // row, height / 14.
        strip.image.getRGB(rgb, 0, 1, strip.getImageWidth() / 2, row * strip.getImageHeight() / 7 + strip.getImageHeight() / 14, 1, 1);
        return rgb[0];
    }

    /**
     * Returns the player of the active MidiPlayer whose soundId is 1, or null if none is found.
     */
    static Player menuMusic() {
        Vector players = (Vector) Play.get(GameUtil.class, "activePlayers");
        for (int i = 0; i < players.size(); i++) {
            if (((MidiPlayer) players.elementAt(i)).soundId == 1) {
                return ((MidiPlayer) players.elementAt(i)).player;
            }
        }
        return null;
    }

    /** Job 2. */
    @Test
    public void leftAndRightStepThroughTheSevenEntriesWrappingAtBothEnds() {
        menu();
        // Entry 0's strip row shows at first. Left wraps to 6, and right from 6 wraps back to 0.
        assertEquals(stripRowColour(0), stripColourOnScreen());
        Play.tap(Play.LEFT);
        assertEquals(6, selected());
        assertEquals(stripRowColour(6), stripColourOnScreen());
        Play.tap(Play.RIGHT);
        assertEquals(0, selected());
        Play.tap(Play.RIGHT);
        Play.tap(Play.RIGHT);
        assertEquals(2, selected());
        assertEquals(stripRowColour(2), stripColourOnScreen());
        Play.tap(Play.UP);
        assertEquals("up is not a menu key", 2, selected());
    }

    /** Job 14, opened with the left soft key. */
    @Test
    public void helpShowsItsTextUntilASoftKey() {
        menu();
        Play.tap(Play.RIGHT);
        Play.tap(Play.RIGHT);
        // Two rights reach entry 2, and the left soft key opens it as select would: state 2 with a
        // text panel. The right soft key returns to state 0.
        Play.tap(Play.SOFT_LEFT);
        assertEquals(2, state());
        assertNotNull(Play.get(menu, "textPanel"));
        Play.tap(Play.SOFT_RIGHT);
        assertEquals(0, state());
    }

    /** Job 15. */
    @Test
    public void soundPromptTurnsSoundOnOrOff() {
        // Entry 3 gives state 3. The left soft key turns sound on and returns to 0. Select reopens
        // the prompt, and the right soft key turns sound off.
        open(3);
        assertEquals(3, state());
        Play.tap(Play.SOFT_LEFT);
        assertFalse(GameUtil.soundMuted);
        assertEquals(0, state());
        Play.tap(Play.SELECT);
        Play.tap(Play.SOFT_RIGHT);
        assertTrue(GameUtil.soundMuted);
        assertEquals(0, state());
    }

    /** Job 16. */
    @Test
    public void moreGamesAsksTheDeviceToOpenTheSite() throws InterruptedException {
        // Entry 4's left soft key makes exactly one platformRequest for an http address. The right
        // soft key returns to state 0.
        open(4);
        assertEquals(4, state());
        Vector calls = hostCalls(Play.SOFT_LEFT);
        assertEquals(1, calls.size());
        assertTrue(((String) calls.elementAt(0)).startsWith("platformRequest http://"));
        Play.tap(Play.SOFT_RIGHT);
        assertEquals(0, state());
    }

    /** Job 17. */
    @Test
    public void aboutShowsItsTextUntilASoftKey() {
        open(5);
        assertEquals(5, state());
        assertNotNull(Play.get(menu, "textPanel"));
        Play.tap(Play.SOFT_LEFT);
        assertEquals(0, state());
    }

    /** Job 18. */
    @Test
    public void exitEndsTheMIDletOnlyOnTheLeftSoftKey() throws InterruptedException {
        // The right soft key backs out of entry 6. Select reopens it, and the left soft key's only
        // host call is notifyDestroyed.
        open(6);
        assertEquals(6, state());
        Play.tap(Play.SOFT_RIGHT);
        assertEquals(0, state());
        Play.tap(Play.SELECT);
        assertEquals("[notifyDestroyed]", hostCalls(Play.SOFT_LEFT).toString());
    }

    /** Job 19. */
    @Test
    public void pauseStopsTheMusicAndAnyKeyOnlyResumes() {
        menu();
        // Unmuting and then onResume starts the menu music. pauseApp sets the canvas paused and
        // leaves the player prefetched. The first key resumes the game and restarts the music
        // without moving the selection. stopSound(1) ends the music this test started.
        GameUtil.soundMuted = false;
        menu.onResume();
        Player music = menuMusic();
        assertEquals(Player.STARTED, music.getState());
        MyMIDlet.instance.pauseApp();
        assertTrue(((Boolean) Play.get(GameCanvas.class, "paused")).booleanValue());
        assertEquals(Player.PREFETCHED, music.getState());
        Play.tap(Play.RIGHT);
        assertEquals("the key only resumes", 0, selected());
        assertFalse(((Boolean) Play.get(GameCanvas.class, "paused")).booleanValue());
        assertEquals(Player.STARTED, music.getState());
        GameUtil.stopSound(1);
    }
}
