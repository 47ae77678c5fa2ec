/*
 * Drives a running battle through the emulated canvas and checks its rules: the field a new game
 * starts with, the hero's steps and attacks, wolf summoning and its cooldown, units arriving,
 * fighting and dying, the hero reviving, and a stage won or lost when a tower falls. Every test
 * reads the shared static GameLevel.tileMap.actors and GameLevel.hero, and some set private fields
 * by name through Play.set to shorten waits. Timed checks use waitUntil, which gives the game up
 * to six seconds.
 */
package com.lanmera.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;

import unnamed.Actor;
import unnamed.ChoiceGrid;

@RunWith(MIDletRunner.class)
public class BattleTest {

    /**
     * Returns the vector held in GameLevel.tileMap.actors itself, so sizes and elements read
     * through it follow the game while it runs.
     */
    private static Vector field() {
        return GameLevel.tileMap.actors;
    }

    /**
     * Counts units whose resourceId matches. Here 3 is counted as wolves and 2 plus 4 as arriving
     * enemies.
     */
    private static int count(int resourceId) {
        int n = 0;
        for (int i = 0; i < field().size(); i++) {
            if (((Actor) field().elementAt(i)).resourceId == resourceId) {
                n++;
            }
        }
        return n;
    }

    /**
     * Gives up after 6000 ms and returns whether the condition held. Callers that ignore the
     * result carry on either way.
     */
    private static boolean waitUntil(Play.Condition condition) {
        return Play.waitUntil(condition, 6000);
    }

    /**
     * Waits while the hero's route is 2, the route a behaviour takes on attacking in DataTest, so
     * the select tap comes when a new attack can begin.
     */
    private static void attackWhenReady() {
        waitUntil(new Play.Condition() {
            public boolean holds() {
                return GameLevel.hero.behavior.getRoute() != 2;
            }
        });
        Play.tap(Play.SELECT);
    }

    /**
     * The cast fails unless a ChoiceGrid is the top widget.
     */
    private static String[] choices() {
        return (String[]) ((ChoiceGrid) Play.top()).labels;
    }

    /** Job 3. */
    @Test
    public void newGameShowsStageOneWithTheHeroAndTwoTowersUntilAKey() {
        // Emptying the field first means the size check below counts only what the new game adds.
        GameLevel.tileMap.actors.removeAllElements();
        Play.show(new MainMenu());
        Play.tap(Play.SELECT);
        assertTrue(Play.canvas().currentScene instanceof GameLevel);
        // A new game is stage 0, phase 0, with three units: the hero first, then a tower at x 0
        // and a tower at the map's right edge.
        assertEquals(0, Play.stage());
        assertEquals(0, Play.gamePhase());
        assertEquals(3, field().size());
        assertSame(GameLevel.hero, field().elementAt(0));
        assertEquals(0, ((Actor) field().elementAt(1)).posX);
        assertEquals(GameLevel.tileMap.pixelWidth, ((Actor) field().elementAt(2)).posX);
        // Phase 0 waits for a key. The first key moves to phase 1 and leaves the hero at x 30.
        Play.tap(Play.RIGHT);
        assertEquals(1, Play.gamePhase());
        assertEquals("the first key only starts", 30, GameLevel.hero.posX);
    }

    /** Job 4. */
    @Test
    public void theHeroMovesByItsStepAndAttacksWhatIsInReach() {
        // Each tap is one 5 px step: 30 to 35 and back to 30 across, 120 to 125 and back to 120
        // down and up.
        Play.battle();
        Actor hero = GameLevel.hero;
        Play.tap(Play.RIGHT);
        assertEquals(35, hero.posX);
        Play.tap(Play.LEFT);
        assertEquals(30, hero.posX);
        Play.tap(Play.DOWN);
        assertEquals(125, hero.posY);
        Play.tap(Play.UP);
        assertEquals(120, hero.posY);
        // Holding right for 600 ms gives at least two steps, from 30 to 40 or further.
        Play.press(Play.RIGHT);
        Play.sleep(600);
        Play.release(Play.RIGHT);
        assertTrue("a held direction repeats", hero.posX >= 40);
        // At y 60 the way up is blocked, so up moves the hero 5 px along its facing instead. After
        // the held right key it faces right.
        hero.setPosY(60);
        int x = hero.posX;
        Play.tap(Play.UP);
        assertEquals("blocked above, it steps the way it faces", 60, hero.posY);
        assertEquals(x + 5, hero.posX);
        hero.setPosY(120);

        // The enemy is placed 40 px to the hero's right, within reach. After one attack the check
        // allows 92 to 96 health left.
        Actor enemy = Play.unit(2, 2, hero.posX + 40, 120);
        attackWhenReady();
        assertTrue(enemy.health >= 92 && enemy.health <= 96);
        // At 1 health, the '5' key, pressed once the attack route has ended, kills the enemy, and
        // the dead unit leaves the field.
        enemy.health = 1;
        waitUntil(new Play.Condition() {
            public boolean holds() {
                return GameLevel.hero.behavior.getRoute() != 2;
            }
        });
        Play.tap('5');
        assertFalse(field().contains(enemy));
    }

