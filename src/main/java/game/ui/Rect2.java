/*
 * Stores a rectangle in shorts, computing its right and bottom edges once.
 */
package game.ui;

// 矩形
public final class Rect2 {
    short x, y, right, bottom, width, height;
    
    public Rect2(int x, int y, int width, int height) {
        this.x = (short)x;
        this.y = (short)y;
        // Sums past short range wrap when cast.
        this.right = (short)(x + width);
        this.bottom = (short)(y + height);
        this.width = (short)width;
        this.height = (short)height;
    }
}
