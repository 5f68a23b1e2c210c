/*
 * Loads the game's static data tables from binary resources into public static arrays that other
 * code reads directly. load fills four nested short tables from a count-prefixed file in one pass.
 * loadData reads an offset header and then passes one shared stream to the section readers in a
 * fixed order: header, skills, equipment, tools, roles, curves, shops, quests. Each section starts
 * with a record count and fills parallel arrays indexed by record number, combining fixed-width
 * value rows with variable-length lists read by readList, readStats and readPairs. Errors are
 * printed and swallowed, so callers get whatever was filled before the failure.
 */
package game.ui;

import java.io.DataInputStream;
import java.io.IOException;

public final class DataTables {
    static short[][] patrolSteps;
    /**
     * Filled by load from tables 0 to 3 in file order, each indexed as [item][row][value].
     */
    static short[][][] partGroups;
    static short[][][] parts;
    static short[][][] spare;
    static short[][][] patrolRoutes;

    public static int version;
    public static String[] labels;
    public static String[] tags;
    public static String[] notes;
    public static String[] regionNames;
    public static short[][] regionBounds;
    public static String[][] skillTexts;
    public static short[][] skillValues;
    public static short[][] skillLists;
    public static short[][] skillPairs;
    public static short[][] skillStats;
    public static String[][] equipTexts;
    public static short[][] equipValues;
    public static short[][] equipLists;
    public static short[][] equipStats;
    public static String[][] toolTexts;
    public static short[][] toolValues;
    public static short[][] toolStats;
    public static short[][] toolPairs;
    public static String[][] roleNames;
    public static short[][] roleAttrs;
    public static short[][] roleSkills;
    public static String[][] curveTexts;
    public static short[][] curveValues;
    public static short[][][] curves;
    public static short[][] curveExtras;
    public static short[][] curvePairs;
    public static short[][] curveLists;
    public static String[][] shopTexts;
    public static short[][] shopValues;
    public static short[][] shopLists;
    public static short[][] shopEquipment;
    public static short[][] shopTools;
    public static String[][] questTexts;
    public static short[][] questValues;
    public static short[][] questLists;
    public static short[][] questStats;
    /**
     * Number of labels and also the middle dimension of curves, so readHeader must run before
     * readCurves.
     */
    public static int entryCount;
    public static int typeCount;
    public static int regionCount;

    /** flyer.bin：4 张表（部件组 -> 部件号, 部件, 空, 巡逻路线），每张：项数，每项 行数，每行 长度 + short */
    static void load(String file) {
        try {
            DataInputStream dis = GameUtil.openDataStream(file);
            // All four tables are built in this local array and published only after the whole
            // file has been read, so a failure part way leaves the previous static tables in
            // place.
            short[][][][] tables = new short[4][][][];
            for (int t = 0; t < tables.length; t++) {
                // Item and row counts are signed shorts, so a stored count above 32767 arrives
                // negative, the allocation throws and the load ends in the catch below.
                tables[t] = new short[dis.readShort()][][];
                for (int i = 0; i < tables[t].length; i++) {
                    tables[t][i] = new short[dis.readShort()][];
                    for (int j = 0; j < tables[t][i].length; j++) {
                        tables[t][i][j] = GameUtil.readShortArray(dis);
                    }
                }
            }
            dis.close();
            partGroups = tables[0];
            parts = tables[1];
            spare = tables[2];
            patrolRoutes = tables[3];
        } catch (Exception e) {
            // Any failure, including a missing resource, is only printed; the four tables keep
            // their earlier values, which are null if nothing was loaded before.
            e.printStackTrace();
        }
    }

    public static void loadData(String path) {
        // try-with-resources closes the stream whether or not a section reader throws.
        try (DataInputStream inputStream = new DataInputStream(GameUtil.openResource(path))) {
            // A stored byte n yields n + 1 four-byte offsets that sit before the first section;
            // for example, 7 gives eight ints, or 32 bytes.
            int[] offsets = new int[inputStream.readByte() + 1];
            for (int i = 0; i < offsets.length; i++) {
                offsets[i] = inputStream.readInt();
            }
            // Order matters because every reader starts where the previous one stopped, and
            // readCurves sizes its arrays with the entryCount that readHeader sets.
            readHeader(inputStream);
            readSkills(inputStream);
            readEquipment(inputStream);
            readTools(inputStream);
            readRoles(inputStream);
            readCurves(inputStream);
            readShops(inputStream);
            readQuests(inputStream);
        } catch (Exception exception) {
            // A failure leaves the sections already read filled and the later sections unchanged.
            exception.printStackTrace();
        }
    }

