/*
 * Draws a horizontal slice of an image: the canvas is clipped to an extent-sized box at the
 * origin, and the bitmap is shifted left by srcX so that slice fills the box.
 */
package app.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;

import javax.microedition.lcdui.Image;

import com.yc.framework.plugin.data.ImageWrapper;

public final class ClippedBitmapDrawer {
	private static PointF position = new PointF();
	private static Matrix matrix = new Matrix();
	
	public static void drawClipped(Image image, Canvas canvas, Paint paint, float srcX, float extentWidth, float extentHeight, float originX, float originY) {
		// A zero width or height draws nothing and skips the save and restore.
		if (extentWidth != 0.0F && extentHeight != 0.0F) {
			Bitmap bitmap = ((ImageWrapper)image).getBitmap();
			ClippedBitmapDrawer.position.x = originX;
			ClippedBitmapDrawer.position.y = originY;			
			canvas.save();
			float x;
			float y;
			x = ClippedBitmapDrawer.position.x;
			y = ClippedBitmapDrawer.position.y;
			canvas.clipRect(x - 0.0F, y - 0.0F, x - 0.0F + extentWidth, y - 0.0F + extentHeight);
			// render the bitmap segment
			canvas.drawBitmap(bitmap, x - 0.0F - srcX, y - 0.0F - 0.0F, paint);
			canvas.restore();
		}
	}
}
