package com.yc.framework.host;

/**
 * A rectangle given by its four edges.
 */
public final class DirtyRect {
    /**
     * Sides of the rectangle.
     */
    public int left, top, right, bottom;

    /**
     * Check equality between this rect an another.
     *
     * @param obj The other rect.
     * @return True if all edges are the same.
     */
    @Override
    public final boolean equals(final Object obj) {
        // Also returns false for null, since instanceof fails on null.
        if (!(obj instanceof DirtyRect)) {
            return false;
        }
        DirtyRect rect = (DirtyRect) obj;
        // Equal only when all four edges match.
        return (null != rect) && (left == rect.left) && (top == rect.top) && (right == rect.right) && (bottom == rect.bottom);
    }

    @Override
    public final String toString() {
        // For example, edges 1, 2, 3, 4 give "Rect(1, 2 - 3, 4)".
        return new StringBuilder(32).append("Rect(").append(left).append(", ").append(top).append(" - ").append(right).append(", ").append(
                bottom).append(")").toString();
    }
}
