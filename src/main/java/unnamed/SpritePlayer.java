/*
 * Plays an animation described by a SpriteData. A route picks a span of steps; each step names a
 * part record whose draw range and duration come from the data. update advances the steps while
 * adding each step's move to the position in timer slots 3 and 4. setRoute or setTarget must run
 * before update or draw, because only they set frameCount and drawRange. drawAt walks the current
 * range and draws each part from a resource image, mirrored when the direction differs from the
 * resource's default.
 */
package unnamed;

import com.lanmera.game.GameCanvas;
import com.lanmera.game.GameScene;
import com.lanmera.game.MyMIDlet;

public final class SpritePlayer extends Animation
{

    /**
     * The constructor does not call setRoute, so frameCount stays 0 until setRoute or setTarget
     * runs.
     */
    public SpritePlayer(SpriteData data1)
    {
        index = 0;
        data = data1;
    }

    /**
     * Clears index and state bytes 9 and 10, stores the mode in byte 11, and recomputes frameCount
     * from the route's pair in frameTable. For example, the pair 3 and 7 gives 5 steps. It then
     * moves to step 0.
     */
    public final void setRoute(byte mode)
    {
        index = 0;
        GameUtil.setByteAt(state, 11, mode);
        GameUtil.setByteAt(state, 9, (byte)0);
        GameUtil.setByteAt(state, 10, (byte)0);
        int i = getRoute() << 1;
        frameCount = (short)(data.frameTable[i + 1] - data.frameTable[i] + 1);
        setFrame((short)0);
    }

    /**
     * An Actor becomes actor and a GameScene becomes scene. Any other object sets neither, but the
     * animation still restarts.
     */
    public final void setTarget(Object obj, short value)
    {
        if(obj instanceof Actor)
            actor = (Actor)obj;
        else
        if(obj instanceof GameScene)
            scene = (GameScene)obj;
        // Timer short 0 is set to 1 before the animation restarts on route 0.
        GameUtil.setShortAt(timers, 0, (short)1);
        setRoute((byte)0);
    }

    /**
     * Clears the tick counter in state byte 9. It then notifies actor only if one was set.
     */
    public final void arrive()
    {
        GameUtil.setByteAt(state, 9, (byte)0);
        if(actor != null)
            actor.onAnimationEnd(this);
    }

    /**
     * The part record is the route's first index, masked to 8 bits, plus the frame. For example, a
     * start of 5 and frame 2 give record 7, whose slot 0 is at index 28 and becomes drawRange.
     */
    private void setFrame(short frame)
    {
        frameIndex = frame;
        // elapsed restarts so that each new step gets its full duration.
        elapsed = 0;
        int i;
        // When the record lies past the table, drawRange keeps its previous value.
        if((i = (data.frameTable[getRoute() << 1] & 0xff) + frame) << 2 < data.partTable.length - 1)
        {
            drawRange = data.partTable[i << 2];
            return;
        } else
        {
            return;
        }
    }

    public final short getWidth()
    {
        // Width and height come from the first entry of hitTable; if parsing stopped before
        // hitTable was read, it is null and this throws.
        return data.hitTable[0];
    }

    public final short getHeight()
    {
        return data.hitTable[1];
    }

