package game.ui;

import java.io.DataInputStream;

public final class DataTables {
    static short[][] tileIndex;
    static short[][][] tileLayer1;
    static short[][][] tileLayer2;
    static short[][][] tileLayer3;
    static short[][][] tileLayer4;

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
            tileLayer1 = tables[0];
            tileLayer2 = tables[1];
            tileLayer3 = tables[2];
            tileLayer4 = tables[3];
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
