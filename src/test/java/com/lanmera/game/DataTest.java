/*
 * Checks the game's data tables and the behaviours built from them: rows of resources 1 to 6, the
 * two shipped texts, the behaviour class each actor resource gets, and how a wolf's route moves
 * between walking, attacking and standing. The behaviour tests first start a level through
 * Play.level so that units can be made.
 */
package com.lanmera.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

import unnamed.Actor;
import unnamed.GameResources;
import unnamed.Monster;
import unnamed.SpritePlayer;

@RunWith(MIDletRunner.class)
public class DataTest {

    @Test
    public void dataTablesReadAsTheGameUsesThem() {
        for (int id = 1; id <= 6; id++) {
            // Row 1 of each resource begins with -1, except resource 3, whose row begins with 3.
            // Row 2 begins with a facing of 0 or 1.
            assertEquals(id == 3 ? 3 : -1, GameResources.getShortRow(id, 1)[0]);
            short facing = GameResources.getShortRow(id, 2)[0];
            assertTrue(facing == 0 || facing == 1);
        }
        assertTrue(GameResources.getText(0).indexOf("游戏帮助\n") >= 0);
        assertEquals("one text ships", "超出限制", GameResources.getText(1));
    }

    @Test
    public void eachActorResourceBuildsTheBehaviourItsRowNames() {
        Play.level();
        for (int id = 1; id <= 6; id++) {
            Actor actor = Play.unit(id, 1, 100, 200);
            // Resource 3 builds a SpritePlayer and every other resource builds a Monster. Each
            // reports a positive width and height.
            assertEquals(id == 3 ? SpritePlayer.class : Monster.class, actor.behavior.getClass());
            assertTrue(actor.behavior.getWidth() > 0 && actor.behavior.getHeight() > 0);
            GameLevel.tileMap.actors.removeElement(actor);
        }
    }

    @Test
    public void aSummonedWolfWalksAttacksAndKeepsAnimating() {
        Play.level();
        Actor wolf = Play.unit(3, 1, 100, 200);
        // Off the field, the level's own update leaves the wolf alone, so only the calls below
        // change it.
        GameLevel.tileMap.actors.removeElement(wolf);
        // Key 15 gives route 1. Across 30 updates the route stays 1 and drawRange takes exactly
        // two values.
        wolf.handleKey(15);
        assertEquals(1, wolf.behavior.getRoute());
        java.util.Set frames = new java.util.HashSet();
        for (int tick = 0; tick < 30; tick++) {
            wolf.behavior.update();
            frames.add(Play.get(wolf.behavior, "drawRange"));
            assertEquals("walking loops", 1, wolf.behavior.getRoute());
        }
        assertEquals(2, frames.size());
        // Key 18 gives route 2, and within 10 updates the route falls back to 0.
        wolf.handleKey(18);
        assertEquals(2, wolf.behavior.getRoute());
        for (int tick = 0; tick < 10 && wolf.behavior.getRoute() == 2; tick++) {
            wolf.behavior.update();
        }
        assertEquals("the attack ends in standing", 0, wolf.behavior.getRoute());
    }
}
