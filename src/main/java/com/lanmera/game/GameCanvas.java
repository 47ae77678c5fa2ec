/*
 * Full-screen canvas that owns the game loop and passes input and painting to whichever GameScene
 * is current. Its single instance comes from getInstance, whose constructor starts a thread
 * running run(). Each frame, run sleeps to keep a pace of frameDelay / speedDivisor milliseconds,
 * replays a held key, ticks the scene and requests a repaint. Pausing happens when the canvas is
 * hidden; it stops ticking and makes paint show a pause screen. The next key press, key release or
 * pointer press only unpauses and calls the scene's onResume. Screen size lives in static fields
 * that paint refreshes from the clip.
 */
package com.lanmera.game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import unnamed.Drawing;
import unnamed.GameUtil;
import unnamed.GraphicsPainter;
import unnamed.KeyMapper;

public final class GameCanvas extends Canvas implements Runnable {
    private static GameCanvas instance = null;
    /**
     * Target frame period in milliseconds before division by speedDivisor; 90 with a divisor of 1
     * gives about 11 frames per second.
     */
    public static byte frameDelay = 90;
    /**
     * Must stay nonzero because run divides frameDelay by it on every frame.
     */
    public static byte speedDivisor = 1;
    public static int frameCount = 0;
    private static long lastFrameTime = System.currentTimeMillis();
    private GraphicsPainter buffer = null;
    private Thread gameThread = null;
    public static short screenWidth;
    public static short screenHeight;
    public GameScene currentScene = null;
    /**
     * Key code that run auto-repeats, or -111 when no key is held. Only keys whose action lies in
     * 12..17 and has no soft-key index are stored here.
     */
    private int lastKey = -111;
    /**
     * Frames counted since the held key was stored; run clamps it at 2 after the first repeat.
     */
    private byte repeatCount = 0;
    /**
     * Static, so the loop thread and the event callbacks share one pause flag.
     */
    private static boolean paused = false;
    public static boolean option = false;

    public GameCanvas() {
        // Size is read after switching to full screen, so screenWidth and screenHeight cover the
        // whole display.
        this.setFullScreenMode(true);
        this.buffer = new GraphicsPainter();
        screenWidth = (short) this.getWidth();
        screenHeight = (short) this.getHeight();
        // The loop starts before any scene is set, so run and paint null-check the scene before
        // each use.
        this.gameThread = new Thread(this);
        this.gameThread.start();
    }

    public final void setScene(GameScene scene) {
        if (this.currentScene == null) {
            this.currentScene = scene;
        } else if (this.currentScene != scene) {
            this.currentScene = scene;
        }
    }

    /**
     * Calls the scene's onStart before raising the flag; MainMenu uses that hook to stop its
     * music.
     */
    public final void pause() {
        if (this.currentScene != null) {
            this.currentScene.onStart();
        }
        paused = true;
    }

    protected final void showNotify() {
    }

    protected final void hideNotify() {
        // Losing visibility pauses the game; showNotify does nothing, so resuming waits for input.
        this.pause();
    }

    public static GameCanvas getInstance() {
        if (instance == null) {
            instance = new GameCanvas();
        }
        return instance;
    }

