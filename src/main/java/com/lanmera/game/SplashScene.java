/*
 * Shows the start-up screens, then hands over to MainMenu. With useAnimAssets set, paint steps
 * through four timed image screens (steps 99 to 102) and a blinking Loading line (step 103), then
 * switches scene. Otherwise it shows title images, waits in step 1 for a key that turns sound on
 * or off, and in step 2 draws animation resource 200. onSpriteDone switches scene when it is
 * handed that animation. Progress counts paint calls rather than elapsed time, so the pace follows
 * the repaint rate.
 */
package com.lanmera.game;

import unnamed.Drawing;
import unnamed.FontManager;
import unnamed.FrameData;
import unnamed.GameResources;
import unnamed.GameUtil;
import unnamed.GraphicsPainter;
import unnamed.KeyMapper;
import unnamed.MidiPlayer;
import unnamed.Monster;
import unnamed.Screen;
import unnamed.Sprite;

/**
 * 开机画面,里面可以设定Logo.设定Loading界面,
 */
public final class SplashScene extends GameScene {

    /**
     * Paints drawn in the current timed step, reset to 0 whenever the step changes.
     */
    private int elapsed = 0;
    //某个帧动画
    private Monster splashAnim = null;
    private byte phase = 0;
    private Sprite[] images = null;

    private MidiPlayer sound;
    
    /**
     * Each timed step draws for elapsed 0 to 14 and switches on the 16th paint, so the five steps
     * take 80 paints before MainMenu.
     */
    private int frameLimit = 15;
    
    /**
     * Steps 0 to 2 belong to the key-driven path and 99 to 103 to the timed path; the constructor
     * picks the starting step.
     */
    private byte step = 0;
    
    /**
     * Counts step-0 paints; step 1 begins once it exceeds 5, on the sixth paint.
     */
    private short frameCount = 0;

    public SplashScene() {

        sound = new MidiPlayer();
        if (MyMIDlet.useAnimAssets) {
            step = 99;
        } else {
            // The animation is built only when resource 200 exists; otherwise splashAnim stays
            // null and step 2 draws nothing over the black fill.
            FrameData animData = (FrameData) GameResources.getObject(200);
            if (animData != null && !MyMIDlet.useAnimAssets) {
                splashAnim = new Monster(animData);
                splashAnim.setTarget(this, (short) 1);
                // The width terms cancel, so x is always screenWidth / 2, e.g. 120 on a 240 px
                // screen; y is the animation's height.
                int x = GameCanvas.screenWidth / 2 + splashAnim.getWidth() / 2 - splashAnim.getWidth() / 2;
                short y = splashAnim.getHeight();
                // 第3、4项为显示坐标
                GameUtil.setShortAt(splashAnim.timers, 3, (short) x);
                GameUtil.setShortAt(splashAnim.timers, 4, y);
            }
        }
        if (MyMIDlet.useAnimAssets) {
            // On the timed path, /a/1.png to /a/5.png fill images[0] to images[4]. On the key
            // path, /ui/1.png to /ui/3.png fill images[0] to images[2].
            images = new Sprite[5];
            for (int i = 0; i < images.length; i++) {
                images[i] = Screen.loadImage("/a/" + (i + 1) + ".png");
            }
        } else {
            images = new Sprite[3];
            for (int i = 0; i < images.length; i++) {
                images[i] = Screen.loadImage("/ui/" + (i + 1) + ".png");
            }
        }



    }

    public final void onStart() {
        GameUtil.stopSound(0);
    }

    public final void onResume() {
    }

    public final void onKeyPressed(int key) {
        if (MyMIDlet.useAnimAssets) {
            return;
        }
        // Only step 1 of the key path reacts. Soft key 0 or action 18 turns sound on and starts
        // MIDI stream 0, and soft key 1 mutes; other keys leave step 1 waiting. Either choice
        // moves to step 2 and sets the GameUtil.soundMuted flag that GameLevel later checks before
        // playing music.
        if (step == 1) {
            byte index = KeyMapper.softKeyIndex(key);
            byte action = KeyMapper.mapKeyToAction(key);
            if (index == 0 || action == 18) {
                step = 2;
                GameUtil.soundMuted = false;
                if (!GameUtil.soundMuted) {
                    try {
                        // A failed load or start is swallowed, and the splash continues without
                        // music.
                        sound.load(GameResources.midiStreams[0], 9, 1);
                        sound.start();
                    } catch (Exception e) {
                    }
                }
            } else if (index == 1) {
                step = 2;
                GameUtil.soundMuted = true;
            }
        }
    }

    public final void onSpriteDone(Monster monster) {        
        // Other animations are ignored. With sound on, it blocks the calling thread for 2000 ms
        // before stopping the tune. It then switches to MainMenu and releases resource 200.
        if (monster == splashAnim) {
            try {
                if (!GameUtil.soundMuted) {
                    Thread.sleep(2000L);
                }
            } catch (Exception localException) {
            }
            sound.stop();
            GameCanvas.getInstance().setScene(new MainMenu());
            GameResources.releaseMenu(200);
        }
    }

