/*
 * Holds one map actor's pixel position, health, team and the animation object that draws it, and
 * turns mapped input codes into moves or attacks. initBehavior must run after resourceId is set;
 * it picks one of two animation types from resource data and links it back to this actor.
 * Direction codes 12, 15, 13 and 17 move the actor by moveStep pixels after a collision probe
 * against GameLevel.tileMap. Code 18 starts an attack animation; for GameLevel.hero it also sweeps
 * the map's actor list, damaging enemies in a box in front of the hero. Position setters clamp to
 * the map's pixel bounds.
 */
package unnamed;

import com.lanmera.game.GameCanvas;
import com.lanmera.game.GameLevel;

/**
 * Map actor; positions are pixels, and direction codes follow KeyMapper's action values. towerFlag
 * 1 marks a tower.
 */
public final class Actor {
    /**
     * Pixel coordinates; setPosX and setPosY clamp them to the map, but direct writes to these
     * fields skip that clamp.
     */
    public int posX;
    public int posY;
    /**
     * Lowered by hero attacks; only a value below zero, not zero itself, triggers the scene's
     * unit-dead handling.
     */
    public int health;
    public int maxHealth;
    /**
     * Zero means the actor is still a valid target for the hero's attack sweep.
     */
    public byte deadFlag;
    /**
     * Row and object index into GameResources that initBehavior turns into an animation.
     */
    public byte resourceId;
    public byte attackTimer;
    public byte aiFlag;
    public byte towerFlag;
    /**
     * The hero's attack sweep skips actors whose team equals the hero's.
     */
    public byte team;
    /**
     * Pixels moved per accepted direction input; a blocked step is refused whole, never shortened.
     */
    public byte moveStep;
    /**
     * Null until initBehavior runs; while null, sprite sizes read as 0 and handleKeyInput refuses
     * every input.
     */
    public Animation behavior;

    public Actor() {
        posX = 0;
        posY = 0;
        health = 0;
        maxHealth = 0;
        deadFlag = 0;
        resourceId = 0;
        attackTimer = 0;
        aiFlag = 0;
        towerFlag = 0;
        team = 0;
        moveStep = 5;
        behavior = null;
    }

    /**
     * Entry 0 of the resource's row 1 chooses the type: -1 builds a Monster from FrameData, any
     * other value a SpritePlayer from SpriteData, and the same resource object is cast either way.
     */
    public final void initBehavior() {
        short[] data = GameResources.getShortRow(resourceId, 1);
        if (data[0] == -1) {
            behavior = new Monster((FrameData) GameResources.getObject(resourceId));
        } else {
            behavior = new SpritePlayer((SpriteData) GameResources.getObject(resourceId));
        }
        behavior.setTarget(this, (short) 1);
    }

    private int getSpriteWidth() {
        return (behavior != null) ? behavior.getWidth() : 0;
    }

    public final int getSpriteHeight() {
        return (behavior != null) ? behavior.getHeight() : 0;
    }

    /**
     * The state argument is not used; when an animation exists it is put back on route 0.
     */
    public final void resetState(byte state) {
        if (behavior != null) {
            behavior.setRoute((byte) 0);
        }
    }

    /**
     * Both branches forward to handleKeyInput, and this method returns false whatever that call
     * reports.
     */
    public final boolean handleKey(int keyCode) {
        if (this == GameLevel.hero) {
            handleKeyInput(keyCode);
        } else {
            handleKeyInput(keyCode);
        }
        return false;
    }

    /**
     * Only this actor's own animation is handled: its state byte 4 is set to 1, route 1 is kept,
     * and every other route falls back to 0.
     */
    public final void onAnimationEnd(Animation sprite) {
        if (sprite == behavior) {
            GameUtil.setByteAt(sprite.state, 4, (byte) 1);
            if (behavior.getRoute() == 1) {
                sprite.setRoute((byte) 1);
            } else {
                sprite.setRoute((byte) 0);
            }
        }
    }

    /**
     * Probes a 9-pixel-high strip at the sprite's feet, shifted one step in the given direction,
     * and returns the tile map's result, which callers treat as blocked when positive. Example:
     * posY 100, height 40, step 5, direction 13 gives a strip starting at y 126.
     */
    private int checkMove(int stepSize, int direction) {
        int targetX = posX;
        int targetY = posY + getSpriteHeight() - 9;

        if (direction == 12) {
            targetX -= stepSize;
        } else if (direction == 15) {
            targetX += stepSize;
        } else if (direction == 13) {
            targetY -= stepSize;
        } else if (direction == 17) {
            targetY += stepSize;
        }

        return GameLevel.tileMap.isBlocked(targetX, targetY, getSpriteWidth(), 9);
    }

