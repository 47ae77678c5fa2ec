/*
 * Runs one stage of a lane battle. The constructors build or restore a TileMap of Actors: the
 * hero, one tower per team and fighting units. update runs timers, auto-targeting, combat and
 * enemy spawns, and paint draws the map under a status overlay. gamePhase controls the flow: 0
 * waits for a key, update runs only in 1, and onUnitDead sets 2 when a tower falls. saveGame and
 * the no-argument constructor share one byte layout in record store "save", so their field orders
 * must change together. Key presses reach the Navigator's widgets first and fall through to the
 * hero only when none handled them.
 */
package com.lanmera.game;

import java.util.Vector;

import javax.microedition.rms.RecordStore;

import unnamed.Actor;
import unnamed.Drawing;
import unnamed.FontManager;
import unnamed.GameUtil;
import unnamed.GraphicsPainter;
import unnamed.KeyMapper;
import unnamed.Navigator;
import unnamed.Screen;
import unnamed.TileMap;
import unnamed.Widget;

/**
 * Lane battle level. tileMap, hero and tickCount are static, so they carry over to the next
 * GameLevel instance; each constructor sets stage and gamePhase, and coins and timers start fresh.
 */
public final class GameLevel extends GameScene {
	
	public static TileMap tileMap = new TileMap();
	public static Actor hero = null; //英雄

	private static byte stage = 0;	//关卡
	/**
	 * Static counter of combat ticks that update uses to time enemy waves. This class only ever
	 * increments it, so the spawn cadence carries on across stages.
	 */
	private static int tickCount = 0;
	private static byte gamePhase = 0; //游戏状态
	/**
	 * Milliseconds until a dead hero revives. update subtracts frameDelay on each call, and paint
	 * shows the whole seconds left while the value is positive.
	 */
	private int reviveTimer = 0;
	/**
	 * Milliseconds until the next summon is allowed. onPurchase sets it to 3000, and update counts
	 * it down and holds it at 0.
	 */
	private int summonCooldown = 0;
	/**
	 * When true, coins and purchased are not charged, shown, saved or loaded, and the stage-3
	 * purchase prompt is skipped.
	 */
	private boolean trialMode = true;	//试玩
	private int coins = 1000;	//金币
	/**
	 * Holds 0 or 1, and completeGame sets it to 1. While it is 0 outside trial mode, clearing
	 * stage index 3 prompts a purchase.
	 */
	private byte purchased = 0;

	/**
	 * Starts stage level on map 1, appends a new hero and both towers to actors, then registers
	 * with world and starts music. gamePhase 0 keeps update idle until a key is pressed.
	 */
	public GameLevel(byte level) {
		stage = level;
		gamePhase = 0;
		stateCode = 1001;
		sceneId = 1;
		tileMap.loadMap(1);
		createHero();
		createTowers();
		updateWorld(false);
		startMusic();		
	}
	
