package game.ui;

import java.io.DataInputStream;

public final class DataTables {
    static short[][] patrolSteps;
    static short[][][] partGroups;
    static short[][][] parts;
    static short[][][] spare;
    static short[][][] patrolRoutes;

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
}
