/*
 * Paints VirtualDevice.frame onto a canvas, shifted by the device offset and clipped to the scaled
 * dirty area, and advances a zoom animation held in VirtualDevice's static fields by one step per
 * paint. With no zoom active, the frame is drawn at 1:1 or stretched into sourceRect. Otherwise it
 * is stretched into zoomRect, which grows during zoom-in and shrinks back to scale 1 during
 * zoom-out, repeating while zoomCount stays positive.
 */
package com.yc.framework.plugin.virtual;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.yc.framework.plugin.Painter;

final class OverlayRenderer implements Painter {
	/** Source rectangle clip. */
	private final Rect clip = new Rect();

	@Override
	public void paint(final Canvas canvas, final Rect dirty) {
		if (VirtualDevice.frame != null) {
			canvas.save();
			// Translate canvas
			canvas.translate(VirtualDevice.offsetX, VirtualDevice.offsetY);
			// Clip to the scaled dirty region
			if (dirty != null) {
				// Dirty coordinates are scaled into the translated canvas; for example, dirty
				// (10,20,110,220) with scale 2 gives a clip of (20,40,220,440).
				clip.left = (int) (dirty.left * VirtualDevice.scaleX);
				clip.top = (int) (dirty.top * VirtualDevice.scaleY);
				clip.right = (int) (dirty.right * VirtualDevice.scaleX);
				clip.bottom = (int) (dirty.bottom * VirtualDevice.scaleY);
				canvas.clipRect(clip);
			}
			// Resize canvas
			if (!VirtualDevice.zoomActive) {
				if (VirtualDevice.scaleX == 1.0f && VirtualDevice.scaleY == 1.0f) {
					canvas.drawBitmap(VirtualDevice.frame, 0.0f, 0.0f, null);
				} else {
					canvas.drawBitmap(VirtualDevice.frame, null,
							VirtualDevice.sourceRect, null);
				}
			} else if (VirtualDevice.zoomIn) {
				// zoomRect stays centered on sourceRect's center; with right 480, bottom 800 and
				// zoomScale 1.5 it becomes (-240,-400,720,1200).
				VirtualDevice.zoomRect.left = (int) (-VirtualDevice.sourceRect.right * (VirtualDevice.zoomScale - 1.0f));
				VirtualDevice.zoomRect.top = (int) (-VirtualDevice.sourceRect.bottom * (VirtualDevice.zoomScale - 1.0f));
				VirtualDevice.zoomRect.right = (int) (VirtualDevice.sourceRect.right * VirtualDevice.zoomScale);
				VirtualDevice.zoomRect.bottom = (int) (VirtualDevice.sourceRect.bottom * VirtualDevice.zoomScale);
				canvas.drawBitmap(VirtualDevice.frame, null,
						VirtualDevice.zoomRect, null);
				// The scale grows by zoomStep on each paint and is capped at zoomStep, which also
				// switches the animation to the zoom-out branch.
				VirtualDevice.zoomScale += VirtualDevice.zoomStep;
				if (VirtualDevice.zoomScale >= VirtualDevice.zoomStep) {
					VirtualDevice.zoomScale = VirtualDevice.zoomStep;
					VirtualDevice.zoomIn = false;
				}
			} else {
				VirtualDevice.zoomRect.left = (int) (-VirtualDevice.sourceRect.right * (VirtualDevice.zoomScale - 1.0f));
				VirtualDevice.zoomRect.top = (int) (-VirtualDevice.sourceRect.bottom * (VirtualDevice.zoomScale - 1.0f));
				VirtualDevice.zoomRect.right = (int) (VirtualDevice.sourceRect.right * VirtualDevice.zoomScale);
				VirtualDevice.zoomRect.bottom = (int) (VirtualDevice.sourceRect.bottom * VirtualDevice.zoomScale);
				canvas.drawBitmap(VirtualDevice.frame, null,
						VirtualDevice.zoomRect, null);
				// The scale shrinks by 0.02 on each paint, and the clamp below lands exactly on
				// 1.0 so that the equality test can succeed.
				if (VirtualDevice.zoomScale > 1.0F)
					VirtualDevice.zoomScale -= 0.02F;
				if (VirtualDevice.zoomScale < 1.0F) {
					VirtualDevice.zoomScale = 1.0F;
				}
				// Each return to 1.0 uses up one zoomCount and restarts zoom-in; the animation
				// stops once the count reaches 0.
				if ((VirtualDevice.zoomCount > 0)
						&& (VirtualDevice.zoomScale == 1.0F)) {
					VirtualDevice.zoomCount -= 1;
					VirtualDevice.zoomIn = true;
				}
				if (VirtualDevice.zoomCount <= 0) {
					VirtualDevice.zoomActive = false;
				}
			}
			// Restore canvas
			canvas.restore();
		}
	}
}