    public final void update()
    {
        // i is the current part record. index becomes i, cut to a byte, plus one.
        int i = (data.frameTable[getRoute() << 1] & 0xff) + frameIndex;
        index = (byte)i;
        index++;
        // The tick count in state byte 9 goes up on every call and wraps as a byte.
        GameUtil.setByteAt(state, 9, (byte)(GameUtil.byteAt(state, 9) + 1));
        if(data.partTable != null)
        {
            // A step holds for (duration - 1) * speedDivisor calls that only count elapsed. For
            // example, duration 3 and divisor 2 give 4 such calls, and the fifth call advances.
            if(elapsed < (data.partTable[(i << 2) + 1] - 1) * GameCanvas.speedDivisor)
            {
                elapsed++;
                return;
            }
        } else
        if(elapsed < ((((byte[])null)[(i << 2) + 1] & 0xff) - 1) * GameCanvas.speedDivisor)
        {
            elapsed++;
            return;
        }
        // At the last step, a loopCount other than -1 ends the animation through arrive and the
        // frame stays put. Otherwise the step counter wraps to the start.
        if(frameIndex >= frameCount - 1)
        {
            if(loopCount != -1)
            {
                arrive();
                return;
            }
            // If state flag 12 is set, the route switches to 1 before the wrap.
            if(GameUtil.isFlagSet(state, 12))
                setRoute((byte)1);
            frameIndex = 0;
            index = 0;
        }
        // After a wrap frameIndex is 0, so the next step shown is 1.
        setFrame((short)(frameIndex + 1));
        int j = data.frameTable[getRoute() << 1] + frameIndex;
        int dx;
        int dy;
        if(data.partTable != null)
        {
            // Slots 2 and 3 of the new record give the step's move, masked into 0 to 255.
            dx = data.partTable[(j << 2 & 0xff) + 2] & 0xff;
            dy = data.partTable[(j << 2 & 0xff) + 3] & 0xff;
        } else
        {
            dx = ((byte[])null)[(j << 2 & 0xff) + 2] & 0xff;
            dy = ((byte[])null)[(j << 2 & 0xff) + 3] & 0xff;
        }
        // When mirrored, dx is negated so the move follows the facing.
        if(getFlip() == 1)
            dx = -dx;
        if(getFlip() == 2)
            dy = -dy;
        // The position builds up in timer shorts 3 and 4, which draw reads.
        GameUtil.setShortAt(timers, 3, (short)(GameUtil.shortAt(timers, 3) + dx));
        GameUtil.setShortAt(timers, 4, (short)(GameUtil.shortAt(timers, 4) + dy));
    }

    public final void draw(GraphicsPainter painter)
    {
        drawAt(painter, GameUtil.shortAt(timers, 3), GameUtil.shortAt(timers, 4), getDirection());
    }

