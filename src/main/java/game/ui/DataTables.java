package game.ui;

import java.io.DataInputStream;
import java.io.IOException;

public final class DataTables {
    static short[][] patrolSteps;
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
    public static String[][] stageNames;
    public static short[][] stageBounds;
    public static short[][] stageCells;
    public static short[][] stageLinks;
    public static short[][] stageSpawns;
    public static String[][] mapNames;
    public static short[][] mapBounds;
    public static short[][] mapCells;
    public static short[][] mapSpawns;
    public static String[][] actorNames;
    public static short[][] actorBounds;
    public static short[][] actorCells;
    public static short[][] actorSpawns;
    public static String[][] itemNames;
    public static short[][] itemAttrs;
    public static short[][] itemData;
    public static String[][] skillNames;
    public static short[][] levelTiles;
    public static short[][][] levelLayers;
    public static short[][] levelBounds;
    public static short[][] levelCells;
    public static short[][] levelSpawns;
    public static String[][] shopNames;
    public static short[][] shopBounds;
    public static short[][] shopCellsA;
    public static short[][] shopCellsB;
    public static short[][] shopCellsC;
    public static String[][] questNames;
    public static short[][] questBounds;
    public static short[][] questCells;
    public static short[][] questSpawns;
    public static int entryCount;
    public static int typeCount;
    public static int regionCount;

