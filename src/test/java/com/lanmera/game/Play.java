package com.lanmera.game;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import unnamed.Actor;
import unnamed.GameUtil;
import unnamed.GraphicsPainter;
import unnamed.Widget;

/**
 * Drives the running MIDlet as a player does: MicroEmulator's key codes pressed on the game's
 * canvas, with waits for the game thread to catch up.
 */
final class Play {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    interface Condition {
        boolean holds();
    }

    interface Painting {
        void paint(GraphicsPainter painter);
    }

    /** The screen's pixels, row by row, as the painting draws them on a screen of its own. */
    static int[] screenshot(Painting painting) {
        int width = GameCanvas.screenWidth;
        int height = GameCanvas.screenHeight;
        Image screen = Image.createImage(width, height);
        GraphicsPainter painter = new GraphicsPainter();
        painter.graphics = screen.getGraphics();
        painting.paint(painter);
        int[] rgb = new int[width * height];
        screen.getRGB(rgb, 0, width, 0, 0, width, height);
        return rgb;
    }

    static GameCanvas canvas() {
        return GameCanvas.getInstance();
    }

    /** Presses and releases the key, on MicroEmulator's event thread as its own keys are, so after paints. */
    static void tap(int keyCode) {
        key(keyCode, true, true);
    }

    static void press(int keyCode) {
        key(keyCode, true, false);
    }

    static void release(int keyCode) {
        key(keyCode, false, true);
    }

    private static void key(final int keyCode, final boolean press, final boolean release) {
        final Object done = new Object();
        synchronized (done) {
            Display.getDisplay(MyMIDlet.instance).callSerially(new Runnable() {
                public void run() {
                    if (press) {
                        canvas().keyPressed(keyCode);
                    }
                    if (release) {
                        canvas().keyReleased(keyCode);
                    }
                    synchronized (done) {
                        done.notify();
                    }
                }
            });
            try {
                done.wait(5000);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    static boolean waitUntil(Condition condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            sleep(20);
        }
        return true;
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** A private field of the object, or of the class when the target is a Class. */
    static Object get(Object target, String name) {
        try {
            return field(target, name).get(target instanceof Class ? null : target);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    static void set(Object target, String name, Object value) {
        try {
            field(target, name).set(target instanceof Class ? null : target, value);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private static Field field(Object target, String name) {
        for (Class c = target instanceof Class ? (Class) target : target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new IllegalArgumentException(name);
    }

    /** The canvas, running (not paused), showing the given scene. */
    static GameScene show(GameScene scene) {
        if (((Boolean) get(GameCanvas.class, "paused")).booleanValue()) {
            press(0);
        }
        canvas().setScene(scene);
        return scene;
    }

    /** A new game, as 开始游戏 makes it, on a field holding only what it places. */
    static GameLevel level() {
        GameUtil.soundMuted = true;
        GameLevel.tileMap.actors.removeAllElements();
        return (GameLevel) show(new GameLevel((byte) 0));
    }

    /** A new game whose first key has been pressed, so the battle runs. */
    static GameLevel battle() {
        GameLevel level = level();
        tap('0');
        return level;
    }

    static byte gamePhase() {
        return ((Byte) get(GameLevel.class, "gamePhase")).byteValue();
    }

    static byte stage() {
        return ((Byte) get(GameLevel.class, "stage")).byteValue();
    }

    /** A unit of the resource and team, at full health 100, added to the field. */
    static Actor unit(int resourceId, int team, int x, int y) {
        Actor unit = new Actor();
        unit.resourceId = (byte) resourceId;
        unit.team = (byte) team;
        unit.initBehavior();
        unit.setPosX(x);
        unit.setPosY(y);
        unit.maxHealth = 100;
        unit.health = 100;
        GameLevel.tileMap.actors.addElement(unit);
        return unit;
    }

    /** The widget on top of the scene's stack, or null. */
    static Widget top() {
        java.util.Vector sprites = canvas().currentScene.world.sprites;
        return sprites.isEmpty() ? null : (Widget) sprites.lastElement();
    }

    static boolean topIs(final Class kind) {
        return waitUntil(new Condition() {
            public boolean holds() {
                return kind == null ? top() == null : kind.isInstance(top());
            }
        }, 2000);
    }
}