    /** Job 5. */
    @Test
    public void keyOneSummonsAWolfThenWaits() {
        // Key '1' adds one wolf on team 1 between x 20 and 39, and sets summonCooldown above 2500.
        GameLevel level = Play.battle();
        Play.tap('1');
        assertEquals(1, count(3));
        Actor wolf = (Actor) field().lastElement();
        assertEquals(1, wolf.team);
        assertTrue(wolf.posX >= 20 && wolf.posX < 40);
        assertTrue(((Integer) Play.get(level, "summonCooldown")).intValue() > 2500);
        // A second tap during the cooldown adds nothing. Once summonCooldown counts down to 0, the
        // next tap makes two wolves.
        Play.tap('1');
        assertEquals("招狼等待", 1, count(3));
        assertTrue(waitUntil(new Play.Condition() {
            public boolean holds() {
                return ((Integer) Play.get(Play.canvas().currentScene, "summonCooldown")).intValue() == 0;
            }
        }));
        Play.tap('1');
        assertEquals(2, count(3));
    }

    /** Job 6. */
    @Test
    public void unitsArriveFightAndDieAndTheHeroRevives() {
        final GameLevel level = Play.battle();
        // With tickCount set to 1, one enemy of resource 2 or 4 is expected within the wait.
        Play.set(GameLevel.class, "tickCount", Integer.valueOf(1));
        assertTrue("an enemy arrives from the right", waitUntil(new Play.Condition() {
            public boolean holds() {
                return count(2) + count(4) == 1;
            }
        }));
        final Actor soldier = (Actor) field().lastElement();
        assertEquals(2, soldier.team);
        // It enters on team 2 within 40 px of the right edge and then walks left past 25 px from
        // that edge.
        assertTrue(soldier.posX > GameLevel.tileMap.pixelWidth - 40);
        assertTrue("it walks to its nearest enemy", waitUntil(new Play.Condition() {
            public boolean holds() {
                return soldier.posX < GameLevel.tileMap.pixelWidth - 25;
            }
        }));

        final Actor hero = GameLevel.hero;
        // The hero at x 450 stays out of this fight. The wolf at 200 and the enemy at 225 stand 25
        // px apart.
        hero.setPosX(450);
        final Actor wolf = Play.unit(3, 1, 200, 120);
        final Actor enemy = Play.unit(2, 2, 225, 120);
        // A wolf health of exactly 90 marks the first hit it takes. By then the enemy, hit back,
        // must be between 80 and 90.
        assertTrue("one hit of 10 every 32 ticks", waitUntil(new Play.Condition() {
            public boolean holds() {
                return wolf.health == 90;
            }
        }));
        assertTrue(enemy.health >= 80 && enemy.health <= 90);
        // A wolf left at 10 health dies on the next hit and is taken off the field.
        wolf.health = 10;
        assertTrue("the dead vanish", waitUntil(new Play.Condition() {
            public boolean holds() {
                return !field().contains(wolf);
            }
        }));
        // The hero, put 20 px from the enemy with 10 health, dies. deadFlag becomes 1, the hero
        // stays on the field, and reviveTimer starts above 9000.
        hero.setPosX(enemy.posX + 20);
        hero.health = 10;
        assertTrue(waitUntil(new Play.Condition() {
            public boolean holds() {
                return hero.deadFlag == 1;
            }
        }));
        assertTrue(field().contains(hero));
        assertTrue(((Integer) Play.get(level, "reviveTimer")).intValue() > 9000);
        // Cutting reviveTimer to 200 brings the revive within the wait. The hero returns with 100
        // health at x 10.
        Play.set(level, "reviveTimer", Integer.valueOf(200));
        assertTrue(waitUntil(new Play.Condition() {
            public boolean holds() {
                return hero.deadFlag == 0;
            }
        }));
        assertEquals(100, hero.health);
        assertEquals(10, hero.posX);
    }