	/**
	 * Resumes from record "save" when it returns data; otherwise sets up a fresh layout on map 1.
	 * In both cases gamePhase 0 waits for a key.
	 */
	public GameLevel() {
		stage = 0;
		gamePhase = 0;
		updateWorld(false);
                stateCode = 1001;
                sceneId = 1;
		tileMap.loadMap(1);
		startMusic();
                //读取存档
		byte[] data = Screen.readRecord("save");
		boolean ok = false;
		if (data != null) {
                    int pos = 0;
                    // Read order mirrors saveGame. Coins and purchased come first, but only
                    // outside trial mode. Then mapId, stage and the unit count follow as 4-byte
                    // ints. Each unit then takes 23 bytes: health, maxHealth, posX and posY as
                    // ints, plus seven state bytes. In trial mode, three units take 12 + 3 × 23 =
                    // 81 bytes.
                    if (!trialMode) {
                        coins = GameUtil.readInt(data, pos);
                        pos += 4;
                        purchased = data[pos];
                        pos += 1;
                    }
                    tileMap.mapId = GameUtil.readInt(data, pos);
                    pos += 4;
                    // Clears actors so only the stored units remain after the loop.
                    tileMap.actors.removeAllElements();
                    // saveGame stores stage as an int, so it is narrowed back to a byte here.
                    stage = (byte) GameUtil.readInt(data, pos);
                    pos += 4;
                    int count = GameUtil.readInt(data, pos);
                    pos += 4;
                    for (int i = 0; i < count; i++) {
                        Actor s = new Actor();
                        s.health = GameUtil.readInt(data, pos);
                        pos += 4;
                        s.maxHealth = GameUtil.readInt(data, pos);
                        pos += 4;
                        s.posX = GameUtil.readInt(data, pos);
                        pos += 4;
                        s.posY = GameUtil.readInt(data, pos);
                        pos += 4;
                        // 存档中每个单位的状态为7个字节
                        byte[] bytes = new byte[7];
                        System.arraycopy(data, pos, bytes, 0, 7);
                        pos += 7;
                        s.deadFlag = bytes[0];
                        s.aiFlag = bytes[1];
                        s.resourceId = bytes[2];
                        s.attackTimer = bytes[3];
                        s.towerFlag = bytes[4];
                        s.team = bytes[5];
                        s.moveStep = bytes[6];
                        s.initBehavior();
                        // The first stored unit becomes the hero, so saving relies on the hero
                        // being element 0 of actors. A hero saved dead starts its revive
                        // countdown again.
                        if (i == 0) {
                            hero = s;
                            tileMap.hero = hero;
                            if (s.deadFlag == 1) {
                                reviveTimer = 10000;
                            }
                        }
                        tileMap.actors.addElement(s);
                    }
                    ok = true;
		}

		// Fresh layout: clearing after createHero and re-adding the hero keeps it at element 0,
		// ahead of the two towers and the five resourceId-2 units.
		if (!ok) {
                    createHero();
                    tileMap.actors.removeAllElements();
                    tileMap.actors.addElement(hero);
                    createTowers();
                    Actor s = new Actor();
                    s.resourceId = 2;
                    s.initBehavior();
                    // maxHealth serves as both maximum and starting health.
                    s.maxHealth = 10 + GameUtil.randomInt(20, false);
                    s.health = s.maxHealth;
                    s.setPosX(100);
                    s.setPosY(240);
                    tileMap.actors.addElement(s);
                    for (int i = 0; i < 4; i++) {
                        Actor s2 = new Actor();
                        s2.resourceId = 2;
                        s2.initBehavior();
                        if (i == 3) {
                            // The last of the four gets health that grows with mapId, e.g. 230 on
                            // map 3, while the others get 10 plus randomInt(20, false).
                            s2.maxHealth = 200 + 10 * tileMap.mapId;
                        } else {
                            s2.maxHealth = 10 + GameUtil.randomInt(20, false);
                        }
                        s2.health = s2.maxHealth;
                        s2.setPosX(100 + GameUtil.randomInt(500, false));
                        s2.setPosY(240 + GameUtil.randomInt(100, false));
                        tileMap.actors.addElement(s2);
                    }
		}
	}

	/**
	 * Does nothing while GameUtil.soundMuted is set, so both the constructors and onResume respect
	 * the mute choice made on the splash screen.
	 */
	private static void startMusic() {
            if (GameUtil.soundMuted) {
                return;
            }
            GameUtil.playSound(1, -1);
	}

	/**
	 * Stops the track that startMusic plays; onResume restarts it through startMusic.
	 */
	public final void onStart() {
            GameUtil.stopSound(1);
	}

	public final void onResume() {
            startMusic();
	}

	/**
	 * Also resets the revive countdown and appends the hero; callers clear actors first when the
	 * hero must lead the list.
	 */
	private void createHero() {
            hero = new Actor();
            hero.resourceId = 1;
            hero.initBehavior();
            hero.team = 1;
            hero.setPosX(30);
            hero.setPosY(120);
            hero.maxHealth = 100;
            hero.health = hero.maxHealth;
            tileMap.hero = hero;
            reviveTimer = 0;
            tileMap.actors.addElement(hero);
	}

