/*
 * Parses a binary animation stream into flat short arrays that SpritePlayer reads by fixed
 * strides. load reads the sections in order: route pairs, part records, draw entries grouped into
 * ranges, source regions, four tables that are skipped, and then sizes. Only load fills the
 * tables; the constructors just reset the fields to null and zero.
 */
package unnamed;

import java.io.DataInputStream;

/**
 * Animation tables read from one stream. The resource id is taken from the file name.
 */
public class SpriteData
{

    /**
     * hasPalette later decides whether SpritePlayer draws any parts at all.
     */
    protected SpriteData(boolean hasPalette)
    {
        frameTable = null;
        partTable = null;
        pointTable = null;
        regionTable = null;
        rangeTable = null;
        hitTable = null;
        resourceId = 0;
        this.hasPalette = hasPalette;
    }

    /**
     * This constructor leaves hasPalette false.
     */
    public SpriteData()
    {
        frameTable = null;
        partTable = null;
        pointTable = null;
        regionTable = null;
        rangeTable = null;
        hitTable = null;
        resourceId = 0;
    }

    /**
     * Scans from the end, so it returns the last match. It returns -1 when the character is absent
     * or the string is empty.
     */
    public static int lastIndexOf(String s, char c)
    {
        for(int i = s.length() - 1; i >= 0; i--)
            if(s.charAt(i) == c)
                return i;

        return -1;
    }