    /**
     * Reads a byte n and then n shorts into an array of n + 1 whose last slot is always 0; a byte
     * of 2 followed by 10 and 20 gives {10, 20, 0}, and a byte of -1 gives {0}.
     */
    private static short[] readStats(DataInputStream stream) throws IOException {
        int count = stream.readByte() + 1;
        short[] stats = new short[count];
        for (int i = 0; i < count - 1; i++) {
            stats[i] = stream.readShort();
        }
        stats[count - 1] = 0;
        return stats;
    }

    /**
     * Reads a byte n and then 2n shorts as a flat run of pairs; a byte of 3 yields six shorts, and
     * a negative byte makes the allocation throw.
     */
    private static short[] readPairs(DataInputStream stream) throws IOException {
        int count = stream.readByte() * 2;
        short[] pairs = new short[count];
        for (int i = 0; i < count; i++) {
            pairs[i] = stream.readShort();
        }
        return pairs;
    }

    /**
     * Reads a byte count and that many shorts with no terminator; a count of 0 gives an empty
     * array, and a negative byte makes the allocation throw.
     */
    private static short[] readList(DataInputStream stream) throws IOException {
        byte count = stream.readByte();
        short[] list = new short[count];
        for (int i = 0; i < count; i++) {
            list[i] = stream.readShort();
        }
        return list;
    }

    /**
     * Reads three string lists, each prefixed by a signed byte count, then the regions; each
     * region is a UTF name followed by four shorts stored in regionBounds[i][0..3] in file order.
     */
    private static void readHeader(DataInputStream stream) throws IOException {
        version = stream.readByte();

        entryCount = stream.readByte();
        labels = new String[entryCount];
        for (int i = 0; i < entryCount; i++) {
            labels[i] = stream.readUTF();
        }

        // tags has no separate count field, so its length is the count.
        tags = new String[stream.readByte()];
        for (int i = 0; i < tags.length; i++) {
            tags[i] = stream.readUTF();
        }

        typeCount = stream.readByte();
        notes = new String[typeCount];
        for (int i = 0; i < typeCount; i++) {
            notes[i] = stream.readUTF();
        }

        regionCount = stream.readByte();
        regionNames = new String[regionCount];
        regionBounds = new short[regionCount][4];
        for (int i = 0; i < regionCount; i++) {
            regionNames[i] = stream.readUTF();
            regionBounds[i][0] = stream.readShort();
            regionBounds[i][1] = stream.readShort();
            regionBounds[i][2] = stream.readShort();
            regionBounds[i][3] = stream.readShort();
        }
    }

    /**
     * Each skill record is three UTF strings and twelve shorts, then a list, a stats array and a
     * pair array, in that stream order.
     */
    private static void readSkills(DataInputStream stream) throws IOException {
        int count = stream.readByte();
        // Unlike the other sections, the skill count byte is taken as unsigned, so up to 255
        // skills fit; a stored byte of -56 becomes 200.
        if (count < 0) {
            count += 256;
        }

        skillTexts = new String[count][3];
        skillValues = new short[count][12];
        skillLists = new short[count][];
        skillPairs = new short[count][];
        skillStats = new short[count][];

        for (int i = 0; i < count; i++) {
            skillTexts[i][0] = stream.readUTF();
            skillTexts[i][1] = stream.readUTF();
            skillTexts[i][2] = stream.readUTF();
            skillValues[i][0] = stream.readShort();
            skillValues[i][1] = stream.readShort();
            skillValues[i][2] = stream.readShort();
            skillValues[i][3] = stream.readShort();
            skillValues[i][4] = stream.readShort();
            skillValues[i][5] = stream.readShort();
            skillValues[i][6] = stream.readShort();
            skillValues[i][7] = stream.readShort();
            skillValues[i][8] = stream.readShort();
            skillValues[i][9] = stream.readShort();
            skillValues[i][10] = stream.readShort();
            skillValues[i][11] = stream.readShort();
            skillLists[i] = readList(stream);
            skillStats[i] = readStats(stream);
            skillPairs[i] = readPairs(stream);
        }
    }