	/**
	 * towerFlag 1 marks a tower. onUnitDead ends the stage when one falls, and update targets
	 * towers only when no mobile enemy is left. The y position depends on whether screenHeight
	 * exceeds 180.
	 */
	private static void createTowers() {
            {
                Actor tu;
                tu = new Actor();
                tu.resourceId = 6;
                tu.initBehavior();
                tu.towerFlag = 1;
                tu.team = 1;
                tu.setPosX(0);
                if (GameCanvas.screenHeight > 180) {
                    tu.setPosY(160);
                } else {
                    tu.setPosY(200);
                }
                tu.maxHealth = 100;
                tu.health = tu.maxHealth;
                tileMap.actors.addElement(tu);
            }
            {
                Actor td;
                td = new Actor();
                td.resourceId = 5;
                td.towerFlag = 1;
                td.team = 2;
                td.initBehavior();
                td.setPosX(tileMap.pixelWidth);
                if (GameCanvas.screenHeight > 180) {
                    td.setPosY(120);
                } else {
                    td.setPosY(150);
                }
                td.maxHealth = 100;
                td.health = td.maxHealth;
                tileMap.actors.addElement(td);
            }
	}

	/**
	 * Adds one unit with 100 health to actors. An enemy is team 2, placed 20 px in from the right
	 * edge of the map. An ally is team 1 with resourceId 3, placed at x 20 with moveStep 3 and
	 * route 0.
	 */
	private static void spawnWave(boolean enemy) {
            Actor s = new Actor();
            if (enemy) {
                s.team = (byte) 2;
                // The random draw chooses the enemy kind: resourceId 2 with moveStep 1, or
                // resourceId 4 with moveStep 2.
                if (GameUtil.randomInt(10, false) < 5) {
                    s.resourceId = 2;
                    s.moveStep = (byte) 1;
                } else {
                    s.resourceId = 4;
                    s.moveStep = (byte) 2;
                }
            } else {
                s.team = (byte) 1;
                s.resourceId = 3;
            }
            s.initBehavior();
            if (enemy) {
                s.setPosX(tileMap.pixelWidth - 20);
            } else {
                s.setPosX(20);
                s.moveStep = 3;
                s.behavior.setRoute((byte) 0);
            }
            // Taller screens get a small random offset from y 120; at 180 px or less, every spawn
            // sits at y 120.
            if (GameCanvas.screenHeight > 180) {
                s.setPosY(120 + GameUtil.randomInt(5, true));
            } else {
                s.setPosY(120);
            }
            s.maxHealth = 100;
            s.health = s.maxHealth;
            tileMap.actors.addElement(s);
	}

        /**
         * 添加的金币
         */
	public final void addCoins() {
            // Adds 1000 coins in any mode and confirms with a one-button dialog whose code is 0.
            coins += 1000;
            world.showChoice("恭喜", "金币增加1000", new String[] {"确定"}, new short[] {0});
	}

	public final void onPurchase(int key) {
            // key is the digit index from onKeyPressed, and only 1 summons, only at zero cooldown.
            // Outside trial mode a summon costs 200 coins. With 150 coins a dialog offers code
            // 1012, and neither coins nor cooldown change. A successful summon spawns one ally and
            // blocks summoning for 3000 ms.
            if (key == 1 && summonCooldown == 0) {
                if (!trialMode) {
                    if (coins < 200) {
                        world.showChoice("提示", "你的金币不足.购买1000金币,需要200点,折合人民币2元,是否确认购买?",new String[] {"确定", "返回"}, new short[] {1012, 0});
                        return;
                    }
                    coins -= 200;
                }
                spawnWave(false);
                summonCooldown = 3000;
            }
	}