    public final void keyPressed(int keyCode) {
        // While paused the press is consumed: it only unpauses and resumes the scene and never
        // reaches onKeyPressed.
        if (paused) {
            paused = false;
            if (this.currentScene != null) {
                this.currentScene.onResume();
            }
            return;
        }
        if (this.currentScene == null) {
            return;
        }
        byte action;
        // Records the key for auto-repeat only when its action lies in 12..17 and KeyMapper gives
        // it no soft-key index.
        if ((action = KeyMapper.mapKeyToAction(keyCode)) != -111
                && action > 11 && action < 18) {
            if (KeyMapper.softKeyIndex(action) == -1) {
                this.lastKey = keyCode;
            }
        }
        // Scene exceptions are printed and swallowed, so a throwing handler does not propagate out
        // of the key callback.
        try {
            this.currentScene.onKeyPressed(keyCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected final void keyRepeated(int keyCode) {
        if (this.currentScene == null) {
            return;
        }
    }

    protected final void keyReleased(int keyCode) {
        if (paused) {
            paused = false;
            if (this.currentScene != null) {
                this.currentScene.onResume();
            }
            return;
        }
        if (this.currentScene == null) {
            return;
        }
        // Releasing the held key stops auto-repeat; releasing a different key leaves the repeat
        // running.
        if (this.lastKey == keyCode) {
            this.lastKey = -111;
            this.repeatCount = 0;
        }
        try {
            this.currentScene.onKeyReleased(keyCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected final void pointerPressed(int x, int y) {
        if (paused) {
            paused = false;
            if (this.currentScene != null) {
                this.currentScene.onResume();
            }
            return;
        }
        if (this.currentScene == null) {
            return;
        }
    }

    protected final void pointerReleased(int x, int y) {
        if (this.currentScene == null) {
            return;
        }
    }

    protected final void pointerDragged(int x, int y) {
        if (this.currentScene == null) {
            return;
        }
    }

    @Override
    public final void paint(Graphics g) {
        // Screen size follows the clip of each paint call, so later layout uses the area being
        // painted.
        if (screenWidth != (short) g.getClipWidth()) {
            screenWidth = (short) g.getClipWidth();
        }
        if (screenHeight != (short) g.getClipHeight()) {
            screenHeight = (short) g.getClipHeight();
        }
        // Rebinds the shared painter to this call's Graphics before any drawing.
        this.buffer.graphics = g;
        this.buffer.graphics.setFont(GameUtil.defaultFont.font);

        // Paused screen: a black fill and two white text lines, with the scene left unpainted.
        if (paused) {
            Drawing.fillFrame(this.buffer, 0, 0, screenWidth, screenHeight, 0);
            Drawing.drawColoredText(this.buffer, "游戏已暂停", 10, 10, 0xFFFFFF);
            Drawing.drawColoredText(this.buffer, "任意键继续", 10, 30, 0xFFFFFF);
            return;
        }

        Drawing.fillFrame(this.buffer, 0, 0, screenWidth, screenHeight, 0);

        if (paused) {
            return;
        }

        if (this.currentScene != null) {
            this.currentScene.paint(this.buffer);
        }
    }

    @Override
    public final void run() {
        long frameTime = 0;
        while (true) {
            try {
                lastFrameTime = System.currentTimeMillis();
                if (!paused) {
                    // Sleeps whatever remains of the frame period after the time already spent
                    // since the last frame ended; with 90 ms and 30 ms used, it sleeps 60 ms.
                    int delay = frameDelay / speedDivisor - (int) (lastFrameTime - frameTime);
                    // frameTime 0 marks the first frame, which sleeps the full period.
                    if (frameTime == 0) {
                        delay = frameDelay / speedDivisor;
                    }
                    if (delay > 0) {
                        Thread.sleep(delay);
                    } else {
                        // If the frame overran, delay is 0 or less and the full period is slept
                        // anyway rather than skipping the sleep.
                        Thread.sleep(frameDelay / speedDivisor);
                    }
                    frameTime = System.currentTimeMillis();
                    ++frameCount;
                    // A pause raised during the sleep drops any held key, so it does not repeat
                    // after resuming.
                    if (paused) {
                        this.lastKey = -111;
                        this.repeatCount = 0;
                    }
                    // A held direction key repeats after two frames. It is read once, as a key
                    // release can clear it meanwhile.
                    int heldKey = this.lastKey;
                    if (heldKey != -111 && this.currentScene != null) {
                        ++this.repeatCount;
                        // The clamp holds repeatCount at 2. After the first repeat on the third
                        // frame, the key fires again on every following frame.
                        if (this.repeatCount > 2) {
                            this.repeatCount = 2;
                            this.keyPressed(heldKey);
                        }
                    }
                    if (this.currentScene != null) {
                        this.currentScene.tick();
                    }
                }
                // Repaint is requested even while paused, so the pause screen gets drawn.
                this.repaint();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
