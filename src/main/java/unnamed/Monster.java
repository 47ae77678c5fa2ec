/*
 * Plays a frame animation described by a FrameData template, where each route is a row of (group,
 * duration) pairs. update advances a per-step tick in state[8], a running tick in state[9] and the
 * step index in state[10]. When the route runs out, update counts down timers[0], calls arrive
 * when the count reaches zero, and tells the owning Actor. drawAt looks up the current step's
 * group and draws each of its pieces through drawPiece, choosing a transform table by direction.
 * setTarget decides whether arrive reports to an actor or a scene.
 */
package unnamed;

import com.lanmera.game.GameScene;

public final class Monster extends Animation {
    private FrameData template = null;

    public Monster(FrameData frameData) {
        this.template = frameData;
    }

    /**
     * Only an Actor or GameScene target is stored; any other object leaves both fields as they
     * were. In every case the loop count becomes 1, so arrive runs after the first completed
     * route.
     */
    public final void setTarget(Object obj, short s) {
        if (obj instanceof Actor) {
            this.actor = (Actor) obj;
        } else if (obj instanceof GameScene) {
            this.scene = (GameScene) obj;
        }
        GameUtil.setShortAt(this.timers, 0, (short) 1);
    }

    public final void setRoute(byte route) {
        GameUtil.setByteAt(this.state, 11, route);
        // Clearing the step tick, running tick and step index makes the new route start at its
        // first pair.
        GameUtil.setByteAt(this.state, 8, (byte) 0);
        GameUtil.setByteAt(this.state, 9, (byte) 0);
        GameUtil.setByteAt(this.state, 10, (byte) 0);
    }

    /**
     * The sprite is hidden unless its actor still uses it as behavior. In that case it stays
     * visible and restarts on route 1 if already on route 1, otherwise on route 0. An actor takes
     * precedence over a scene.
     */
    public final void arrive() {
        GameUtil.setByteAt(this.state, 4, (byte) 0);
        if (this.actor != null) {
            if (this == this.actor.behavior) {
                GameUtil.setByteAt(this.state, 4, (byte) 1);
                // Since this object is the actor's behavior here, this reads its own current
                // route.
                if (this.actor.behavior.getRoute() == (byte) 1) {
                    setRoute((byte) 1);
                } else {
                    setRoute((byte) 0);
                }
            }
        } else if (this.scene != null) {
            // A scene is notified only when no actor is set.
            this.scene.onSpriteDone(this);
        }
    }

    public final short getWidth() {
        // Returns firstFrame entry 2, or 0 when no template is set.
        return this.template != null ? this.template.firstFrame[2] : (short) 0;
    }

    public final short getHeight() {
        return this.template != null ? this.template.firstFrame[3] : (short) 0;
    }

    public final void update() {
        // state[0] is a delay: while it is positive, each call only counts it down, so a value of
        // 3 holds the animation for three calls.
        byte b = GameUtil.byteAt(this.state, 0);
        if (b > 0) {
            GameUtil.setByteAt(this.state, 0, (byte) (b - 1));
            return;
        }
        GameUtil.setByteAt(this.state, 8, (byte) (GameUtil.byteAt(this.state, 8) + 1));
        GameUtil.setByteAt(this.state, 9, (byte) (GameUtil.byteAt(this.state, 9) + 1));
        // The odd entry of the current pair is the step's duration. With a route {5, 3, 6, 2},
        // step 0 shows group 5; the third call raises state[8] to 3, meets the duration, moves to
        // step 1 and clears the tick.
        if (this.template.routes[getRoute()][(GameUtil.byteAt(this.state, 10) * 2) + 1] <= GameUtil.byteAt(this.state, 8)) {
            GameUtil.setByteAt(this.state, 10, (byte) (GameUtil.byteAt(this.state, 10) + 1));
            GameUtil.setByteAt(this.state, 8, (byte) 0);
        }
        // A route of length 4 has two steps, so the loop ends once state[10] reaches 2.
        if (GameUtil.byteAt(this.state, 10) >= this.template.routes[getRoute()].length / 2) {
            short remaining = GameUtil.shortAt(this.timers, 0);
            // A value of -1 in timers[0] means looping without end; any other count drops by one
            // per finished loop, and arrive runs when it hits 0.
            if (remaining != (short) -1) {
                short s = (short) (remaining - 1);
                GameUtil.setShortAt(this.timers, 0, s);
                if (s == 0) {
                    arrive();
                }
            } else if (GameUtil.isFlagSet(this.state, 12)) {
                setRoute((byte) 1);
            }
            // The actor is told after arrive or setRoute has run, and before the frame counters are
            // reset.
            if (this.actor != null) {
                this.actor.onAnimationEnd(this);
            }
            // Resetting the step and its tick restarts the route from its first pair; state[9]
            // keeps running.
            GameUtil.setByteAt(this.state, 8, (byte) 0);
            GameUtil.setByteAt(this.state, 10, (byte) 0);
        }
    }

    public final void draw(GraphicsPainter graphicsPainter) {
        // timers[3] and timers[4] hold the draw position, and state[7] holds the direction.
        drawAt(graphicsPainter, GameUtil.shortAt(this.timers, 3), GameUtil.shortAt(this.timers, 4), getDirection());
    }

