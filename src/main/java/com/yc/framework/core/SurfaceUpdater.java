/*
 * Draws frames into an Android SurfaceView by locking its canvas, clearing it to black and letting
 * CanvasRenderer paint into it. Window attach and detach, together with the surface callbacks, set
 * two flags, and a frame is drawn only when both are true. Attaching to the window and any surface
 * change each request a full redraw.
 */
package com.yc.framework.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.yc.framework.host.DirtyRect;
import com.yc.framework.host.Renderable;

/**
 * 显示画面的 SurfaceView, 每一帧由 CanvasRenderer 绘制到其中.
 */
public final class SurfaceUpdater extends SurfaceView implements SurfaceHolder.Callback, Renderable {

    public static Bitmap frame;

    private boolean attached; // 是否已附加到窗口
    private SurfaceHolder holder;
    private boolean surfaceReady; // SurfaceView已经被创建/销毁前的状态
    /**
     * Cleared for the length of a draw so isReady reports false mid-frame; starts true, so a view
     * that has never drawn counts as ready.
     */
    private boolean idle = true;

    /**
     * Creates the surface view.
     * @param context the application context
     */
    public SurfaceUpdater(Context context) {
        super(context);
        setId(268049792);
        setFocusable(true);
        setFocusableInTouchMode(true);
        setLongClickable(true);
        // 获取SurfaceView的SurfaceHolder
        holder = getHolder();
        // 设置Surface的类型:
        int accelerator = 0;
        // Tries surface types in order, falling back whenever setType throws; accelerator only
        // selects the log message below.
        try {
            holder.setType(SurfaceHolder.SURFACE_TYPE_HARDWARE);
            accelerator = 1;
        } catch (Exception e) {
            try {
                holder.setType(SurfaceHolder.SURFACE_TYPE_GPU);
                accelerator = 2;
            } catch (Exception ee) {
                holder.setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
                accelerator = 2;
            }
        }
        switch (accelerator) {
        case 1:
            Log.d("SurfaceUpdater", "Hardware surface");
            break;
        case 2:
            Log.d("SurfaceUpdater", "GPU surface");
            break;
        default:
            Log.d("SurfaceUpdater", "No hardware acceleration available");
            break;
        }
    }

    /**
     * 绘制每一帧
     * @param rect 裁剪区域
     */
    @Override
    public final void onRectChanged(DirtyRect rect) {
        // Drawing needs a live surface, which exists only between surfaceCreated and
        // surfaceDestroyed, and callbacks are registered only while attached.
        if (surfaceReady && attached) { // 必须在创建后才绘制
            idle = false;
            // Serialises draws that go through this method, so two frames never hold the canvas at
            // once.
            synchronized (holder) {
                Canvas canvas = holder.lockCanvas();
                // lockCanvas can return null when the surface is not valid; the frame is then
                // skipped and nothing is posted.
                if (canvas != null) {
                    canvas.drawColor(Color.BLACK);
                    Rect clip;
                    // A null rect, as sent on attach and on surface change, is passed on as a null
                    // clip.
                    if (rect == null) {
                        clip = null;
                    } else {
                        clip = new Rect(rect.left, rect.top, rect.right, rect.bottom);
                    }
                    CanvasRenderer.dispatchDraw(canvas, clip);
                    // Releases the lock taken by lockCanvas, and each successful lock must reach
                    // this call.
                    holder.unlockCanvasAndPost(canvas);
                }
            }
            idle = true;
        }
    }

    @Override
    public final boolean isReady() {
        return idle;
    }

    @Override
    public final View getView() {
        return this;
    }

    @Override
    public final Bitmap getBitmap() {
        return frame;
    }

    @Override
    protected final void onAttachedToWindow() {
        super.onAttachedToWindow();
        holder.addCallback(this);
        attached = true;
        // Draws at once if the surface already exists; otherwise the flags block this call and
        // surfaceChanged draws later.
        onRectChanged(null);
    }

    @Override
    protected final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        holder.removeCallback(this);
        attached = false;
    }

    @Override
    public final boolean onTrackballEvent(MotionEvent event) {
        // Sends trackball input to CanvasRenderer and returns its result to Android as handled or
        // not handled.
        return CanvasRenderer.dispatchMotionEvent(event);
    }

    @Override
    public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Android calls this at least once after surfaceCreated, so the first full frame normally
        // appears here.
        onRectChanged(null);
    }

    @Override
    public final void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
    }

}
