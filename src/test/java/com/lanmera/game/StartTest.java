/*
 * Tests how the game starts under MIDletRunner: the canvas comes up showing the splash, and the
 * splash's sound prompt, answered either way, leads to the main menu. Each splash test resets the
 * resource caches, shows a new SplashScene through Play, and sets the mute flag opposite to the
 * answer it will give. It then taps keys and polls the splash's private step field and the
 * canvas's current scene.
 */
package com.lanmera.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;

import org.junit.Test;
import org.junit.runner.RunWith;

import unnamed.GameResources;
import unnamed.GameUtil;
import unnamed.Sprite;

@RunWith(MIDletRunner.class)
public class StartTest {

    @Test
    public void startShowsTheCanvasWithTheSplash() {
        assertSame(GameCanvas.getInstance(), Display.getDisplay(MyMIDlet.instance).getCurrent());
        assertEquals("SplashScene", MIDletRunner.sceneAtStart);
    }

    /** A splash with the resource caches of a fresh start (leaving a battle shrinks them). */
    private static SplashScene splash() {
        // The silent test reads images index 4001, so this array must stay longer than that.
        GameResources.images = new Sprite[4100];
        GameResources.objects = new Object[400];
        return (SplashScene) Play.show(new SplashScene());
    }

    /** Job 1: splash images, the sound prompt answered silent, the animation, the main menu. */
    @Test
    public void silentSplashRunsToTheMainMenu() {
        // Starting unmuted means only the answering tap can turn the flag on.
        GameUtil.soundMuted = false;
        final SplashScene splash = splash();
        assertEquals(0, ((Byte) Play.get(splash, "step")).byteValue());
        // Tapped at step 0, before the prompt shows; the next assertion checks that it answers
        // nothing.
        Play.tap(Play.SOFT_RIGHT);
        assertFalse("keys wait for the prompt", GameUtil.soundMuted);
        assertTrue(Play.waitUntil(new Play.Condition() {
            public boolean holds() {
                return ((Byte) Play.get(splash, "step")).byteValue() == 1;
            }
        }, 3000));
        // At step 1 the right soft key answers silent: sound is muted and step moves to 2 at once.
        Play.tap(Play.SOFT_RIGHT);
        assertTrue(GameUtil.soundMuted);
        assertEquals(2, ((Byte) Play.get(splash, "step")).byteValue());
        assertTrue(Play.waitUntil(new Play.Condition() {
            public boolean holds() {
                return Play.canvas().currentScene instanceof MainMenu;
            }
        }, 5000));
        assertTrue("the splash's images are let go", Play.waitUntil(new Play.Condition() {
            public boolean holds() {
                return GameResources.images[4001] == null;
            }
        }, 2000));
    }

    /** The other answer: sound on, the splash music, and the menu after the music's pause. */
    @Test
    public void soundOnAtTheSplashPromptPlaysItsMusic() {
        GameUtil.soundMuted = true;
        final SplashScene splash = splash();
        // Jumps straight to the prompt step without waiting for the images, so SELECT answers it
        // at once.
        Play.set(splash, "step", Byte.valueOf((byte) 1));
        Play.tap(Play.SELECT);
        assertFalse(GameUtil.soundMuted);
        assertTrue(((unnamed.MidiPlayer) Play.get(splash, "sound")).playing);
        // The wait is longer than in the silent test because the menu follows the music's pause.
        assertTrue(Play.waitUntil(new Play.Condition() {
            public boolean holds() {
                return Play.canvas().currentScene instanceof MainMenu;
            }
        }, 8000));
        assertFalse(((unnamed.MidiPlayer) Play.get(splash, "sound")).playing);
    }
}
