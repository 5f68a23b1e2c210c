package game.ui;

public final class DataTables {
    static short[][] tileIndex;
    static short[][][] tileLayer1;
    static short[][][] tileLayer2;
    static short[][][] tileLayer3;
    static short[][][] tileLayer4;
}
