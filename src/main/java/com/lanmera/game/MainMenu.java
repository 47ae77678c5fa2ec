/*
 * Title-menu scene that paints a menu and several sub-screens chosen by the state field. It turns
 * key actions into menu moves, screen changes, sound toggles and exits. MyMIDlet.useAnimAssets
 * picks one of two layouts: one draws the selected item's name as text from the shorter list, the
 * other crops one row out of a strip image holding every item. onKeyPressed moves selectedIndex;
 * on action 18 or 33, changeState either swaps the canvas scene to a GameLevel or sets state to a
 * sub-screen that paint draws next. Menu music starts in the constructor and is stopped and
 * restarted through the onStart and onResume hooks the canvas calls on pause and unpause.
 */
package com.lanmera.game;

import unnamed.Drawing;
import unnamed.FontManager;
import unnamed.GameUtil;
import unnamed.GraphicsPainter;
import unnamed.KeyMapper;
import unnamed.Monster;
import unnamed.Screen;
import unnamed.Sprite;
import unnamed.Animation;
import unnamed.TextBox;

public final class MainMenu extends GameScene {

    private Sprite background = null;
    private Sprite smallBackground = null;
    private Sprite skinImage = null;
    private Sprite aboutImage = null;
    private Sprite confirmImage = null;
    /**
     * Seven entries used when useAnimAssets is false; their order must match the cases in
     * changeState.
     */
    private String[] menuItems = {"开始游戏", "载入游戏", "游戏帮助", "游戏设置", "更多游戏", "关于我们", "退出游戏"};
    /**
     * Six-entry list for useAnimAssets. The settings entry is missing, so changeState maps indexes
     * 3 to 5 to different screens in this mode.
     */
    private String[] menuItemsWeb = {"开始游戏", "载入游戏", "游戏帮助", "更多游戏", "关于我们", "退出游戏"};
    /**
     * Index into whichever list is active; onKeyPressed wraps it at both ends.
     */
    private byte selectedIndex = 0;
    private short textX;
    private short textY;
    private short textWidth;
    private short topY;
    /**
     * Selects what paint draws and which actions onKeyPressed honours. 0 is the menu, 2 and 5 show
     * textPanel, 3 is the sound choice, and 4, 6 and 7 show an image with yes and no labels.
     */
    private byte state = 0;
    private TextBox textPanel = null;
    /**
     * Extra lift in pixels of the strip row above the screen bottom, indexed by
     * MyMIDlet.screenScale. The constructor overwrites entry 3, and since the array is static that
     * change persists for later instances.
     */
    private static int[] rowOffsets = {6, 12, 13, 20, 23};
    private int scrollOffset = 0;
    /**
     * Row top and row height for the text layout, both indexed by MyMIDlet.difficulty.
     */
    private static int[] menuYs = {170, 125, 106};
    private static int[] menuHeights = {30, 30, 20};

    public MainMenu() {
        this.state = 0;
        this.textPanel = null;
        this.scrollOffset = 0;
        // Adjusts the shared static table for scale 3 before the first paint.
        if (MyMIDlet.screenScale == 3) {
            rowOffsets[3] = 18;
        }
        // In this mode the strip and sound-choice images are not loaded; paint only draws them
        // inside branches that cannot use them here or that null-check them.
        if (MyMIDlet.useAnimAssets) {
            this.background = Screen.loadImage("/bg/0.png");
            this.aboutImage = Screen.loadImage("/bg/4.png");
            this.confirmImage = Screen.loadImage("/bg/5.png");
        } else {
            this.background = Screen.loadImage("/bg/0.png");
            this.smallBackground = Screen.loadImage("/bg/1.png");
            this.skinImage = Screen.loadImage("/bg/sk1.png");
            this.aboutImage = Screen.loadImage("/bg/4.png");
            this.confirmImage = Screen.loadImage("/bg/5.png");
        }
        onCreate();
        // Music starts here only in the strip layout; in either mode onResume can start it later.
        if (!MyMIDlet.useAnimAssets) {
            playMusic();
        }
    }

