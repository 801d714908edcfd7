/*
 * Passes the GL thread's lifecycle to native engine code. SetPackPath and SetWH store the start
 * values, onSurfaceCreated hands them to nativeInit, onSurfaceChanged records the new size before
 * nativeResize, and onDrawFrame calls nativeRender. The stored width and height serve both
 * resizing and screenshots, so a capture always reads the surface's latest size. A capture asked
 * for with setScreenshotOn is taken on the next frame, right after that frame is rendered.
 */
package com.tortara.Render;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import java.nio.ByteBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Drives the engine from the GL thread: its start with the values DipanGLSurfaceView.init gives,
 * each new size and each frame.
 */
public class NdkGLRenderer implements GLSurfaceView.Renderer {

	private String mPackPath = "";
	private String mPackName = "";
	private String mMac = "";
	private String mUserAgent = "";
	/**
	 * Surface size in pixels. It is zero until SetWH or onSurfaceChanged sets it, and it is the
	 * size nativeInit receives.
	 */
	private int mWidth;
	private int mHeight;
	/**
	 * Set by setScreenshotOn and cleared by the next onDrawFrame, so each request captures exactly
	 * one frame.
	 */
	private boolean mScreenshotOn = false;
	/**
	 * Null until the first capture; each capture replaces it with a new bitmap.
	 */
	private Bitmap mScreenshot = null;

	public void SetPackPath(String packpath, String packname, String mac, String userAgent)
	{
		mPackPath = packpath;
		mPackName = packname;
		mMac = mac;
		mUserAgent = userAgent;
	}

	public void SetWH(int width, int height)
	{
		mWidth = width;
		mHeight = height;
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// Uses whatever SetPackPath and SetWH stored earlier; if they were never called, the
		// strings are empty and the size is zero.
		nativeInit(mPackPath, mPackName, mMac, mUserAgent, mWidth, mHeight);
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		// Stored before the native resize so a later capture reads the new size.
		SetWH(width, height);
		nativeResize(width, height);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		nativeRender();
		if (mScreenshotOn) {
			mScreenshotOn = false;
			// GL rows run bottom-up, so the read frame is flipped into the bitmap.
			ByteBuffer buf = ByteBuffer.allocateDirect(mWidth * mHeight * 4);
			// Four bytes per pixel (RGBA), so a 1280×720 surface needs 3,686,400 bytes. The read
			// follows nativeRender and so captures this frame.
			GLES20.glReadPixels(0, 0, mWidth, mHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buf);
			Bitmap frame = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
			frame.copyPixelsFromBuffer(buf);
			Matrix flip = new Matrix();
			// A y scale of -1 mirrors the rows; createBitmap applies it while copying into a new
			// bitmap.
			flip.preScale(1, -1);
			mScreenshot = Bitmap.createBitmap(frame, 0, 0, mWidth, mHeight, flip, false);
		}
	}

	/** The next drawn frame is read back into the bitmap that getScreenshot returns. */
	public void setScreenshotOn()
	{
		mScreenshotOn = true;
	}

	public Bitmap getScreenshot()
	{
		return mScreenshot;
	}

	private native void nativeInit(String packpath, String packname, String mac, String userAgent, int width, int height);
	private native void nativeResize(int width, int height);
	private native void nativeRender();
	public static native void timerCome();
	public native void OpenglClear();
	public native void InsertText(String text, int ntype);
	public native void AppAlertOK(int ntype, int num, String text, String datapath);
	public native void MemoryWarning(int nlevel);
	public native void handleTouchEvent(int nkind, int nid, float x, float y);
	public native void inputRect(int ntype, int width, int height, String text);
}