    /**
     * drawRange d selects a slice of pointTable from rangeTable[2d] up to rangeTable[2d + 1]. Each
     * entry holds four shorts: region, offsetX, offsetY and flags. After every entry the clip is
     * reset to the full screen.
     */
    public final void drawAt(GraphicsPainter painter, int x, int y, byte direction)
    {
        short screenWidth = GameCanvas.screenWidth;
        short screenHeight = GameCanvas.screenHeight;
        // With no data, nothing is drawn.
        if(data != null)
        {
            int k = data.rangeTable[drawRange << 1];
            short end = data.rangeTable[(drawRange << 1) + 1];
            short clipWidth = GameCanvas.screenWidth;
            short clipHeight = GameCanvas.screenHeight;
            // end is the last index of the range, so with a stride of 4 the loop still visits
            // every entry. The clip is reset after each entry because clipRectToBounds narrows it
            // for each part.
            for(; k < end; Drawing.clipTo(painter, 0, 0, clipWidth, clipHeight))
            {
                short region = data.pointTable[k++];
                int offsetX = data.pointTable[k++];
                int offsetY = data.pointTable[k++];
                byte flags = (byte)data.pointTable[k++];
                // An entry with flag bit 0 set is skipped.
                if((flags & 1) == 0)
                {
                    // Bits 3 to 7 pick the part slot in the resource's short row 1, and bits 1 and
                    // 2 pick the transform. For example, flags 0x1A give part 3 and transform 1.
                    byte part = (byte)((flags & 0xf8) >> 3);
                    byte transform = (byte)((flags & 7) >> 1);
                    // A region is four shorts in regionTable: srcX, srcY, width and height.
                    int p = region << 2;
                    int srcX;
                    int srcY;
                    int partWidth;
                    int partHeight;
                    if(data.regionTable == null)
                    {
                        srcX = ((byte[])null)[p++] & 0xff;
                        srcY = ((byte[])null)[p++] & 0xff;
                        partWidth = ((byte[])null)[p++] & 0xff;
                        partHeight = ((byte[])null)[p] & 0xff;
                    } else
                    {
                        srcX = data.regionTable[p++];
                        srcY = data.regionTable[p++];
                        partWidth = data.regionTable[p++];
                        partHeight = data.regionTable[p];
                    }
                    byte flip = getFlip();
                    // A transform equal to the flip cancels to 0. If either one is 0, the two are
                    // added, so transform 0 with flip 1 gives 1. Other pairs that differ keep the
                    // entry's transform.
                    if(transform == flip)
                        transform = 0;
                    else
                    if(transform == 0 || flip == 0)
                        transform += flip;
                    // The offset is mirrored around the anchor. For example, offsetX 10 and width
                    // 16 give -26, so the part ends 10 pixels left of the anchor instead of
                    // starting 10 pixels to the right.
                    if(flip == 1)
                        offsetX = -offsetX - partWidth;
                    else
                    if(flip == 2)
                        offsetY = -offsetY - partHeight;
                    // Without a palette, nothing is drawn for any entry.
                    if(data.hasPalette)
                    {
                        byte rotation = 0;
                        int code;
                        if((code = GameResources.getShortRow(data.resourceId, 1)[part] & 0xffff) < 0 && data.resourceId < 1000)
                            code &= 0xffff;
                        // the ten-thousands digit of the code selects the rotation of the image
                        if(code > 10000)
                        {
                            rotation = (byte)(code / 10000);
                            // For resource ids 500 to 999, rotation 4 becomes 0 and rotations 5
                            // and 6 become 2 and 3. For example, code 50012 gives rotation 2 and
                            // image 12.
                            if(data.resourceId < 1000 && data.resourceId >= 500)
                            {
                                if(rotation == 4)
                                    rotation = 0;
                                if(rotation > 4)
                                    rotation -= 3;
                            }
                        }
                        // The last four digits choose the image, which is fetched at that id plus
                        // 400.
                        short imageId = (short)(code % 10000);
                        Sprite sprite;
                        // If the image is missing, its id and the resource id are printed and the
                        // part is skipped.
                        if((sprite = GameResources.getImage(imageId + 400)) != null && sprite.image != null)
                        {
                            int drawX = offsetX + x;
                            int drawY = offsetY + y;
                            if(rotation == 0)
                            {
                                // The clip is set to the part's rectangle on screen, so only the
                                // region shows.
                                Drawing.clipRectToBounds(painter, drawX, drawY, partWidth, partHeight, 0, 0, screenWidth, screenHeight, true);
                                if(transform == 0)
                                    Drawing.drawSprite(painter, sprite, drawX - srcX, drawY - srcY);
                                else
                                if(transform == 1)
                                    Drawing.drawSpriteRegion(painter, sprite, drawX, drawY, srcX, srcY, partWidth, partHeight, (byte)2);
                                else
                                if(transform >= 2)
                                {
                                    if(flip == 1)
                                    {
                                        if(MyMIDlet.soundMode == 1)
                                            Drawing.drawSpriteRegion(painter, sprite, drawX, drawY, srcX, srcY, partWidth, partHeight, (byte)3);
                                        else
                                            Drawing.drawSpriteRegion(painter, sprite, drawX, drawY, srcX, srcY, partWidth, partHeight, (byte)3);
                                    } else
                                    {
                                        Drawing.drawSpriteRegion(painter, sprite, drawX, drawY, srcX, srcY, partWidth, partHeight, (byte)1);
                                    }
                                }
                            } else
                            if(rotation == 1)
                            {
                                // In soundMode 0 the source rectangle is remapped into the rotated
                                // image. srcX takes the old srcY, and srcY becomes the image
                                // height minus the old srcX minus partWidth; for example, height
                                // 64, srcX 8 and width 16 give srcY 40. The calls below swap the
                                // width and height.
                                if(MyMIDlet.soundMode == 0)
                                {
                                    int oldX = srcX;
                                    srcX = srcY;
                                    srcY = sprite.getImageHeight() - oldX - partWidth;
                                }
                                Drawing.clipRectToBounds(painter, drawX, drawY, partWidth, partHeight, 0, 0, screenWidth, screenHeight, true);
                                if(transform == 0)
                                    Drawing.drawSpriteRegion(painter, sprite, drawX, drawY, srcX, srcY, partHeight, partWidth, (byte)5);
                                else
                                if(transform == 1)
                                    Drawing.drawSpriteRegion(painter, sprite, drawX, drawY, srcX, srcY, partHeight, partWidth, (byte)4);
                                else
                                if(transform >= 2)
                                {
                                    if(flip == 1)
                                    {
                                        if(MyMIDlet.soundMode == 1)
                                            Drawing.drawSpriteRegion(painter, sprite, drawX, drawY, srcX, srcY, partHeight, partWidth, (byte)6);
                                        else
                                            Drawing.drawSpriteRegion(painter, sprite, drawX, drawY, srcX, srcY, partHeight, partWidth, (byte)6);
                                    } else
                                    {
                                        Drawing.drawSpriteRegion(painter, sprite, drawX, drawY, srcX, srcY, partHeight, partWidth, (byte)7);
                                    }
                                }
                            } else
                            if(rotation == 2)
                            {
                                // Rotation 2 mirrors both axes. For example, image width 64, srcX
                                // 8 and width 16 give srcX 40.
                                if(MyMIDlet.soundMode == 0)
                                {
                                    int oldX = srcX;
                                    int oldY = srcY;
                                    srcX = sprite.getImageWidth() - oldX - partWidth;
                                    srcY = sprite.getImageHeight() - oldY - partHeight;
                                }
                                Drawing.clipRectToBounds(painter, drawX, drawY, partWidth, partHeight, 0, 0, screenWidth, screenHeight, true);
                                if(transform == 0)
                                    Drawing.drawSpriteRegion(painter, sprite, drawX, drawY, srcX, srcY, partWidth, partHeight, (byte)3);
                                else
                                if(transform == 1)
                                    Drawing.drawSpriteRegion(painter, sprite, drawX, drawY, srcX, srcY, partWidth, partHeight, (byte)1);
                                else
                                if(transform >= 2)
                                {
                                    if(flip == 1)
                                    {
                                        if(MyMIDlet.soundMode == 1)
                                            Drawing.drawSprite(painter, sprite, drawX - (sprite.getImageWidth() - partWidth - srcX), drawY - (sprite.getImageHeight() - partHeight - srcY));
                                        else
                                            Drawing.drawSprite(painter, sprite, drawX - srcX, drawY - srcY);
                                    } else
                                    {
                                        Drawing.drawSpriteRegion(painter, sprite, drawX, drawY, srcX, srcY, partWidth, partHeight, (byte)2);
                                    }
                                }
                            } else
                            if(rotation == 3)
                            {
                                // srcY takes the old srcX, and srcX becomes the image width minus
                                // the old srcY minus partHeight.
                                if(MyMIDlet.soundMode == 0)
                                {
                                    int oldX = srcX;
                                    int oldY = srcY;
                                    srcY = oldX;
                                    srcX = sprite.getImageWidth() - oldY - partHeight;
                                }
                                Drawing.clipRectToBounds(painter, drawX, drawY, partWidth, partHeight, 0, 0, screenWidth, screenHeight, true);
                                if(transform == 0)
                                    Drawing.drawSpriteRegion(painter, sprite, drawX, drawY, srcX, srcY, partHeight, partWidth, (byte)6);
                                else
                                if(transform == 1)
                                    Drawing.drawSpriteRegion(painter, sprite, drawX, drawY, srcX, srcY, partHeight, partWidth, (byte)7);
                                else
                                if(transform >= 2)
                                {
                                    if(flip == 1)
                                    {
                                        if(MyMIDlet.soundMode == 1)
                                            Drawing.drawSpriteRegion(painter, sprite, drawX, drawY, srcX, srcY, partHeight, partWidth, (byte)5);
                                        else
                                            Drawing.drawSpriteRegion(painter, sprite, drawX, drawY, srcX, srcY, partHeight, partWidth, (byte)5);
                                    } else
                                    {
                                        Drawing.drawSpriteRegion(painter, sprite, drawX, drawY, srcX, srcY, partHeight, partWidth, (byte)4);
                                    }
                                }
                            }
                        } else
                        {
                            System.out.println((new StringBuffer()).append("equp=").append(imageId).append("   ").append(data.resourceId).toString());
                        }
                    }
                }
            }

        }
    }

    /**
     * Returns 1 when the direction differs from the first entry of short row 2 for this resource.
     * Otherwise it returns 0.
     */
    private byte getFlip()
    {
        return getDirection() != GameResources.getShortRow(data.resourceId, 2)[0] ? (byte)1 : 0;
    }

    private SpriteData data;
    /**
     * Step within the current route, from 0 to frameCount - 1.
     */
    private short frameIndex;
    private short frameCount;
    private short loopCount;
    /**
     * Number of calls already spent on the current step.
     */
    private int elapsed;
    /**
     * Index of a start and end pair in rangeTable, taken from slot 0 of the current part record.
     */
    private int drawRange;
    private int index;
}