    /**
     * Equipment records follow the skill layout up to the texts, but carry nine values and no pair
     * array, and the list is read before the stats.
     */
    private static void readEquipment(DataInputStream stream) throws IOException {
        int count = stream.readByte();
        equipTexts = new String[count][3];
        equipValues = new short[count][9];
        equipLists = new short[count][];
        equipStats = new short[count][];

        for (int i = 0; i < count; i++) {
            equipTexts[i][0] = stream.readUTF();
            equipTexts[i][1] = stream.readUTF();
            equipTexts[i][2] = stream.readUTF();
            equipValues[i][0] = stream.readShort();
            equipValues[i][1] = stream.readShort();
            equipValues[i][2] = stream.readShort();
            equipValues[i][3] = stream.readShort();
            equipValues[i][4] = stream.readShort();
            equipValues[i][5] = stream.readShort();
            equipValues[i][6] = stream.readShort();
            equipValues[i][7] = stream.readShort();
            equipValues[i][8] = stream.readShort();
            equipLists[i] = readList(stream);
            equipStats[i] = readStats(stream);
        }
    }

    /**
     * Tool records hold three strings and eight values, then a stats array and a pair array, with
     * no plain list.
     */
    private static void readTools(DataInputStream stream) throws IOException {
        int count = stream.readByte();
        toolTexts = new String[count][3];
        toolValues = new short[count][8];
        toolStats = new short[count][];
        toolPairs = new short[count][];

        for (int i = 0; i < count; i++) {
            toolTexts[i][0] = stream.readUTF();
            toolTexts[i][1] = stream.readUTF();
            toolTexts[i][2] = stream.readUTF();
            toolValues[i][0] = stream.readShort();
            toolValues[i][1] = stream.readShort();
            toolValues[i][2] = stream.readShort();
            toolValues[i][3] = stream.readShort();
            toolValues[i][4] = stream.readShort();
            toolValues[i][5] = stream.readShort();
            toolValues[i][6] = stream.readShort();
            toolValues[i][7] = stream.readShort();
            toolStats[i] = readStats(stream);
            toolPairs[i] = readPairs(stream);
        }
    }

    /**
     * Each role is one UTF name stored in roleNames[i][0], an attribute array prefixed by a short
     * count, and a short count n followed by 2n shorts.
     */
    private static void readRoles(DataInputStream stream) throws IOException {
        int count = stream.readByte();
        roleNames = new String[count][2];
        roleAttrs = new short[count][8];
        roleSkills = new short[count][];

        for (int i = 0; i < count; i++) {
            roleNames[i][0] = stream.readUTF();
            short attrCount = stream.readShort();
            // The eight-wide row allocated above is replaced by one sized by the stored count, so
            // roleAttrs rows can have any length.
            roleAttrs[i] = new short[attrCount];
            for (int j = 0; j < attrCount; j++) {
                roleAttrs[i][j] = stream.readShort();
            }
            // The shift doubles the stored count, so a stored 4 reads eight shorts laid out as
            // four pairs.
            int dataCount = stream.readShort() << 1;
            roleSkills[i] = new short[dataCount];
            for (int j = 0; j < dataCount; j++) {
                roleSkills[i][j] = stream.readShort();
            }
        }
    }