    /** Job 6: a unit that kills one listed before it leaves the next unit its turn. */
    @Test
    public void aKillLeavesTheNextUnitInTheListItsTurn() {
        GameLevel level = Play.battle();
        // Pausing the canvas and sleeping 300 ms keeps the game's own ticks out, so the single
        // level.update below is the tick the checks see.
        Play.set(GameCanvas.class, "paused", Boolean.TRUE);
        Play.sleep(300);
        GameLevel.hero.setPosX(400);
        // List order is enemy, wolf, next. The wolf at attackTimer 31 strikes on this update and
        // kills the 10-health enemy listed before it. next's attackTimer reading 1 shows that next
        // still got its turn.
        Actor enemy = Play.unit(2, 2, 225, 120);
        Actor wolf = Play.unit(3, 1, 200, 120);
        Actor next = Play.unit(2, 2, 420, 120);
        enemy.health = 10;
        wolf.attackTimer = 31;
        level.update();
        Play.set(GameCanvas.class, "paused", Boolean.FALSE);
        assertFalse(field().contains(enemy));
        assertEquals(1, next.attackTimer);
    }

    /**
     * Puts the hero 40 px left of the enemy tower, the third unit, at the tower's height, and
     * leaves the tower 1 health so that one attack fells it.
     */
    private static Actor enemyTowerInReach() {
        Actor tower = (Actor) field().elementAt(2);
        GameLevel.hero.setPosX(tower.posX - 40);
        GameLevel.hero.setPosY(tower.posY);
        tower.health = 1;
        return tower;
    }

    /** Job 7, won. */
    @Test
    public void theEnemyTowerFallingWinsTheStage() {
        Play.battle();
        Actor tower = enemyTowerInReach();
        attackWhenReady();
        // A win sets phase 2 and shows a ChoiceGrid titled 恭喜 whose first choice is 下一关. Select
        // then gives stage 1, phase 1, a fresh three-unit field with the enemy tower back at 100,
        // and nothing on top.
        assertFalse(field().contains(tower));
        assertEquals(2, Play.gamePhase());
        assertEquals("恭喜", ((ChoiceGrid) Play.top()).label);
        assertEquals("下一关", choices()[0]);
        Play.tap(Play.SELECT);
        assertEquals(1, Play.stage());
        assertEquals(1, Play.gamePhase());
        assertEquals(3, field().size());
        assertEquals(100, ((Actor) field().elementAt(2)).health);
        assertTrue(Play.topIs(null));

        // With stage forced to 10, winning offers 退出 as the first choice and shows the [游戏通关啦]
        // text, not another stage.
        Play.set(GameLevel.class, "stage", Byte.valueOf((byte) 10));
        enemyTowerInReach();
        attackWhenReady();
        assertEquals("退出", choices()[0]);
        assertEquals("[游戏通关啦]", Play.get(((ChoiceGrid) Play.top()).frame, "lines").toString());
    }

    /** Job 7, lost; then a new game begins afresh. */
    @Test
    public void thePlayersTowerFallingLosesAndANewGameBeginsAgain() {
        Play.battle();
        // deadFlag 1 keeps the hero out of the fight, so the enemy placed at x 20, next to the
        // player's tower (the second unit), wears down the tower's 5 health.
        GameLevel.hero.deadFlag = 1;
        final Actor tower = (Actor) field().elementAt(1);
        tower.health = 5;
        Play.unit(2, 2, 20, tower.posY);
        assertTrue(waitUntil(new Play.Condition() {
            public boolean holds() {
                return !field().contains(tower);
            }
        }));
        // A loss shows a ChoiceGrid titled 对不起 with 退出 first. Select returns to MainMenu, clears
        // GameLevel.hero and empties the field.
        assertTrue(Play.topIs(ChoiceGrid.class));
        assertEquals("对不起", ((ChoiceGrid) Play.top()).label);
        assertEquals("退出", choices()[0]);
        Play.tap(Play.SELECT);
        assertTrue(Play.canvas().currentScene instanceof MainMenu);
        assertNull(GameLevel.hero);
        assertEquals(0, field().size());

        // Select on the main menu then starts afresh at stage 0, phase 0.
        Play.tap(Play.SELECT);
        assertTrue(Play.canvas().currentScene instanceof GameLevel);
        assertEquals(0, Play.gamePhase());
        assertEquals(0, Play.stage());
    }
}