    /**
     * Removing the finished monster from sprites re-enables keys, because onKeyPressed ignores
     * input while the list is non-empty.
     */
    public final void onSpriteDone(Monster monster) {
        if (this.sprites != null) {
            this.sprites.removeElement(monster);
        }
    }

    public final void onCreate() {
        this.topY = (short) (GameUtil.fontHeight + 2);
        this.textWidth = (short) FontManager.getStringWidth(menuItems[0] + 2);
        this.textX = (short) (this.textWidth + 10);
        this.textY = (short) (this.topY + 10);
        // Hands this scene to the world, which paint renders at the start of every frame.
        this.world.setGame(this, true);
    }

    public final void paint(GraphicsPainter graphics) {
        this.world.render(graphics);
        Drawing.clipRectToScreen(graphics, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        Drawing.fillFrame(graphics, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, 0);
        // Each case draws over the black fill; states with no case show only that fill.
        switch (this.state) {
            case 0:
                // Returning to the menu drops any text panel, so help and about text is laid out
                // fresh on each visit.
                if (this.textPanel != null) {
                    this.textPanel = null;
                }
                Drawing.clipRectToScreen(graphics, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                if (this.background != null) {
                    Drawing.drawSprite(graphics, this.background, (GameCanvas.screenWidth - this.background.getImageWidth()) / 2, (GameCanvas.screenHeight - this.background.getImageHeight()) / 2);
                }
                if (MyMIDlet.useAnimAssets) {
                    if (this.menuItemsWeb[this.selectedIndex].equals("更多游戏")) {
                        // Centers the selected name horizontally using the width of menuItems[1],
                        // and vertically within the row. With difficulty 0 and a 16 px font it
                        // lands at 170 + 15 - 8 = 177, minus scrollOffset. The more-games entry is
                        // drawn red, the others magenta.
                        Drawing.drawColoredText(graphics, this.menuItemsWeb[this.selectedIndex], GameCanvas.screenWidth / 2 - FontManager.getStringWidth(this.menuItems[1]) / 2, menuYs[MyMIDlet.difficulty] + menuHeights[MyMIDlet.difficulty] / 2 - GameUtil.fontHeight / 2 - this.scrollOffset, 0xff0000);
                    } else {
                        Drawing.drawColoredText(graphics, this.menuItemsWeb[this.selectedIndex], GameCanvas.screenWidth / 2 - FontManager.getStringWidth(this.menuItems[1]) / 2, menuYs[MyMIDlet.difficulty] + menuHeights[MyMIDlet.difficulty] / 2 - GameUtil.fontHeight / 2 - this.scrollOffset, 0xff00ff);
                    }
                } else if (this.smallBackground != null) {
                    // The strip holds one row per menuItems entry. The clip shows a single row,
                    // and the image is shifted up by selectedIndex rows. A 210 px strip gives 30
                    // px rows; on a 320 px screen at scale 1 the row sits at 320 - 30 - 12 = 278,
                    // and index 2 shifts the image 60 px up.
                    int itemX = (GameCanvas.screenWidth - this.smallBackground.getImageWidth()) / 2;
                    int itemY = GameCanvas.screenHeight - this.smallBackground.getImageHeight() / this.menuItems.length - rowOffsets[MyMIDlet.screenScale] + this.scrollOffset;
                    Drawing.clipRectToScreen(graphics, itemX, itemY, this.smallBackground.getImageWidth(), this.smallBackground.getImageHeight() / this.menuItems.length);
                    Drawing.drawSprite(graphics, this.smallBackground, itemX, itemY - this.selectedIndex * (this.smallBackground.getImageHeight() / this.menuItems.length));
                }
                break;
            case 2:
                if (this.textPanel != null) {
                    Drawing.fillFrame(graphics, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, 0);
                    // Panel text starts at (2, 2), and the back label sits at the bottom right.
                    this.textPanel.paintAt(graphics, (short) 2, (short) 2);
                    Drawing.clipRectToScreen(graphics, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                    Drawing.drawColoredText(graphics, "返回", GameCanvas.screenWidth - FontManager.getStringWidth("返回"), GameCanvas.screenHeight - GameUtil.fontHeight, 0xff00ff);
                }
                break;
            case 3:
                if (this.skinImage != null) {
                    Drawing.fillFrame(graphics, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, 0);
                    Drawing.drawSprite(graphics, this.skinImage, (GameCanvas.screenWidth / 2) - (this.skinImage.getImageWidth() / 2), (GameCanvas.screenHeight / 2) - (this.skinImage.getImageHeight() / 2));
                    // Left label is the sound-on choice (action 33) and right label the sound-off
                    // choice (action 34).
                    Drawing.drawColoredText(graphics, "开启", 0, GameCanvas.screenHeight - GameUtil.fontHeight, 0xff00ff);
                    Drawing.drawColoredText(graphics, "关闭", GameCanvas.screenWidth - FontManager.getStringWidth("关闭"), GameCanvas.screenHeight - GameUtil.fontHeight, 0xff00ff);
                }
                break;
            case 4:
                if (this.aboutImage != null) {
                    Drawing.drawSprite(graphics, this.aboutImage, (GameCanvas.screenWidth / 2) - (this.aboutImage.getImageWidth() / 2), (GameCanvas.screenHeight / 2) - (this.aboutImage.getImageHeight() / 2));
                    Drawing.clipRectToScreen(graphics, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                    Drawing.drawColoredText(graphics, "是", 0, GameCanvas.screenHeight - GameUtil.fontHeight, 0xff00ff);
                    Drawing.drawColoredText(graphics, "否", GameCanvas.screenWidth - FontManager.getStringWidth("否"), GameCanvas.screenHeight - GameUtil.fontHeight, 0xff00ff);
                }
                break;
            case 5:
                if (this.textPanel != null) {
                    Drawing.fillFrame(graphics, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, 0);
                    this.textPanel.paintAt(graphics, (short) 2, (short) 2);
                    Drawing.clipRectToScreen(graphics, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                    Drawing.drawColoredText(graphics, "返回", GameCanvas.screenWidth - FontManager.getStringWidth("返回"), GameCanvas.screenHeight - GameUtil.fontHeight, 0xff00ff);
                }
                break;
            case 6:
                Drawing.fillFrame(graphics, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, 0);
                if (this.confirmImage != null) {
                    Drawing.drawSprite(graphics, this.confirmImage, (GameCanvas.screenWidth / 2) - (this.confirmImage.getImageWidth() / 2), (GameCanvas.screenHeight / 2) - (this.confirmImage.getImageHeight() / 2));
                }
                Drawing.clipRectToScreen(graphics, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                Drawing.drawColoredText(graphics, "是", 0, GameCanvas.screenHeight - GameUtil.fontHeight, 0xff00ff);
                Drawing.drawColoredText(graphics, "否", GameCanvas.screenWidth - FontManager.getStringWidth("否"), GameCanvas.screenHeight - GameUtil.fontHeight, 0xff00ff);
                break;
            case 7:
                if (this.aboutImage != null) {
                    Drawing.drawSprite(graphics, this.aboutImage, (GameCanvas.screenWidth / 2) - (this.aboutImage.getImageWidth() / 2), (GameCanvas.screenHeight / 2) - (this.aboutImage.getImageHeight() / 2));
                    Drawing.clipRectToScreen(graphics, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                    Drawing.drawColoredText(graphics, "是", 0, GameCanvas.screenHeight - GameUtil.fontHeight, 0xff00ff);
                    Drawing.drawColoredText(graphics, "否", GameCanvas.screenWidth - FontManager.getStringWidth("否"), GameCanvas.screenHeight - GameUtil.fontHeight, 0xff00ff);
                }
                break;
        }
        // Sprites are drawn and then advanced once per paint, so their animation runs at the
        // repaint rate; paint requires sprites to be non-null.
        int i = 0;
        while (i < this.sprites.size()) {
            Animation sprite = (Animation) this.sprites.elementAt(i);
            sprite.draw(graphics);
            sprite.update();
            i++;
        }
    }

    public final void onKeyPressed(int key) {
        byte action;
        // Input is blocked while any sprite is still animating; onSpriteDone removes entries as
        // they finish.
        if (this.sprites != null && this.sprites.size() > 0) {
            return;
        }
        action = KeyMapper.mapKeyToAction(key);
        switch (action) {
            // Action 12 moves the selection back, wrapping to the last entry of the active list.
            case 12:
                if (this.state == 0) {
                    this.selectedIndex--;
                    if (this.selectedIndex < 0) {
                        if (MyMIDlet.useAnimAssets) {
                            this.selectedIndex = (byte) (this.menuItemsWeb.length - 1);
                        } else {
                            this.selectedIndex = (byte) (this.menuItems.length - 1);
                        }
                    }
                }
                break;
            // Action 15 moves forward, wrapping to 0 past the end of the active list.
            case 15:
                if (this.state == 0) {
                    this.selectedIndex++;
                    if (MyMIDlet.useAnimAssets) {
                        if (this.selectedIndex > this.menuItemsWeb.length - 1) {
                            this.selectedIndex = 0;
                        }
                    } else if (this.selectedIndex > this.menuItems.length - 1) {
                        this.selectedIndex = 0;
                    }
                }
                break;
            // Actions 18 and 33 both open the selected entry from the menu; 18 does nothing on
            // other screens.
            case 18:
                if (this.state == 0) {
                    changeState(this.selectedIndex);
                }
                break;
            case 33:
                if (this.state == 0) {
                    changeState(this.selectedIndex);
                    return;
                } else if (this.state == 3) {
                    GameUtil.soundMuted = false;
                    playMusic();
                    this.state = 0;
                    return;
                }
                switch (this.state) {
                    case 2:
                    case 3:
                    case 5:
                        this.state = 0;
                        break;
                    // Action 33 on state 4 opens the web page through MyMIDlet and stays on this
                    // screen; any failure is ignored.
                    case 4:
                        try {
                            MyMIDlet.instance.openUrl("http://wap.gamesite.example");
                        } catch (Exception ignored) {
                        }
                        break;
                    case 6:
                        MyMIDlet.exitApp();
                        break;
                    // State 7 opens the page and then exits, whether or not opening succeeded.
                    case 7:
                        try {
                            MyMIDlet.instance.openUrl("http://wap.gamesite.example");
                        } catch (Exception ignored) {
                        }
                        MyMIDlet.exitApp();
                        break;
                }
                break;
            // Action 34 backs out of any sub-screen to the menu. On the sound screen it first
            // stops and mutes the music; on state 7 it exits instead.
            case 34:
                if (this.state != 0) {
                    if (this.state == 3) {
                        System.out.println("关闭");
                        GameUtil.stopSound(1);
                        GameUtil.soundMuted = true;
                    } else if (this.state == 7) {
                        MyMIDlet.exitApp();
                        return;
                    }
                    this.state = 0;
                    return;
                }
                break;
        }
    }

    /**
     * Does nothing while GameUtil.soundMuted is set, so a mute chosen on the sound screen keeps
     * later calls silent.
     */
    private static void playMusic() {
        if (GameUtil.soundMuted) {
            return;
        }
        GameUtil.playSound(1, -1);
    }

    /**
     * Called by GameCanvas.pause, so hiding the canvas silences the menu.
     */
    public final void onStart() {
        GameUtil.stopSound(1);
    }

    /**
     * Called on the input that ends a pause; playMusic still honours the mute flag.
     */
    public final void onResume() {
        playMusic();
    }

    public final void onKeyReleased(int key) {
    }

    private void changeState(byte selection) {
        switch (selection) {
            case 0:
                // Starting or loading a game swaps the canvas scene and drops this menu's images,
                // so they can be reclaimed once the menu is no longer referenced.
                GameCanvas.getInstance().setScene(new GameLevel((byte) 0));
                this.background = null;
                this.smallBackground = null;
                this.skinImage = null;
                this.aboutImage = null;
                this.confirmImage = null;
                break;
            case 1:
                // The no-argument GameLevel constructor serves the second entry.
                GameCanvas.getInstance().setScene(new GameLevel());
                this.background = null;
                this.smallBackground = null;
                this.skinImage = null;
                this.aboutImage = null;
                this.confirmImage = null;
                break;
            case 2:
                StringBuffer helpText = new StringBuffer();
                helpText.append(TextBox.CODE_LINK);
                helpText.append(' ');
                helpText.append("左右按键控制角色移动,5键攻击.\n");
                helpText.append("数字1召唤狼,破坏堡垒后过关.");
                // Help text reuses an existing panel and is laid out over the whole screen.
                if (this.textPanel == null) {
                    this.textPanel = new TextBox();
                }
                this.textPanel.layout(helpText.toString(), GameCanvas.screenWidth, GameCanvas.screenHeight);
                this.textPanel.setClipBounds(new short[]{0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight});
                this.state = 2;
                break;
            case 3:
                // In the text layout, index 3 is the more-games entry, so it opens state 4 instead
                // of the sound screen.
                if (MyMIDlet.useAnimAssets) {
                    this.state = 4;
                } else {
                    this.state = 3;
                }
                break;
            case 4:
                if (MyMIDlet.useAnimAssets) {
                    StringBuffer aboutText = new StringBuffer();
                    aboutText.append(TextBox.CODE_LINK);
                    aboutText.append('\u0011');
                    aboutText.append("游戏名称:狼人战恶魔\n");
                    aboutText.append("版本:1.0.0\n");
                    aboutText.append("客服电话:000-0000000\n");
                    aboutText.append("客服信箱:support@studio.example\n");
                    aboutText.append("示例工作室为示例工作室游戏的软件著作权人.示例工作室授权示例工作室在中国大陆从事本游戏的商业运营.示例工作室同时负责处理本游戏运营的相关客户服务及技术支持.");
                    if (this.world == null) {
                        this.world.setGame(this, true);
                    }
                    this.textPanel = new TextBox();
                    // Leaves a 2 px margin and one font line at the bottom for the back label;
                    // 240x320 with a 16 px font gives a 236 by 300 panel.
                    this.textPanel.layout(aboutText.toString(), GameCanvas.screenWidth - 4, (GameCanvas.screenHeight - 4) - GameUtil.fontHeight);
                    this.textPanel.setClipBounds(new short[]{2, 2, (short) (GameCanvas.screenWidth - 4), (short) ((GameCanvas.screenHeight - 4) - GameUtil.fontHeight)});
                    this.state = 5;
                    return;
                } else {
                    this.state = 4;
                    return;
                }
            case 5:
                // In the strip layout, index 5 is the about entry and builds the same panel that
                // index 4 builds in the other layout.
                if (!MyMIDlet.useAnimAssets) {
                    StringBuffer aboutText2 = new StringBuffer();
                    aboutText2.append(TextBox.CODE_LINK);
                    aboutText2.append('\u0011');
                    aboutText2.append("游戏名称:狼人战恶魔\n");
                    aboutText2.append("版本:1.0.0\n");
                    aboutText2.append("客服电话:000-0000000\n");
                    aboutText2.append("客服信箱:support@studio.example\n");
                    aboutText2.append("示例工作室为示例工作室游戏的软件著作权人.示例工作室授权示例工作室在中国大陆从事本游戏的商业运营.示例工作室同时负责处理本游戏运营的相关客户服务及技术支持.");
                    if (this.world == null) {
                        this.world.setGame(this, true);
                    }
                    this.textPanel = new TextBox();
                    this.textPanel.layout(aboutText2.toString(), GameCanvas.screenWidth - 4, (GameCanvas.screenHeight - 4) - GameUtil.fontHeight);
                    this.textPanel.setClipBounds(new short[]{2, 2, (short) (GameCanvas.screenWidth - 4), (short) ((GameCanvas.screenHeight - 4) - GameUtil.fontHeight)});
                    this.state = 5;
                    return;
                }
                // in the web build "exit" sits at index 5 and shares the exit confirmation
            case 6:
                // Exit confirmation: action 33 there exits the app, and action 34 returns to the
                // menu.
                this.state = 6;
                break;
        }
    }
}