    /**
     * Returns true when the input is refused outright, either because there is no animation or the
     * current route forbids it, and false otherwise, including when a move is blocked.
     */
    private boolean handleKeyInput(int keyCode) {
        if (behavior == null) {
            return true;
        }

        if (keyCode == 12 || keyCode == 15 || keyCode == 13 || keyCode == 17) { // Left, Right, Up, Down
            // While the route is between 2 and 5 inclusive, direction input is ignored and the
            // actor neither turns nor moves.
            if (behavior.getRoute() >= 2 && behavior.getRoute() <= 5) {
                return true;
            }

            // State byte 7 holds the facing read by getDirection: 1 for left, 0 for right; up and
            // down never change it.
            if (keyCode == 12 && behavior.getDirection() != 1) {
                GameUtil.setByteAt(behavior.state, 7, (byte) 1);
            } else if (keyCode == 15 && behavior.getDirection() != 0) {
                GameUtil.setByteAt(behavior.state, 7, (byte) 0);
            }

            if (behavior.getRoute() == 0) {
                behavior.setRoute((byte) 1);
            }

            byte step = moveStep;
            int blocked = checkMove(step, keyCode);

            // For the hero only, a blocked vertical step is retried as a horizontal step in the
            // facing direction, so the hero slides along an obstacle instead of stopping.
            if (blocked > 0 && this == GameLevel.hero && (keyCode == 13 || keyCode == 17)) {
                if (behavior.getDirection() == 1) {
                    keyCode = 12;
                } else {
                    keyCode = 15;
                }
                blocked = checkMove(step, keyCode);
            }

            if (blocked > 0) {
                return false;
            }

            if (keyCode == 12) {
                setPosX(posX - step);
            } else if (keyCode == 15) {
                setPosX(posX + step);
            } else if (keyCode == 13) {
                setPosY(posY - step);
            } else if (keyCode == 17) {
                setPosY(posY + step);
            }

            return false;
        }

        if (keyCode == 18) { // Attack
            if (behavior.getRoute() == 2 || behavior.getRoute() == 6) {
                return true;
            }

            // Only the hero damages other actors; any other actor's attack input just switches its
            // animation route.
            if (this == GameLevel.hero) {
                for (int i = 0; i < GameLevel.tileMap.actors.size(); i++) {
                    Actor target = (Actor) GameLevel.tileMap.actors.elementAt(i);

                    if (target != GameLevel.hero && target.deadFlag == 0 &&
                            target.team != GameLevel.hero.team) {
                        boolean hit = false;
                        boolean facingRight = GameLevel.hero.behavior.getDirection() == 0;

                        // The hit box is the sprite plus 50 pixels in the facing direction.
                        // Example: hero at x 100 and 20 wide covers x 100 to 170 facing right, or
                        // x 50 to 120 facing left.
                        if (facingRight) {
                            if (GameUtil.rectsOverlap(GameLevel.hero.posX,
                                    GameLevel.hero.posY,
                                    50 + GameLevel.hero.getSpriteWidth(),
                                    GameLevel.hero.getSpriteHeight(),
                                    target.posX, target.posY,
                                    target.getSpriteWidth(),
                                    target.getSpriteHeight())) {
                                hit = true;
                            }
                        } else {
                            if (GameUtil.rectsOverlap(GameLevel.hero.posX - 50,
                                    GameLevel.hero.posY,
                                    50 + GameLevel.hero.getSpriteWidth(),
                                    GameLevel.hero.getSpriteHeight(),
                                    target.posX, target.posY,
                                    target.getSpriteWidth(),
                                    target.getSpriteHeight())) {
                                hit = true;
                            }
                        }

                        if (hit) {
                            // randomInt(5, false) yields 0 to 4, so each hit removes 4 to 8. A
                            // target at 5 health dies from 6 or more; a hit of exactly 5 leaves it
                            // at 0 and alive.
                            target.health -= 4 + GameUtil.randomInt(5, false);
                            if (target.health < 0) {
                                // only a hit to the right marks the target dead here
                                if (facingRight) {
                                    target.deadFlag = 1;
                                }
                                ((GameLevel) GameCanvas.getInstance().currentScene)
                                        .onUnitDead(target);
                            }
                        }
                    }
                }
            }

            // Route 2 is set whether or not anything was hit; while it or route 6 is active,
            // further attack input is refused.
            behavior.setRoute((byte) 2);
        }

        return false;
    }

    /**
     * Clamps to 0 through tileMap.pixelWidth inclusive; for a 320-pixel map, 400 becomes 320 and
     * -3 becomes 0. Without a tile map only the lower bound applies.
     */
    public final void setPosX(int x) {
        if (x < 0) {
            x = 0;
        }

        if (GameLevel.tileMap != null) {
            if (x >= GameLevel.tileMap.pixelWidth) {
                x = GameLevel.tileMap.pixelWidth;
            }
        }

        posX = x;
    }

    /**
     * Same clamping as setPosX, against the map's pixel height.
     */
    public final void setPosY(int y) {
        if (y < 0) {
            y = 0;
        }

        if (GameLevel.tileMap != null) {
            if (y >= GameLevel.tileMap.pixelHeight) {
                y = GameLevel.tileMap.pixelHeight;
            }
        }

        posY = y;
    }
}