    /** flyer.bin：4 张表（部件组 -> 部件号, 部件, 空, 巡逻路线），每张：项数，每项 行数，每行 长度 + short */
    static void load(String file) {
        try {
            DataInputStream dis = GameUtil.openDataStream(file);
            short[][][][] tables = new short[4][][][];
            for (int t = 0; t < tables.length; t++) {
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
            e.printStackTrace();
        }
    }

    public static void loadData(String path) {
        try (DataInputStream inputStream = new DataInputStream(GameUtil.openResource(path))) {
            int[] offsets = new int[inputStream.readByte() + 1];
            for (int i = 0; i < offsets.length; i++) {
                offsets[i] = inputStream.readInt();
            }
            readHeader(inputStream);
            readStages(inputStream);
            readMaps(inputStream);
            readActors(inputStream);
            readItems(inputStream);
            readSkills(inputStream);
            readShops(inputStream);
            readQuests(inputStream);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    private static short[] readSpawns(DataInputStream stream) throws IOException {
        int count = stream.readByte() + 1;
        short[] spawns = new short[count];
        for (int i = 0; i < count - 1; i++) {
            spawns[i] = stream.readShort();
        }
        spawns[count - 1] = 0;
        return spawns;
    }

    private static short[] readPairs(DataInputStream stream) throws IOException {
        int count = stream.readByte() * 2;
        short[] pairs = new short[count];
        for (int i = 0; i < count; i++) {
            pairs[i] = stream.readShort();
        }
        return pairs;
    }

    private static short[] readCells(DataInputStream stream) throws IOException {
        byte count = stream.readByte();
        short[] cells = new short[count];
        for (int i = 0; i < count; i++) {
            cells[i] = stream.readShort();
        }
        return cells;
    }

    private static void readHeader(DataInputStream stream) throws IOException {
        version = stream.readByte();

        entryCount = stream.readByte();
        labels = new String[entryCount];
        for (int i = 0; i < entryCount; i++) {
            labels[i] = stream.readUTF();
        }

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

    private static void readStages(DataInputStream stream) throws IOException {
        int count = stream.readByte();
        if (count < 0) {
            count += 256;
        }

        stageNames = new String[count][3];
        stageBounds = new short[count][12];
        stageCells = new short[count][];
        stageLinks = new short[count][];
        stageSpawns = new short[count][];

        for (int i = 0; i < count; i++) {
            stageNames[i][0] = stream.readUTF();
            stageNames[i][1] = stream.readUTF();
            stageNames[i][2] = stream.readUTF();
            stageBounds[i][0] = stream.readShort();
            stageBounds[i][1] = stream.readShort();
            stageBounds[i][2] = stream.readShort();
            stageBounds[i][3] = stream.readShort();
            stageBounds[i][4] = stream.readShort();
            stageBounds[i][5] = stream.readShort();
            stageBounds[i][6] = stream.readShort();
            stageBounds[i][7] = stream.readShort();
            stageBounds[i][8] = stream.readShort();
            stageBounds[i][9] = stream.readShort();
            stageBounds[i][10] = stream.readShort();
            stageBounds[i][11] = stream.readShort();
            stageCells[i] = readCells(stream);
            stageSpawns[i] = readSpawns(stream);
            stageLinks[i] = readPairs(stream);
        }
    }

    private static void readMaps(DataInputStream stream) throws IOException {
        int count = stream.readByte();
        mapNames = new String[count][3];
        mapBounds = new short[count][9];
        mapCells = new short[count][];
        mapSpawns = new short[count][];

        for (int i = 0; i < count; i++) {
            mapNames[i][0] = stream.readUTF();
            mapNames[i][1] = stream.readUTF();
            mapNames[i][2] = stream.readUTF();
            mapBounds[i][0] = stream.readShort();
            mapBounds[i][1] = stream.readShort();
            mapBounds[i][2] = stream.readShort();
            mapBounds[i][3] = stream.readShort();
            mapBounds[i][4] = stream.readShort();
            mapBounds[i][5] = stream.readShort();
            mapBounds[i][6] = stream.readShort();
            mapBounds[i][7] = stream.readShort();
            mapBounds[i][8] = stream.readShort();
            mapCells[i] = readCells(stream);
            mapSpawns[i] = readSpawns(stream);
        }
    }

    private static void readActors(DataInputStream stream) throws IOException {
        int count = stream.readByte();
        actorNames = new String[count][3];
        actorBounds = new short[count][8];
        actorCells = new short[count][];
        actorSpawns = new short[count][];

        for (int i = 0; i < count; i++) {
            actorNames[i][0] = stream.readUTF();
            actorNames[i][1] = stream.readUTF();
            actorNames[i][2] = stream.readUTF();
            actorBounds[i][0] = stream.readShort();
            actorBounds[i][1] = stream.readShort();
            actorBounds[i][2] = stream.readShort();
            actorBounds[i][3] = stream.readShort();
            actorBounds[i][4] = stream.readShort();
            actorBounds[i][5] = stream.readShort();
            actorBounds[i][6] = stream.readShort();
            actorBounds[i][7] = stream.readShort();
            actorCells[i] = readSpawns(stream);
            actorSpawns[i] = readPairs(stream);
        }
    }

    private static void readItems(DataInputStream stream) throws IOException {
        int count = stream.readByte();
        itemNames = new String[count][2];
        itemAttrs = new short[count][8];
        itemData = new short[count][];

        for (int i = 0; i < count; i++) {
            itemNames[i][0] = stream.readUTF();
            short attrCount = stream.readShort();
            itemAttrs[i] = new short[attrCount];
            for (int j = 0; j < attrCount; j++) {
                itemAttrs[i][j] = stream.readShort();
            }
            int dataCount = stream.readShort() << 1;
            itemData[i] = new short[dataCount];
            for (int j = 0; j < dataCount; j++) {
                itemData[i][j] = stream.readShort();
            }
        }
    }

    private static void readSkills(DataInputStream stream) throws IOException {
        int count = stream.readByte();
        skillNames = new String[count][2];
        levelTiles = new short[count][15];
        levelLayers = new short[count][entryCount][4];
        levelBounds = new short[count][5];
        levelCells = new short[count][];
        levelSpawns = new short[count][];

        for (int i = 0; i < count; i++) {
            skillNames[i][0] = stream.readUTF();
            skillNames[i][1] = stream.readUTF();
            levelTiles[i][0] = stream.readShort();
            levelTiles[i][1] = stream.readShort();
            levelTiles[i][2] = stream.readShort();
            levelTiles[i][3] = stream.readShort();
            levelTiles[i][4] = stream.readShort();
            levelTiles[i][5] = stream.readShort();
            levelTiles[i][6] = stream.readShort();
            levelTiles[i][7] = stream.readShort();
            levelTiles[i][8] = stream.readShort();
            levelTiles[i][9] = stream.readShort();
            levelTiles[i][10] = stream.readShort();
            levelTiles[i][11] = stream.readShort();
            levelTiles[i][12] = stream.readShort();
            levelTiles[i][13] = stream.readShort();
            levelTiles[i][14] = stream.readShort();

            short layerCount = stream.readShort();
            for (int j = 0; j < layerCount; j++) {
                levelLayers[i][j][0] = stream.readShort();
                levelLayers[i][j][1] = stream.readShort();
                levelLayers[i][j][2] = stream.readShort();
                levelLayers[i][j][3] = stream.readShort();
            }

            levelBounds[i][0] = stream.readShort();
            levelBounds[i][1] = stream.readShort();
            levelBounds[i][2] = stream.readShort();
            levelBounds[i][3] = stream.readShort();
            levelBounds[i][4] = stream.readShort();

            int cellCount = stream.readShort() << 1;
            levelCells[i] = new short[cellCount];
            for (int j = 0; j < cellCount; j++) {
                levelCells[i][j] = stream.readShort();
            }

            levelSpawns[i] = readCells(stream);
        }
    }

    private static void readShops(DataInputStream stream) throws IOException {
        int count = stream.readByte();
        shopNames = new String[count][2];
        shopBounds = new short[count][2];
        shopCellsA = new short[count][];
        shopCellsB = new short[count][];
        shopCellsC = new short[count][];

        for (int i = 0; i < count; i++) {
            shopNames[i][0] = stream.readUTF();
            shopNames[i][1] = stream.readUTF();
            shopBounds[i][0] = stream.readShort();
            shopBounds[i][1] = stream.readShort();

            short aCount = stream.readShort();
            shopCellsA[i] = new short[aCount];
            for (int j = 0; j < aCount; j++) {
                shopCellsA[i][j] = stream.readShort();
            }

            short bCount = stream.readShort();
            shopCellsB[i] = new short[bCount];
            for (int j = 0; j < bCount; j++) {
                shopCellsB[i][j] = stream.readShort();
            }

            short cCount = stream.readShort();
            shopCellsC[i] = new short[cCount];
            for (int j = 0; j < cCount; j++) {
                shopCellsC[i][j] = stream.readShort();
            }
        }
    }

    private static void readQuests(DataInputStream stream) throws IOException {
        int count = stream.readByte();
        questNames = new String[count][2];
        questBounds = new short[count][16];
        questCells = new short[count][];
        questSpawns = new short[count][];

        for (int i = 0; i < count; i++) {
            questNames[i][0] = stream.readUTF();
            questNames[i][1] = stream.readUTF();
            questBounds[i][0] = stream.readShort();
            questBounds[i][1] = stream.readShort();
            questBounds[i][2] = stream.readShort();
            questBounds[i][3] = stream.readShort();
            questBounds[i][4] = stream.readShort();
            questBounds[i][5] = stream.readShort();
            questBounds[i][6] = stream.readShort();
            questBounds[i][7] = stream.readShort();
            questBounds[i][8] = stream.readShort();
            questBounds[i][9] = stream.readShort();
            questBounds[i][10] = stream.readShort();
            questBounds[i][11] = stream.readShort();
            questBounds[i][12] = stream.readShort();
            questBounds[i][13] = stream.readShort();
            questBounds[i][14] = stream.readShort();
            questBounds[i][15] = stream.readShort();
            questCells[i] = readCells(stream);
            questSpawns[i] = readSpawns(stream);
        }
    }
}
