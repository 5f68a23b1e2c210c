/*
 * Draws a bitmap as a full-screen textured quad in a GLSurfaceView with OpenGL ES 1.0. The
 * constructor reads the screen size from the host activity and the frame size from
 * VirtualDevice.frame. onSurfaceCreated builds the vertex and texture-coordinate buffers from that
 * screen size, and onSurfaceChanged sets a pixel-based orthographic projection. onDrawFrame then
 * uploads VirtualDevice.snapshot into a fresh texture each frame and draws the quad.
 */
package com.yc.framework.plugin.virtual;

import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.opengl.GLUtils;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import com.yc.framework.core.AppContext;

public final class GLRenderer implements GLSurfaceView.Renderer {
	public static Bitmap frameBitmap = null;

	private FloatBuffer vertexBuffer, texCoordBuffer;// 顶点缓冲、纹理坐标缓冲

	/**
	 * Static, so every instance shares one texture name; onDrawFrame deletes and regenerates it on
	 * each frame.
	 */
	private static int textureId = 0;

	// 屏幕尺寸
	private int screenWidth;
	private int screenHeight;

	// 纹理尺寸
	private int textureWidth;
	private int textureHeight;

	private int paddedWidth;
	private int paddedHeight;
	// 纹理坐标轴最大值
	private float scaleU = 1f;
	private float scaleV = 1f;

	private float[] vertices;// 顶点数组
	private float[] texCoords; // 纹理坐标数组
	private Bitmap bitmap = null;
	public GL10 gl;
	private Bitmap snapshot = null;

	/**
	 * VirtualDevice.frame must be set before construction, because its width and height are read
	 * below.
	 */
	public GLRenderer() {
		// 初始化纹理图像bitmap
		frameBitmap = VirtualDevice.frame;

		// 获得屏幕尺寸
		screenWidth = AppContext.getInstance().getHost().getActivity().getWindowManager()
				.getDefaultDisplay().getWidth();
		screenHeight = AppContext.getInstance().getHost().getActivity().getWindowManager()
				.getDefaultDisplay().getHeight();
		Log.e("SecondRender", "width:" + screenWidth + ";height:"
				+ screenHeight);
		// 纹理尺寸
		textureWidth = frameBitmap.getWidth();
		textureHeight = frameBitmap.getHeight();
		// 计算出纹理尺寸的二次幂
		paddedHeight = nextPowerOfTwo(textureHeight);
		paddedWidth = nextPowerOfTwo(textureWidth);
		// 纹理尺寸可能有所变化，设定最大值
		scaleU = (float) textureWidth / (float) paddedWidth;
		scaleV = (float) textureHeight / (float) paddedHeight;
	}

	/**
	 * 次幂计算
	 */
	private static int nextPowerOfTwo(int n) {
		int exp;
		int pot;
		// This is the floor of log2(n); for n = 600 it is 9, and since 1 << 9 = 512 is below 600
		// the result is 1 << 10 = 1024.
		exp = (int) (Math.log(n) / Math.log(2));
		if (((1 << exp) >= n))
			pot = (1 << exp);
		else
			pot = (1 << (exp + 1));
		return pot;
	}

	/**
	 * 将float[]数组转换成FloatBuffer
	 */
	private static FloatBuffer toFloatBuffer(float[] array) {
		// The buffer is direct and in native byte order, with 4 bytes per float, so GL can read it
		// outside the Java heap.
		ByteBuffer byteBuffer = ByteBuffer.allocateDirect(array.length * 4);
		// 缓冲区字节数 = 数组长度 * float字节数
		// 设置顺序
		byteBuffer.order(ByteOrder.nativeOrder());
		// 转换为float缓冲区，用于传入GL图形库（用于传入GL管道）
		FloatBuffer floatBuffer = byteBuffer.asFloatBuffer();
		floatBuffer.put(array);
		// Rewinds to 0 so that GL reads from the first element rather than past the data just
		// written.
		floatBuffer.position(0);
		return floatBuffer;

	}

	@Override
	public void onDrawFrame(GL10 gl) {
		// 清屏
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		// The push and pop around the drawing stop any matrix change made here from carrying into
		// the next frame.
		gl.glPushMatrix();

		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

		// 删除旧纹理
		if (textureId != 0) {
			gl.glDeleteTextures(1, new int[] { textureId }, 0);
			textureId = 0;
		}

		// 创建新纹理
		if (textureId == 0) {
			// save the gl instance
			this.gl = gl;

			// genearte texture
			int[] textures = new int[1];
			gl.glGenTextures(1, textures, 0);
			textureId = textures[0];

			gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
			// 放大和缩小的采样(有线形和点采样两种，这里我们用的是线形方式)
			gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,
					GL10.GL_LINEAR);
			gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER,
					GL10.GL_LINEAR);
			// Uploads VirtualDevice.snapshot, not frameBitmap, as mip level 0 of the texture bound
			// just above.
			GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, VirtualDevice.snapshot, 0);

		}

		// 指定纹理坐标
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoordBuffer);
		// 为顶点指定顶点属性
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertexBuffer);
		// 绘制
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);

		gl.glDisable(GL10.GL_TEXTURE_2D);
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

		gl.glPopMatrix();
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		gl.glViewport(0, 0, width, height);
		// Transparent black, which replaces the opaque clear color set in onSurfaceCreated because
		// GLSurfaceView calls this method afterwards.
		gl.glClearColor(0f, 0f, 0f, 0f);

		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();

		// Top is 0 and bottom is height, so y grows downward in pixels and matches the vertex
		// coordinates.
		GLU.gluOrtho2D(gl, 0, width, height, 0);

		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
	}

	/**
	 * Vertices are in screen pixels, ordered top-left, top-right, bottom-left, bottom-right, so a
	 * four-vertex triangle strip forms two triangles covering the screen. Texture coordinates 0 to
	 * 1 map the whole texture onto them.
	 */
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// 顶点数组
		vertices = new float[] {
				// 上左
				0, 0,
				// 上右
				screenWidth, 0,
				// 下左
				0, screenHeight,
				// 下右
				screenWidth, screenHeight };

		// 纹理坐标数组（纹理作为素材贴在了顶点上面）
		texCoords = new float[] {
				// 上左
				0, 0,
				// 上右
				1, 0,
				// 下左
				0, 1,
				// 下右
				1, 1 };

		// 获得顶点缓冲
		vertexBuffer = toFloatBuffer(vertices);
		// 获得纹理坐标缓冲
		texCoordBuffer = toFloatBuffer(texCoords);
		// 设置背景黑色
		gl.glClearColor(0f, 0f, 0f, 1f);
	}

}
