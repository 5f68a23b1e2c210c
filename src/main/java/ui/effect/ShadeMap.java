package ui.effect;

public final class ShadeMap {
    private short[] heightData;
    private int heightOffset;
    private int width;
    private int height;
    private int radius;

    /** Adds 256 to every cell inside the square of the given radius around (cx, cy). */
    public final void applyShade(int cx, int cy) {
        for (int y = cy - radius; y < cy + radius; y++) {
            for (int x = cx - radius; x < cx + radius; x++) {
                if (y >= 0 && y < height && x >= 0 && x < width) {
                    heightData[heightOffset + width * y + x] += 256;
                }
            }
        }
    }
}