	public final void saveGame() {
		// Writes coins and purchased (outside trial mode), then mapId, stage, the unit count and
		// each unit's four ints and seven state bytes, in the order the no-argument constructor
		// reads them. The hero must be element 0 of actors for the restore to find it.
		Vector v = new Vector();
		if (!trialMode) {
			v.addElement(GameUtil.intToBytes(this.coins));
			v.addElement(new byte[] { this.purchased });
		}
		v.addElement(GameUtil.intToBytes(tileMap.mapId));
		v.addElement(GameUtil.intToBytes(stage));
		v.addElement(GameUtil.intToBytes(tileMap.actors.size()));
		for (int i = 0; i < tileMap.actors.size(); i++) {
			Actor s = (Actor) tileMap.actors.elementAt(i);
			v.addElement(GameUtil.intToBytes(s.health));
			v.addElement(GameUtil.intToBytes(s.maxHealth));
			v.addElement(GameUtil.intToBytes(s.posX));
			v.addElement(GameUtil.intToBytes(s.posY));
			v.addElement(new byte[] { s.deadFlag, s.aiFlag, s.resourceId,
					s.attackTimer, s.towerFlag, s.team, s.moveStep });
		}
		// Joins the pieces in order into one array, whose length is the record size written below.
		byte[] out = new byte[0];
		for (int i = 0; i < v.size(); i++) {
			out = GameUtil.concatBytes(out, (byte[]) v.elementAt(i));
		}
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore("save", true);
			// The first save adds record 1 to an empty store, and later saves overwrite record 1
			// in place. Open and write errors are swallowed, and the finally block closes any
			// store that was opened.
			if (rs.getNumRecords() == 0) {
				rs.addRecord(out, 0, out.length);
			} else {
				rs.setRecord(1, out, 0, out.length);
			}
		} catch (Exception _ex) {
		} finally {
			try {
				if (rs != null)
					rs.closeRecordStore();
			} catch (Exception _ex) {
			}
		}
	}

	public final void paint(GraphicsPainter g) {
		// Draws in layers: the map, the revive overlay, the stage label, the start banner in phase
		// 0, coins outside trial mode and the summon hint. world comes last so its dialogs cover
		// everything else.
		tileMap.render(g);
		if (reviveTimer > 0) {
			// While the hero is dead, the map is cleared and the countdown is shown in whole
			// seconds, e.g. 9500 ms reads 9.
			Drawing.clearScreen(g);
			Drawing.drawTextWithOutline(g, "英雄复活时间:" + (this.reviveTimer / 1000), 2,
					2 + GameUtil.fontHeight, 0xffffff,
					1);
		}
		Drawing.clipRectToScreen(g, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		// stage counts from 0, so stage 0 is labelled as the first stage.
		Drawing.drawTextWithOutline(g, "第" + (stage + 1) + "关", 2, 2, 0xff0000,
				2);
		if (gamePhase == 0) {
			// Centres a bar fontHeight + 4 tall: on a 320 px screen with a 16 px font, h is 150
			// and the bar spans 150 to 170 around the middle at 160.
			int h = GameCanvas.screenHeight / 2 - GameUtil.fontHeight / 2 - 2;
			Drawing.fillFrame(g,
					0,
					h,
					GameCanvas.screenWidth, GameUtil.fontHeight + 4, 0);
			String txt = "任意键开始";
                        Drawing.drawColoredText(g, txt, (GameCanvas.screenWidth - FontManager.getStringWidth(txt)) / 2, h + 2, 0xffffff);
		}
		if (!trialMode) {
			String cash = "当前金币:" + coins;
			Drawing.drawTextWithOutline(g, cash,
                                        GameCanvas.screenWidth - 2 - FontManager.getStringWidth(cash), GameCanvas.screenHeight - 2 * GameUtil.fontHeight, 0xff0000, 1);
		}
		String summonText = "按1召唤狼";
		// The cooldown shows in whole seconds, so 2999 ms reads 2.
		if (summonCooldown > 0) {
			summonText = "招狼等待:"
					+ (summonCooldown /1000);
		}
		// The summon hint is hidden while world has any widget open.
		if (world.isEmpty()) {
			Drawing.drawTextWithOutline(g, summonText, GameCanvas.screenWidth - 2 - FontManager.getStringWidth(summonText),
                                GameCanvas.screenHeight - GameUtil.fontHeight, 0xff0000,
					1);
		}
		world.render(g);
	}

	protected final void onKeyPressed(int key) {
            // 先交给界面和对话框处理按键
            Navigator nav = world;
            boolean handled;
            // Blockers swallow every key. A top overlay whose accepts returns false also counts
            // as having consumed it.
            if (nav.history != null && nav.history.size() > 0) {
                handled = true;
            } else if (nav.overlays.size() > 0 && !((Widget) nav.overlays.elementAt(nav.overlays.size() - 1)).accepts(KeyMapper.mapKeyToAction(key), key)) {
                handled = true;
            } else {
                // softKeyIndex returns -1 for a key that is not a soft key.
                byte index = KeyMapper.softKeyIndex(key);
                if (index != -1) {
                    if (nav.screen == null) {
                        nav.screen = new Screen(nav);
                    }
                    // With a sprite widget open, the soft key goes to it and stops here. With
                    // none, it is dispatched without a target and still falls through.
                    if (!nav.sprites.isEmpty()) {
                        nav.screen.dispatch(nav.renderer.getKey(index), index == 0, (Widget) nav.sprites.elementAt(nav.sprites.size() - 1));
                        handled = true;
                    } else {
                        nav.screen.dispatch(nav.renderer.getKey(index), index == 0, null);
                        handled = false;
                    }
                } else if (nav.sprites.size() > 0) {
                    handled = ((Widget) nav.sprites.elementAt(nav.sprites.size() - 1)).accepts(KeyMapper.mapKeyToAction(key), key);
                } else {
                    // Digits are offered to onPurchase but left unhandled, so the same press can
                    // also start the stage or move the hero.
                    byte number = KeyMapper.digitIndex(key);
                    if (number >= 0) {
                        nav.game.onPurchase(number);
                    }
                    handled = false;
                }
            }
            if (handled) {
                return;
            }
            // Only phase 0 is intercepted: the first unhandled key starts combat without moving
            // the hero.
            if (gamePhase == 0) {
                gamePhase = 1;
                return;
            }
            // A dead hero ignores input until update revives it.
            if (hero.deadFlag == 1) {
                return;
            }
            byte action = KeyMapper.mapKeyToAction(key);
            // Actions 13 and 17 move the hero vertically; onKeyReleased returns it from state 1 to 0.
            hero.handleKey(action);
	}

	protected final void onKeyReleased(int key) {
            // Acts only while world has nothing open and the hero has a behavior. Releasing action
            // 12, 15, 13 or 17 drops a hero on route 1 back to route 0. 12 and 15 are the actions
            // update uses to step units toward smaller and larger x.
            if (!world.isEmpty()) {
                return;
            }
            if (hero.behavior == null) {
                return;
            }
            byte action = KeyMapper.mapKeyToAction(key);
            if (action == -1) {
                return;
            }
            if (action == 12 || action == 15 || action == 13 || action == 17) {
                if (hero.behavior.getRoute() == 1) {
                    hero.behavior.setRoute((byte) 0);
                }
            }
	}

	public final void completeGame() {
		// Sets purchased before advancing, so the stage-3 purchase offer in onUnitDead is not
		// shown again.
		purchased = 1;
		nextStage();
                world.showChoice("恭喜", "游戏成功激活!", new String[]{"确定"}, new short[] {0});
	}

	public final void nextStage() {
		// Starts the next stage at once in phase 1, with no key wait, and adds 1000 coins. actors
		// is cleared before createHero so the new hero leads the list, and any pending revive is
		// dropped. tickCount and summonCooldown carry over.
		gamePhase = 1;
		stage++;
		coins += 1000;
		tileMap.actors.removeAllElements();
		createHero();
		createTowers();
	}

	/**
	 * The hero stays in actors, marked dead, and update revives it after 10000 ms; any other unit
	 * is removed at once.
	 */
	public final void onUnitDead(Actor s) {
            s.deadFlag = 1;
            if (hero == s) {
                reviveTimer = 10000;
                return;
            }
            tileMap.actors.removeElement(s);
            // Losing the team-1 tower ends the run, and phase 2 stops update.
            if (s.team == 1 && s.towerFlag == 1) {
                gamePhase = 2;
                world.showChoice("对不起", "你失败了", new String[] { "退出" }, new short[] { 1004 });
                return;
            }
            if (s.team == 2 && s.towerFlag == 1) {
                // stage is zero-based, so clearing stage index 10, labelled as the eleventh,
                // finishes the game.
                if (stage >= 10) {
                    gamePhase = 2;
                    world.showChoice("恭喜", "游戏通关啦", new String[] { "退出" },new short[] { 1004 });
                    return;
                }
                gamePhase = 2;
                // Outside trial mode, a player with purchased 0 who clears stage index 3 gets a
                // purchase offer (code 1011) instead of the next-stage dialog (code 1010).
                if (!trialMode && stage == 3 && purchased == 0) {
                    world.showChoice("恭喜","过关了,试玩结束,开通全部关卡,只需400点折合人民币4元,是否确认购买?", new String[] { "确定","退出" },new short[] { 1011, 1004 });
                } else {
                    world.showChoice("恭喜", "过关了", new String[] { "下一关" },new short[] { 1010 });
                }
            }
	}

	public final void update() {
            int i = 0;
            // Runs only in phase 1. The revive and summon timers count down even while world shows
            // a dialog, but targeting, behavior updates and spawning wait until world is empty.
            if (gamePhase != 1) {
                return;
            }
            if (reviveTimer > 0) {
                reviveTimer -= GameCanvas.frameDelay;
                // On revive the hero gets full health, state 0 and x 10. reviveTimer may end below
                // 0, which the > 0 checks treat as idle.
                if (reviveTimer <= 0) {
                    hero.deadFlag = 0;
                    hero.health = hero.maxHealth;
                    hero.resetState((byte) 0);
                    hero.setPosX(10);
                }
            }
            if (summonCooldown > 0) {
                summonCooldown -= GameCanvas.frameDelay;
                // Held at 0 because onPurchase only summons at exactly 0; e.g. with a frameDelay
                // of 40, 3000 ms clears after 75 updates.
                if (summonCooldown < 0) {
                    summonCooldown = 0;
                }
            }
            if (!world.isEmpty()) {
                return;
            }
            //自动攻击
            for (i = 0; i < tileMap.actors.size(); i++) {
                Actor term = (Actor) tileMap.actors.elementAt(i);
                // Towers, the hero and dead units pick no target here, but they still get
                // behavior.update below.
                if (term.towerFlag == 0 && term != hero && term.deadFlag == 0) {
                    // Picks the nearest live mobile enemy by horizontal distance only, starting
                    // from a 100000 sentinel. The strict < keeps the first of equally distant
                    // units.
                    int dist = 100000;
                    Actor target = null;
                    int j;
                    for (j = 0; j < tileMap.actors.size(); j++) {
                        Actor u = (Actor) tileMap.actors.elementAt(j);
                        if (u.team != term.team && u.towerFlag == 0 && u.deadFlag == 0 && GameUtil.absValue(u.posX - term.posX) < dist) {
                            dist = GameUtil.absValue(u.posX - term.posX);
                            target = u;
                        }
                    }
                    if (target == null) {
                        // Towers are targeted only when no mobile enemy is alive, taking the first
                        // live enemy tower in list order.
                        for (j = 0; j < tileMap.actors.size(); j++) {
                            Actor u = (Actor) tileMap.actors.elementAt(j);
                            if (u.team != term.team && u.towerFlag == 1 && u.deadFlag == 0) {
                                target = u;
                                System.out.println("锁定城墙");
                                break;
                            }
                        }
                    }
                    if (target != null) {
                        // Within 40 px the unit sets its facing through byte 7 of its behavior's
                        // state (an offset of exactly 20 leaves it unchanged), and attackTimer
                        // counts ticks: from 0 it reaches 31 after 31 ticks and the 32nd hits for
                        // 10. Farther away it steps with action 12 when the target has a smaller
                        // x, 15 otherwise.
                        if (GameUtil.absValue(target.posX - term.posX) < 40) {
                            if (target.posX - term.posX < 20) {
                                GameUtil.setByteAt(term.behavior.state, 7, (byte) 1);
                            } else if (target.posX - term.posX > 20) {
                                GameUtil.setByteAt(term.behavior.state, 7, (byte) 0);
                            }
                            if (term.attackTimer > 30) {
                                term.attackTimer = (byte) 0;
                                term.handleKey(18);
                                target.health -= 10;
                                if (target.health <= 0) {
                                    onUnitDead(target);
                                    // Removing a unit listed before this one moves this one down.
                                    i = tileMap.actors.indexOf(term);
                                }
                            } else {
                                term.attackTimer = (byte) (term.attackTimer + 1);
                            }
                        } else if (target.posX - term.posX < 0) {
                            term.handleKey(12);
                        } else {
                            term.handleKey(15);
                        }
                    } else {
                        // With nothing to attack, the unit is reset to state 0.
                        term.resetState((byte) 0);
                    }
                }
                if (term.behavior != null) {
                    term.behavior.update();
                }
            }
            // With tickCount starting at 0, waves spawn on ticks 1, 201, 401 and so on.
            if (tickCount % 200 == 1) {
                spawnWave(true);
            }
            tickCount++;
	}
}