    /**
     * Each curve record carries two strings, fifteen values, a short-counted block of four-short
     * rows, five extras, a short-counted pair block and a byte-counted list.
     */
    private static void readCurves(DataInputStream stream) throws IOException {
        int count = stream.readByte();
        curveTexts = new String[count][2];
        curveValues = new short[count][15];
        // The middle dimension comes from entryCount, so a record whose row count exceeds
        // entryCount throws ArrayIndexOutOfBoundsException and stops loading; rows past the stored
        // count stay zero.
        curves = new short[count][entryCount][4];
        curveExtras = new short[count][5];
        curvePairs = new short[count][];
        curveLists = new short[count][];

        for (int i = 0; i < count; i++) {
            curveTexts[i][0] = stream.readUTF();
            curveTexts[i][1] = stream.readUTF();
            curveValues[i][0] = stream.readShort();
            curveValues[i][1] = stream.readShort();
            curveValues[i][2] = stream.readShort();
            curveValues[i][3] = stream.readShort();
            curveValues[i][4] = stream.readShort();
            curveValues[i][5] = stream.readShort();
            curveValues[i][6] = stream.readShort();
            curveValues[i][7] = stream.readShort();
            curveValues[i][8] = stream.readShort();
            curveValues[i][9] = stream.readShort();
            curveValues[i][10] = stream.readShort();
            curveValues[i][11] = stream.readShort();
            curveValues[i][12] = stream.readShort();
            curveValues[i][13] = stream.readShort();
            curveValues[i][14] = stream.readShort();

            short layerCount = stream.readShort();
            for (int j = 0; j < layerCount; j++) {
                curves[i][j][0] = stream.readShort();
                curves[i][j][1] = stream.readShort();
                curves[i][j][2] = stream.readShort();
                curves[i][j][3] = stream.readShort();
            }

            curveExtras[i][0] = stream.readShort();
            curveExtras[i][1] = stream.readShort();
            curveExtras[i][2] = stream.readShort();
            curveExtras[i][3] = stream.readShort();
            curveExtras[i][4] = stream.readShort();

            // A stored 3 reads six shorts, the same pair layout as readPairs but with a short
            // count in place of a byte.
            int cellCount = stream.readShort() << 1;
            curvePairs[i] = new short[cellCount];
            for (int j = 0; j < cellCount; j++) {
                curvePairs[i][j] = stream.readShort();
            }

            curveLists[i] = readList(stream);
        }
    }

    /**
     * A shop record has two strings and two values, then three short-counted arrays filling
     * shopLists, shopEquipment and shopTools, in that order.
     */
    private static void readShops(DataInputStream stream) throws IOException {
        int count = stream.readByte();
        shopTexts = new String[count][2];
        shopValues = new short[count][2];
        shopLists = new short[count][];
        shopEquipment = new short[count][];
        shopTools = new short[count][];

        for (int i = 0; i < count; i++) {
            shopTexts[i][0] = stream.readUTF();
            shopTexts[i][1] = stream.readUTF();
            shopValues[i][0] = stream.readShort();
            shopValues[i][1] = stream.readShort();

            short aCount = stream.readShort();
            shopLists[i] = new short[aCount];
            for (int j = 0; j < aCount; j++) {
                shopLists[i][j] = stream.readShort();
            }

            short bCount = stream.readShort();
            shopEquipment[i] = new short[bCount];
            for (int j = 0; j < bCount; j++) {
                shopEquipment[i][j] = stream.readShort();
            }

            short cCount = stream.readShort();
            shopTools[i] = new short[cCount];
            for (int j = 0; j < cCount; j++) {
                shopTools[i][j] = stream.readShort();
            }
        }
    }

    /**
     * Quest records are two strings and sixteen values, then a byte-counted list and a stats array
     * that ends in the extra zero slot added by readStats.
     */
    private static void readQuests(DataInputStream stream) throws IOException {
        int count = stream.readByte();
        questTexts = new String[count][2];
        questValues = new short[count][16];
        questLists = new short[count][];
        questStats = new short[count][];

        for (int i = 0; i < count; i++) {
            questTexts[i][0] = stream.readUTF();
            questTexts[i][1] = stream.readUTF();
            questValues[i][0] = stream.readShort();
            questValues[i][1] = stream.readShort();
            questValues[i][2] = stream.readShort();
            questValues[i][3] = stream.readShort();
            questValues[i][4] = stream.readShort();
            questValues[i][5] = stream.readShort();
            questValues[i][6] = stream.readShort();
            questValues[i][7] = stream.readShort();
            questValues[i][8] = stream.readShort();
            questValues[i][9] = stream.readShort();
            questValues[i][10] = stream.readShort();
            questValues[i][11] = stream.readShort();
            questValues[i][12] = stream.readShort();
            questValues[i][13] = stream.readShort();
            questValues[i][14] = stream.readShort();
            questValues[i][15] = stream.readShort();
            questLists[i] = readList(stream);
            questStats[i] = readStats(stream);
        }
    }
}
