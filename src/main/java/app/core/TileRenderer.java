/*
 * Draws a rectangle of an Image onto RenderConfig.canvas under one of the eight MIDP Sprite
 * transforms, built as an Android Matrix plus a translated clip. It tints the result with a
 * ColorMatrix hue rotation. The angle lives in the static channelScales and grows by 5 degrees on
 * every call, so repeated draws cycle the colours. The colour matrices are created lazily and,
 * like paint and transform, shared by all calls.
 */
package app.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Region;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import com.yc.framework.plugin.data.ImageWrapper;

import game.ui.Game;

public final class TileRenderer {
	public static Paint paint = new Paint();
	/** Image that PaletteSprite draws through drawTransformed (colour-cycled) instead of Game.drawFrame. */
	public static Image marker;
	public static float[] channelScales = { 1.0f, 1.0f, 1.0f };
	public static ColorMatrix colorMatrix;
	private static ColorMatrix rotationMatrix;
	private static ColorMatrix extraMatrix;
	private static ColorMatrix spareMatrix;
	private static Matrix transform = new Matrix();
	private static float brightness = 1.0f;
	private static float contrast = 1.0f;
	private static float offset = 0.0f;
	private static float saturation = 0.0f;
	
	public static int channel;

	public static void drawTransformed(Image image, int srcX, int srcY, int width,
			int height, int destX, int destY, int transformIndex) {
		Bitmap bitmap = ((ImageWrapper)image).getBitmap();
		// channel is reset to 0 on each call, so only channelScales[0] advances and the switch
		// always rotates about axis 0, the red axis for ColorMatrix.setRotate.
		channel = 0;
		channelScales[channel] += 5F;
		if (colorMatrix == null) {
			colorMatrix = new ColorMatrix();
		}
		if (TileRenderer.rotationMatrix == null) {
			TileRenderer.rotationMatrix = new ColorMatrix();
		}
		if (TileRenderer.extraMatrix == null) {
			TileRenderer.extraMatrix = new ColorMatrix();
		}
		if (TileRenderer.spareMatrix == null) {
			TileRenderer.spareMatrix = new ColorMatrix();
		}
		switch (channel)	{
			case 0:
				rotationMatrix.setRotate(0, channelScales[channel]);
				break;
			case 1:
				rotationMatrix.setRotate(1, channelScales[channel]);
				break;
			case 2:
				rotationMatrix.setRotate(2, channelScales[channel]);
				break;
		}
		// Resetting before concatenating keeps the rotation from compounding with the previous
		// call's.
		colorMatrix.reset();
	    colorMatrix.postConcat(rotationMatrix);
	    TileRenderer.paint.setColorFilter(new ColorMatrixColorFilter(
	    		colorMatrix));
	    Canvas g = RenderConfig.canvas;
		// Maps transformIndex through Game.transformMap to a Sprite transform constant.
		int orientation = Game.transformMap[transformIndex];
		int sourceX = srcX;
		int sourceY = srcY;
		int sourceWidth = width;
		int sourceHeight = height;
		int sWidth = width;
		int sHeight = height;
		// Negative source origins are raised to 0 without shrinking the size. The size is then
		// trimmed so the region stops at the bitmap's right and bottom edges: a 64-wide bitmap
		// with srcX 50 and width 20 keeps 20 - (70 - 64) = 14 columns. If no width or height is
		// left, nothing is drawn.
		if (sourceX < 0) {
			sourceX = 0;
		}
		if (sourceY < 0) {
			sourceY = 0;
		}
		if (sourceX + sourceWidth > bitmap.getWidth()) {
			sWidth -= (sourceX + sourceWidth) - bitmap.getWidth();
		}
		if (sourceY + sourceHeight > bitmap.getHeight()) {
			sHeight -= (sourceY + sourceHeight) - bitmap.getHeight();
		}
		sourceWidth = sWidth;
		sourceHeight = sHeight;
		if (sourceWidth > 0 && sourceHeight > 0) {
			if (bitmap == null) {
				throw new NullPointerException();
			}
			if (sourceX < 0 || sourceY < 0) {
				throw new IllegalArgumentException("Area out of Image: x" + sourceX
						+ " y:" + sourceY);
			}
			transform.reset();
			int dx = 0;
			int dy = 0;
			int cw = 0;
			int ch = 0;
			// For each transform, dx and dy shift the transformed bitmap so the source region
			// lands at destX, destY, and cw, ch are the drawn size, swapped for 90 and 270 degree
			// turns. With TRANS_MIRROR x maps to -x, so shifting by sourceWidth + sourceX puts
			// source column sourceX at destX + sourceWidth, the right edge.
			switch (orientation) {
			case Sprite.TRANS_NONE:
				dx = -sourceX;
				dy = -sourceY;
				cw = sourceWidth;
				ch = sourceHeight;
				break;
			case Sprite.TRANS_MIRROR_ROT270:
				transform.preScale(-1.0F, 1.0F);
				transform.preRotate(-270.0F);
				dx = -sourceY;
				dy = -sourceX;
				cw = sourceHeight;
				ch = sourceWidth;
				break;
			case Sprite.TRANS_MIRROR_ROT180:
				transform.preScale(-1.0F, 1.0F);
				transform.preRotate(-180.0F);
				dx = -sourceX;
				dy = sourceHeight + sourceY;
				cw = sourceWidth;
				ch = sourceHeight;
				break;
			case Sprite.TRANS_ROT90:
				transform.preRotate(90.0F);
				dx = sourceHeight + sourceY;
				dy = -sourceX;
				cw = sourceHeight;
				ch = sourceWidth;
				break;
			case Sprite.TRANS_MIRROR:
				transform.preScale(-1.0F, 1.0F);
				dx = sourceWidth + sourceX;
				dy = -sourceY;
				cw = sourceWidth;
				ch = sourceHeight;
				break;
			case Sprite.TRANS_ROT270:
				transform.preRotate(270.0F);
				dx = -sourceY;
				dy = sourceWidth + sourceX;
				cw = sourceHeight;
				ch = sourceWidth;
				break;
			case Sprite.TRANS_ROT180:
				transform.preRotate(180.0F);
				dx = sourceWidth + sourceX;
				dy = sourceHeight + sourceY;
				cw = sourceWidth;
				ch = sourceHeight;
				break;
			case Sprite.TRANS_MIRROR_ROT90:
				transform.preScale(-1.0F, 1.0F);
				transform.preRotate(-90.0F);
				dx = sourceHeight + sourceY;
				dy = sourceWidth + sourceX;
				cw = sourceHeight;
				ch = sourceWidth;
				break;
			default:
				throw new IllegalArgumentException("Bad transform");
			}
			// save and restore keep this clip and translation from affecting later draws on the
			// shared canvas.
			g.save();
			// The whole bitmap is drawn through the matrix, so this cw by ch clip is what limits
			// output to the source region.
			g.clipRect(destX, destY, destX + cw, destY + ch,
					Region.Op.INTERSECT);
			g.translate(destX + dx, destY + dy);
			TileRenderer.paint.setColorFilter(new ColorMatrixColorFilter(
		    		colorMatrix));
			g.drawBitmap(bitmap, transform, TileRenderer.paint);
			g.restore();
		}
	}
}