    public final void paint(GraphicsPainter g) {
        if (MyMIDlet.useAnimAssets) {
            switch (step) {
                case 99:
                    // Step 99 shows images[0] above images[4] on black.
                    if (elapsed < frameLimit) {
                        elapsed++;
                        Drawing.fillFrame(g,
                                0,
                                0,
                                GameCanvas.screenWidth, GameCanvas.screenHeight, 0);
                        Drawing.drawSprite(g, images[0],
                                GameCanvas.screenWidth/2 - images[0].getImageWidth() / 2, 0);
                        Drawing.drawSprite(g, images[4],
                                GameCanvas.screenWidth/2  - images[4].getImageWidth() / 2,
                                images[0].getImageHeight() + 10);

                    } else {
                        elapsed = 0;
                        step = 100;
                        // Dropping finished images lets them be collected; later steps never read
                        // these slots.
                        images[0] = null;
                        images[4] = null;
                    }
                    break;
                case 100:
                    if (elapsed < frameLimit) {
                        elapsed++;
                        Drawing.fillFrame(g,
                                0,
                                0,
                                GameCanvas.screenWidth, GameCanvas.screenHeight, 0);
                        Drawing.drawSprite(g, images[1],
                                GameCanvas.screenWidth/2  - images[1].getImageWidth() / 2,
                                GameCanvas.screenHeight/2  - images[1].getImageHeight()/2);
                    } else {
                        elapsed = 0;
                        step = 101;
                        images[1] = null;
                    }
                    break;
                case 101:
                    if (elapsed < frameLimit) {
                        elapsed++;
                        Drawing.fillFrame(g,
                                0,
                                0,
                                GameCanvas.screenWidth, GameCanvas.screenHeight, 0xffffff);
                        Drawing.drawSprite(g, images[2],
                                GameCanvas.screenWidth/2  - images[2].getImageWidth() / 2,
                                GameCanvas.screenHeight/2 - images[2].getImageHeight()/2);
                    } else {
                        elapsed = 0;
                        step = 102;
                        images[2] = null;
                    }
                    break;
                case 102:
                    if (elapsed < frameLimit) {
                        elapsed++;
                        Drawing.fillFrame(g,
                                0,
                                0,
                                GameCanvas.screenWidth, GameCanvas.screenHeight, 0xffffff);
                        Drawing.drawSprite(g, images[3],
                                GameCanvas.screenWidth/2 - images[3].getImageWidth() / 2,
                                GameCanvas.screenHeight/2 - images[3].getImageHeight()/2);
                    } else {
                        elapsed = 0;
                        step = 103;
                        images[3] = null;
                    }
                    break;
                case 103:
                    if (elapsed < frameLimit) {
                        elapsed++;
                        Drawing.fillFrame(g,
                                0,
                                0,
                                GameCanvas.screenWidth, GameCanvas.screenHeight, 0);
                        Drawing.clipRectToScreen(g, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                        // Loading blinks: magenta while frameCount % 10 is 5 to 9, red while it is
                        // 0 to 4.
                        int alpha = GameCanvas.frameCount % 10;
                        if (alpha > 4) {
                            Drawing.drawColoredText(g,"Loading",
                                    GameCanvas.screenWidth / 2 - FontManager.getStringWidth("Loading") / 2,
                                    GameCanvas.screenHeight - 20,
                                    0xff00ff);
                        } else {
                            Drawing.drawColoredText(g,"Loading",
                                    GameCanvas.screenWidth / 2 - FontManager.getStringWidth("Loading") / 2,
                                    GameCanvas.screenHeight - 20,
                                    0xff0000);
                        }
                    } else {
                        elapsed = 0;
                        // The 16th paint of step 103 replaces this scene with MainMenu.
                        GameCanvas.getInstance().setScene(new MainMenu());
                    }
                    break;
            }
            return;
        }
         Drawing.fillFrame(g,
                                0,
                                0,
                                GameCanvas.screenWidth, GameCanvas.screenHeight, 0);

        // On the key path, step 0 shows images[1] with images[2] 10 px below it for six paints.
        if (step == 0) {
            Drawing.drawSprite(g, images[1], (GameCanvas.screenWidth - images[1].getImageWidth()) / 2, 0);
            Drawing.drawSprite(g, images[2], (GameCanvas.screenWidth - images[2].getImageWidth()) / 2, images[1].getImageHeight() + 10);
            frameCount++;
            if (frameCount > 5) {
                step = 1;
            }
        } else if (step == 1) {
            Drawing.drawSprite(g, images[1], (GameCanvas.screenWidth - images[1].getImageWidth()) / 2, 0);
            // images[2] is drawn only if it fits above images[0] at the bottom edge. With a 320 px
            // screen and heights 40, 150 and 100, 280 ≥ 260, so it shows.
            if (GameCanvas.screenHeight - images[0].getImageHeight() >= images[1].getImageHeight() + 10 + images[2].getImageHeight()) {
                Drawing.drawSprite(g, images[2], (GameCanvas.screenWidth - images[2].getImageWidth()) / 2, images[1].getImageHeight() + 10);
            }
            Drawing.drawSprite(g, images[0], (GameCanvas.screenWidth - images[0].getImageWidth()) / 2, GameCanvas.screenHeight - images[0].getImageHeight());
        } else if (step == 2) {
            // Each paint draws the animation and then advances it.
            if (splashAnim != null) {
                splashAnim.draw(g);
                splashAnim.update();
            }
        }
    }
}