    public final void drawAt(GraphicsPainter graphicsPainter, int i, int i2, byte b) {
        if (this.template != null && GameUtil.byteAt(this.state, 4) != (byte) 0) {
            // The even entry of the current pair indexes groupTable. A group has eight header
            // shorts, then four per piece: frame index, x offset, y offset and transform code, so
            // a group of 16 shorts has two pieces.
            short[] group = this.template.groupTable[this.template.routes[getRoute()][GameUtil.byteAt(this.state, 10) * 2]];
            int length = (group.length - 8) / 4;
            FrameData frameData = this.template;
            short s = this.template.routes[getRoute()][GameUtil.byteAt(this.state, 10) * 2];
            // the group's own bounds replace the first frame's when they differ
            short[] bounds = s != 0 && frameData.groupTable[s][2] != frameData.firstFrame[2]
                    && frameData.groupTable[s][3] != frameData.firstFrame[3]
                    && frameData.groupTable[s][2] != 0 && frameData.groupTable[s][3] != 0
                    ? new short[]{frameData.groupTable[s][0], frameData.groupTable[s][1], frameData.groupTable[s][2], frameData.groupTable[s][3]}
                    : frameData.firstFrame;
            // Direction 0 draws normally, 1 mirrors with x moved left by the width, and 2 flips;
            // any other direction draws nothing.
            for (int i4 = 0; i4 < length; i4++) {
                int i3 = 8 + (i4 * 4);
                short[] piece = this.template.frameTable[group[i3]];
                if (b == (byte) 0) {
                    drawPiece(graphicsPainter, i, i2, group[i3 + 3], piece, Animation.NORMAL_TRANSFORMS, b, group[i3 + 1], group[i3 + 2], bounds);
                } else if (b == (byte) 1) {
                    drawPiece(graphicsPainter, i - getWidth(), i2, group[i3 + 3], piece, Animation.MIRRORED_TRANSFORMS, b, group[i3 + 1], group[i3 + 2], bounds);
                } else if (b == (byte) 2) {
                    drawPiece(graphicsPainter, i, i2, group[i3 + 3], piece, Animation.FLIPPED_TRANSFORMS, b, group[i3 + 1], group[i3 + 2], bounds);
                }
            }
        }
    }

    private void drawPiece(GraphicsPainter graphicsPainter, int i, int i2, short s, short[] sArr, byte[] bArr, byte b, int i3, int i4, short[] sArr2) {
        // sArr is the piece row: entry 0 picks the image through indexes plus offset, entries 1
        // and 2 are the source position, and 3 and 4 are the size.
        Sprite image = GameResources.getImage(this.template.indexes[sArr[0]] + this.template.offset);
        int x = i + i3;
        if (b == 1) {
            // Mirroring reflects the offset inside the bounds width: with i 100, offset 10 and
            // width 40, x is 130.
            x = i - i3 + sArr2[2];
        }
        int y = i2 + i4;
        if (b == 2) {
            // Flipping reflects the y offset and moves up by the bounds height.
            y = i2 - i4 - sArr2[3];
        }
        // bArr[s] selects how this piece is rotated or mirrored
        if (bArr[s] == (byte) 0) {
            Drawing.clipRectToScreen(graphicsPainter, x, y, sArr[3], sArr[4]);
            // Code 0 draws the whole image shifted by the source position, so the clip rectangle
            // leaves only the piece visible.
            Drawing.drawSprite(graphicsPainter, image, x - sArr[1], y - sArr[2]);
            return;
        }
        if (bArr[s] == (byte) 1) {
            // Code 1 is anchored at its right edge.
            int left = x - sArr[3];
            Drawing.clipRectToScreen(graphicsPainter, left, y, sArr[3], sArr[4]);
            Drawing.drawSpriteClipped(graphicsPainter, image, left, y, sArr[1], sArr[2], sArr[3], sArr[4], (byte) 2);
            return;
        }
        // Codes 2 and 7 skip this block and draw at the end, anchored at the bottom. Codes 3, 5, 6
        // and 8 swap width and height in the clip rectangle, and a code not listed draws nothing.
        if (bArr[s] != (byte) 2 && bArr[s] != (byte) 7) {
            if (bArr[s] == (byte) 3) {
                int left = x - sArr[4];
                Drawing.clipRectToScreen(graphicsPainter, left, y, sArr[4], sArr[3]);
                Drawing.drawSpriteClipped(graphicsPainter, image, left, y, sArr[1], sArr[2], sArr[3], sArr[4], (byte) 5);
                return;
            }
            if (bArr[s] == (byte) 4) {
                int left = x - sArr[3];
                int top = y - sArr[4];
                Drawing.clipRectToScreen(graphicsPainter, left, top, sArr[3], sArr[4]);
                Drawing.drawSpriteClipped(graphicsPainter, image, left, top, sArr[1], sArr[2], sArr[3], sArr[4], (byte) 3);
                return;
            }
            if (bArr[s] == (byte) 5) {
                int top = y - sArr[3];
                Drawing.clipRectToScreen(graphicsPainter, x, top, sArr[4], sArr[3]);
                Drawing.drawSpriteClipped(graphicsPainter, image, x, top, sArr[1], sArr[2], sArr[3], sArr[4], (byte) 6);
                return;
            }
            if (bArr[s] == (byte) 6) {
                int left = x - sArr[4];
                int top = y - sArr[3];
                Drawing.clipRectToScreen(graphicsPainter, left, top, sArr[4], sArr[3]);
                Drawing.drawSpriteClipped(graphicsPainter, image, left, top, sArr[1], sArr[2], sArr[3], sArr[4], (byte) 7);
                return;
            }
            if (bArr[s] == (byte) 8) {
                Drawing.clipRectToScreen(graphicsPainter, x, y, sArr[4], sArr[3]);
                Drawing.drawSpriteClipped(graphicsPainter, image, x, y, sArr[1], sArr[2], sArr[3], sArr[4], (byte) 4);
            }
            return;
        }
        Drawing.clipRectToScreen(graphicsPainter, x, y - sArr[4], sArr[3], sArr[4]);
        Drawing.drawSpriteClipped(graphicsPainter, image, x, y - sArr[4], sArr[1], sArr[2], sArr[3], sArr[4], (byte) 1);
    }
}
