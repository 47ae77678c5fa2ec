/*
 * Turns command ids from widgets into actions on the controller's widget stack and on game state.
 * onKey passes each id to Screen.onKey first. Then at most one branch runs: it pops the top
 * widget, pushes a new menu, button, label or choice, or changes the level, sound or scene. The
 * widgets pushed here carry ids such as 1003, 1004, 1008 and 1009, which come back into this
 * method on later calls, so the menus chain through repeated calls.
 */
package unnamed;

import com.lanmera.game.GameCanvas;
import com.lanmera.game.GameLevel;
import com.lanmera.game.MainMenu;
import com.lanmera.game.MyMIDlet;

public final class CommandHandler extends Screen
{

    public CommandHandler(Navigator navigator)
    {
        super(navigator);
    }

    public final void onKey(int i, Widget widget1)
    {
        System.out.println("id=" + i);
        super.onKey(i, widget1);
        // Id 0 closes the top widget. It is also the value of the second choice in the exit dialog
        // built under 1006.
        if(i == 0)
        {
            controller.removeLast();
            return;
        }
        if(i == 1001)
        {
            ListMenu listm;
            // The layout depends on the menu's mode after construction. A mode not listed here
            // leaves the menu as it was built, and it is still pushed.
            switch((listm = new ListMenu((byte)3)).mode)
            {
            case 1:
                listm.width = 120;
                listm.itemWidth = 100;
                listm.itemHeight = 50;
                // The height fits two items plus 15 pixels, so an itemHeight of 50 gives 115.
                listm.height = (short)((listm.itemHeight << 1) + 15);
                // The menu is centred on the screen. For example, a screenWidth of 240 and a width
                // of 120 give an x of 60.
                listm.x = (short)(GameCanvas.screenWidth / 2 - listm.width / 2);
                listm.y = (short)(GameCanvas.screenHeight / 2 - listm.height / 2);
                listm.kind = 3;
                listm.state = 2;
                listm.selectedIndex = 0;
                listm.count = 2;
                listm.labels = (new String[] {
                    "\u5BF9\u8BDD", "\u4EFB\u52A1"
                });
                listm.values = (new short[] {
                    1001, 1002
                });
                break;

            case 2:
                listm.count = 2;
                // Each item is as wide as the first label plus 4 pixels, and the box is 4 pixels
                // wider than an item.
                listm.itemWidth = (short)(FontManager.getStringWidth("\u590D\u6D3B") + 4);
                listm.width = (short)(listm.itemWidth + 4);
                listm.itemHeight = (short)(GameUtil.fontHeight + 4);
                listm.height = (short)(listm.itemHeight * listm.count + 15);
                listm.x = (short)(GameCanvas.screenWidth / 2 - listm.width / 2);
                listm.y = (short)(GameCanvas.screenHeight / 2 - listm.height / 2);
                listm.selectedIndex = 0;
                listm.kind = 3;
                listm.state = 2;
                listm.labels = (new String[] {
                    "\u590D\u6D3B", "\u9000\u51FA"
                });
                listm.values = (new short[] {
                    1003, 1006
                });
                break;

            case 3:
                // When useAnimAssets is set, the entry with value 1007 is left out, so the menu
                // has three items instead of four.
                if(MyMIDlet.useAnimAssets)
                {
                    listm.labels = (new String[] {
                        "\u4FDD\u5B58", "\u5E2E\u52A9", "\u9000\u51FA"
                    });
                    listm.values = (new short[] {
                        1002, 1005, 1006
                    });
                } else
                {
                    listm.labels = (new String[] {
                        "\u4FDD\u5B58", "\u5E2E\u52A9", "\u8BBE\u7F6E", "\u9000\u51FA"
                    });
                    listm.values = (new short[] {
                        1002, 1005, 1007, 1006
                    });
                }
                // count follows the number of labels, so the height below grows with the entry
                // list.
                listm.count = (byte)listm.labels.length;
                listm.itemWidth = (short)(FontManager.getStringWidth("\u590D\u6D3B") + 4);
                listm.width = (short)(listm.itemWidth + 4);
                listm.itemHeight = (short)(GameUtil.fontHeight + 4);
                // For example, fontHeight 12 gives itemHeight 16, so four items are 89 pixels high.
                listm.height = (short)((listm.itemHeight + 5) * listm.count + 5);
                listm.x = (short)(GameCanvas.screenWidth / 2 - listm.width / 2);
                listm.y = (short)(GameCanvas.screenHeight / 2 - listm.height / 2);
                listm.selectedIndex = 0;
                listm.commandId = 19999;
                listm.kind = 3;
                listm.state = 2;
                break;

            default:
                break;
            }
            controller.addSprite(listm);
            return;
        }
        if(i == 1002)
        {
            ((GameLevel)GameCanvas.getInstance().currentScene).saveGame();
            controller.removeLast();
            return;
        }
        if(i == 1003)
        {
            // Revives the hero: the menu is closed first, then health returns to 100 and the dead
            // flag is cleared.
            controller.removeLast();
            GameLevel.hero.health = 100;
            GameLevel.hero.deadFlag = 0;
            return;
        }
        if(i == 1004)
        {
            // Returns to the main menu. The resource caches are replaced, the new MainMenu is
            // created and set as the scene, and then the hero and all actors in the tile map are
            // cleared.
            GameResources.images = new Sprite[4000];
            GameResources.objects = new Object[10];
            MainMenu mainmenu;
            (mainmenu = new MainMenu()).onCreate();
            GameCanvas.getInstance().setScene(mainmenu);
            GameLevel.hero = null;
            GameLevel.tileMap.actors.removeAllElements();
            return;
        }
        if(i == 1005)
        {
            controller.removeLast();
            Button button;
            (button = new Button()).setup(GameResources.getText(0), 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, 0, (byte)0);
            button.state = 2;
            button.nextId = 0;
            controller.addSprite(button);
            return;
        }
        if(i == 1006)
        {
            // Confirmation dialog. The first choice sends 1004, which returns to the main menu,
            // and the second sends 0, which closes the dialog.
            controller.showChoice("\u63D0\u793A", "\u662F\u5426\u9000\u51FA\u6E38\u620F?", new String[] {
                "\u786E\u5B9A", "\u8FD4\u56DE"
            }, new short[] {
                1004, 0
            });
            return;
        }
        if(i == 1007)
        {
            TextLabel textlabel;
            (textlabel = new TextLabel()).text = "\u662F\u5426\u5F00\u542F\u58F0\u97F3?";
            textlabel.kind = 6;
            textlabel.state = 7;
            textlabel.nextId = 1009;
            textlabel.commandId = 1008;
            controller.addSprite(textlabel);
            return;
        }
        if(i == 1008)
        {
            // Two pops remove the prompt label and the menu it was opened over, since 1007 pushes
            // the label without closing the menu.
            controller.removeLast();
            controller.removeLast();
            GameUtil.soundMuted = false;
            GameUtil.playDefaultSound(1, true);
            return;
        }
        if(i == 1009)
        {
            controller.removeLast();
            controller.removeLast();
            GameUtil.stopSound(1);
            GameUtil.soundMuted = true;
            return;
        }
        if(i == 1010)
        {
            ((GameLevel)GameCanvas.getInstance().currentScene).nextStage();
            return;
        }
        if(i == 1011)
        {
            // smsAction is set to 10 here and to 1 under 1012, before each message is sent.
            GameUtil.smsAction = 10;
            SmsSender smssender;
            (smssender = new SmsSender()).sendTo("SERVICE_CODE_0", "5550100");
            return;
        }
        if(i == 1012)
        {
            GameUtil.smsAction = 1;
            SmsSender smssender1;
            (smssender1 = new SmsSender()).sendTo("SERVICE_CODE_1", "5550100");
            return;
        } else
        {
            // Any other id does nothing beyond what Screen.onKey did.
            return;
        }
    }
}