    /**
     * Reads the tables in a fixed order. A read failure stops parsing, and tables not yet reached
     * stay null. The stream is always closed. A name with no '.' or a non-numeric base name throws
     * from the id parse, which is not caught here.
     */
    public static SpriteData load(String s, DataInputStream stream, boolean palette)
    {
        short frames[] = null;
        short parts[] = null;
        short points[] = null;
        short regions[] = null;
        short hits[] = null;
        short ranges[] = null;
        SpriteData spritedata = new SpriteData(palette);
        try
        {
            // A header short and a UTF string are read and thrown away.
            stream.readShort();
            stream.readUTF();
            // frameCount is a signed byte. A count above 127 turns negative, the allocation below
            // throws, and every table stays null.
            byte frameCount = stream.readByte();
            // Each entry is two shorts, a first and a last index. SpritePlayer uses the pair 5 and
            // 8 as a route of four steps.
            frames = new short[frameCount << 1];
            for(int i = 0; i < frameCount; i++)
            {
                frames[i * 2] = stream.readShort();
                frames[i * 2 + 1] = stream.readShort();
            }

            short partCount = stream.readShort();
            // Each part has four slots: a short, a byte widened to a short, then two shorts.
            // SpritePlayer reads slot 0 as the draw range, slot 1 as the duration and slots 2 and
            // 3 as the per-step move.
            parts = new short[partCount << 2];
            for(int i = 0; i < partCount; i++)
            {
                parts[i * 4] = stream.readShort();
                parts[i * 4 + 1] = stream.readByte();
                parts[i * 4 + 2] = stream.readShort();
                parts[i * 4 + 3] = stream.readShort();
            }

            short pointCount = stream.readShort();
            // pointCount counts shorts, not entries, and each entry writes four of them.
            // pointCount must therefore be at least four times the total number of entries, or
            // parsing stops at the overflow.
            points = new short[pointCount];
            short rangeCount = stream.readShort();
            short pointPos = 0;
            ranges = new short[rangeCount << 1];
            for(int i = 0; i < rangeCount; i++)
            {
                // Each range stores the first and last index of its entries in points. For
                // example, a first range of 2 entries gets 0 and 7.
                ranges[i * 2] = pointPos;
                short count = stream.readShort();
                for(int j = 0; j < count; j++)
                {
                    points[pointPos++] = stream.readShort();
                    points[pointPos++] = stream.readShort();
                    points[pointPos++] = stream.readShort();
                    points[pointPos++] = stream.readByte();
                }

                // pointPos - 1 is the last index written, so a range with no entries ends one
                // below its start.
                ranges[i * 2 + 1] = (short)(pointPos - 1);
            }

            short regionCount = stream.readShort();
            byte groupCount = stream.readByte();
            regions = new short[regionCount << 2];
            short regionPos = 0;
            byte groupStarts[] = new byte[groupCount];
            short total = 0;
            for(int i = 0; i < groupCount; i++)
            {
                // groupStarts holds the running region count at the start of each group. For
                // example, groups of 3 and 2 regions give 0 and 3.
                groupStarts[i] = (byte)total;
                short count = stream.readShort();
                for(int j = 0; j < count; j++)
                {
                    // Regions are written group after group, four shorts each, into a single array
                    // sized by regionCount.
                    regions[regionPos++] = stream.readShort();
                    regions[regionPos++] = stream.readShort();
                    regions[regionPos++] = stream.readShort();
                    regions[regionPos++] = stream.readShort();
                }

                total += count;
            }

            // the next four tables are read past but not kept
            short boxCount = stream.readShort();
            short boxes[] = new short[boxCount * 6];
            for(int i = 0; i < boxCount; i++)
            {
                boxes[i * 6] = stream.readShort();
                boxes[i * 6 + 1] = stream.readShort();
                boxes[i * 6 + 2] = stream.readShort();
                boxes[i * 6 + 3] = stream.readShort();
                GameUtil.writeIntToShorts(stream.readInt(), boxes, i * 6 + 4);
            }

            short anchorCount = stream.readShort();
            short anchors[] = new short[anchorCount << 2];
            for(int i = 0; i < anchorCount; i++)
            {
                anchors[i * 4] = stream.readShort();
                anchors[i * 4 + 1] = stream.readShort();
                GameUtil.writeIntToShorts(stream.readInt(), anchors, i * 4 + 2);
            }

            short markCount = stream.readShort();
            short marks[] = new short[markCount << 2];
            for(int i = 0; i < markCount; i++)
            {
                marks[i * 4] = stream.readShort();
                marks[i * 4 + 1] = stream.readShort();
                GameUtil.writeIntToShorts(stream.readInt(), marks, i * 4 + 2);
            }

            short areaCount = stream.readShort();
            short areas[] = new short[areaCount * 6];
            for(int i = 0; i < areaCount; i++)
            {
                areas[i * 6] = stream.readShort();
                areas[i * 6 + 1] = stream.readShort();
                areas[i * 6 + 2] = stream.readShort();
                areas[i * 6 + 3] = stream.readShort();
                GameUtil.writeIntToShorts(stream.readInt(), areas, i * 6 + 4);
            }

            short hitCount = stream.readShort();
            // Two shorts per entry. SpritePlayer reads the first entry as the width and height.
            hits = new short[hitCount << 1];
            for(int i = 0; i < hitCount; i++)
            {
                hits[i * 2] = stream.readShort();
                hits[i * 2 + 1] = stream.readShort();
            }

        }
        catch(Exception exception)
        {
            // tables not read stay null
        }
        finally
        {
            try
            {
                if(stream != null)
                    stream.close();
            }
            catch(Exception exception1)
            {
            }
        }
        // These assignments run after the finally block, so a failed read still returns an object
        // holding the tables read so far. An array that was allocated but only partly filled keeps
        // zeros in the slots that were never read.
        spritedata.frameTable = frames;
        spritedata.rangeTable = ranges;
        spritedata.partTable = parts;
        spritedata.pointTable = points;
        spritedata.regionTable = regions;
        spritedata.hitTable = hits;
        int dot = lastIndexOf(s, '.');
        // For example, "/a/12.bin" gives resourceId 12. Values above 32767 wrap when cast to short.
        spritedata.resourceId = (short)Integer.parseInt(s.substring(lastIndexOf(s, '/') + 1, dot));
        return spritedata;
    }

    public short frameTable[];
    public short partTable[];
    public short pointTable[];
    public short regionTable[];
    public short hitTable[];
    public short rangeTable[];
    boolean hasPalette;
    public short resourceId;
}
