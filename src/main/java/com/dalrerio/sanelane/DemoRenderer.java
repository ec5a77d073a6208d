/*
 * Drives the game's rendering through native code. When the GL surface is created, it decodes 32
 * drawables into raw pixel arrays and passes each to setTexture with its slot index. It then
 * starts the native engine with the display size, hands over the font asset's bytes, marks the
 * game loaded and hides the loading page on the UI thread. Each frame calls nativeRender only
 * while DemoGLSurfaceView's static gameOver and pause flags are both false, sleeping to hold a
 * minimum frame time. Size changes go to nativeResize, and onStop runs native cleanup.
 */
package com.dalrerio.sanelane;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.opengl.GLSurfaceView;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class DemoRenderer implements GLSurfaceView.Renderer {
	private Context mContext;
	/**
	 * startTime is the end of the previous frame's sleep; endTime and dt hold the current frame's
	 * measured time.
	 */
	private long startTime;
	public int window_width, window_height;

	private long dt, endTime;
	
	/**
	 * The context must be an Activity. GLSurfaceView calls onSurfaceCreated before
	 * onSurfaceChanged, so the first nativeInit gets the display size read here.
	 */
	public DemoRenderer(Context context) {
		Display display = ((Activity) context).getWindowManager()
				.getDefaultDisplay();
		window_width = display.getWidth(); // deprecated
		window_height = display.getHeight(); // deprecated
	    System.err.print("window_width "+window_width+" window_height"+window_height);
		mContext = context;
	}

	/**
	 * Reads the font asset into a byte array and passes it to setFont. openFd works only on assets
	 * stored uncompressed in the package; an IOException is printed and setFont is not called.
	 */
	private void loadFont() {
		AssetManager am = mContext.getAssets();

		try {
			AssetFileDescriptor afd = am.openFd("SF Speedwaystar.mp3");
			int length = (int) afd.getLength();
			int offset = (int) afd.getStartOffset();
			InputStream is = afd.createInputStream();
			byte[] bi = new byte[length + offset];
			is.read(bi, 0, length + offset);

			setFont(bi, length);
			is.close();
			System.gc();
		} catch (IOException e) {

			e.printStackTrace();
		}
	}
	
	/**
	 * Each slot from 0 to 31 maps to one drawable, and the loop index is the slot passed to
	 * setTexture, so adding a texture needs a new case and a higher loop bound, or bmp stays null
	 * and getWidth throws.
	 */
	private void loadTextures() {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// ARGB_8888 gives 4 bytes per pixel, and turning off density scaling keeps the decoded
		// size equal to the image file's on any screen density.
		opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
		opts.inDensity = Bitmap.DENSITY_NONE;
		opts.inScaled = false;

		Bitmap bmp = null;
		for (int i = 0; i < 32; i++) {

			bmp = null;
			switch (i) {
			case 0:
				bmp = BitmapFactory.decodeResource(mContext.getResources(),
						R.drawable.sky, opts);
				break;
			case 1:
				bmp = BitmapFactory.decodeResource(mContext.getResources(),
						R.drawable.grass, opts);
				break;
			case 2:
				bmp = BitmapFactory.decodeResource(mContext.getResources(),
						R.drawable.road_texture_forest, opts);
				break;
			case 3:
				bmp = BitmapFactory.decodeResource(mContext.getResources(),
						R.drawable.cars_red, opts);
				break;
			case 4:
				bmp = BitmapFactory.decodeResource(mContext.getResources(),
						R.drawable.ponds, opts);
				break;
			case 5:
				bmp = BitmapFactory.decodeResource(mContext.getResources(),
						R.drawable.tyre, opts);
				break;
			case 6:
				bmp = BitmapFactory.decodeResource(mContext.getResources(),
						R.drawable.view_delievery_package, opts);
				break;
			case 7:
				bmp = BitmapFactory.decodeResource(mContext.getResources(),
						R.drawable.coin_texture, opts);
				break;
			case 8:
				bmp = BitmapFactory.decodeResource(mContext.getResources(),
						R.drawable.trees, opts);
				break;
			case 9:
				bmp = BitmapFactory.decodeResource(mContext.getResources(),
						R.drawable.fire_behind_car, opts);
				break;
			case 10:
				bmp = BitmapFactory.decodeResource(mContext.getResources(),
						R.drawable.road_board, opts);
				break;
			case 11:
				bmp = BitmapFactory.decodeResource(mContext.getResources(),
						R.drawable.road_cone, opts);
				break;
			case 12:
				bmp = BitmapFactory.decodeResource(mContext.getResources(),
						R.drawable.powers, opts);
				break;
			case 13:
				bmp = BitmapFactory.decodeResource(mContext.getResources(),
						R.drawable.new_best_score, opts);
				break;
			case 14:
				bmp = BitmapFactory.decodeResource(mContext.getResources(),
						R.drawable.effects, opts);
				break;
			case 15:
				bmp = BitmapFactory.decodeResource(mContext.getResources(),
						R.drawable.explosion, opts);
				break;
			case 16:
				bmp = BitmapFactory.decodeResource(mContext.getResources(),
						R.drawable.road_texture_desert, opts);
				break;
			case 17:
				bmp = BitmapFactory.decodeResource(mContext.getResources(),
						R.drawable.desert_ground, opts);
				break;
			case 18:
				bmp = BitmapFactory.decodeResource(mContext.getResources(),
						R.drawable.road_texture_snow, opts);
				break;
			case 19:
				bmp = BitmapFactory.decodeResource(mContext.getResources(),
						R.drawable.snow_ground, opts);
				break;
			case 20:
				bmp = BitmapFactory.decodeResource(mContext.getResources(),
						R.drawable.help_image, opts);
				break;
			case 21:
				bmp = BitmapFactory.decodeResource(mContext.getResources(),
						R.drawable.glass_stars, opts);
				break;
			case 22:
				bmp = BitmapFactory.decodeResource(mContext.getResources(),
						R.drawable.bomb_distance_buttons, opts);
				break;
			case 23:
				bmp = BitmapFactory.decodeResource(mContext.getResources(),
						R.drawable.transparent_white, opts);
				break;
			case 24:
				bmp = BitmapFactory.decodeResource(mContext.getResources(),
						R.drawable.missile, opts);
				break;
			case 25:
				bmp = BitmapFactory.decodeResource(mContext.getResources(),
						R.drawable.missile_explosion, opts);
				break;
			case 26:
				bmp = BitmapFactory.decodeResource(mContext.getResources(),
						R.drawable.clouds, opts);
				break;
			case 27:
				bmp = BitmapFactory.decodeResource(mContext.getResources(),
						R.drawable.crack_car, opts);
				break;
			case 28:
				bmp = BitmapFactory.decodeResource(mContext.getResources(),
						R.drawable.head_start, opts);
				break;
			case 29:
				bmp = BitmapFactory.decodeResource(mContext.getResources(),
						R.drawable.super_run_meter, opts);
				break;
			case 30:
				bmp = BitmapFactory.decodeResource(mContext.getResources(),
						R.drawable.coinsmeter, opts);
				break;
			case 31:
				bmp = BitmapFactory.decodeResource(mContext.getResources(),
						R.drawable.missilesmeter, opts);
				break;

			}

			Matrix m = new Matrix();
			m.postScale(1, -1);

			int width = bmp.getWidth();
			int height = bmp.getHeight();
			// At four bytes per pixel, a 256 by 256 texture needs 262,144 bytes.
			// copyPixelsToBuffer writes the pixels in the bitmap's own order, and array() returns
			// the buffer's backing store without copying.
			ByteBuffer bb = ByteBuffer.allocate(width * height * 4);
			bb.order(ByteOrder.nativeOrder());
			bmp.copyPixelsToBuffer(bb);
			bb.position(0);
			byte[] array = bb.array();

			// The pixels already sit in the byte array, so the bitmap's memory is freed before the
			// next decode.
			bmp.recycle();
			setTexture(array, width, height, i);

			System.gc();
		}
	}

	/**
	 * Decodes a file in two passes: the first reads only the dimensions, the second decodes with a
	 * power-of-two sample size, and any IOException gives null.
	 */
	private Bitmap decodeFile(File f) {
		Bitmap b = null;
		final int IMAGE_MAX_SIZE = 0;

		try {
			// Decode image size
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;

			FileInputStream fis = new FileInputStream(f);
			BitmapFactory.decodeStream(fis, null, o);
			fis.close();

			int scale = 1;
			if (o.outHeight > IMAGE_MAX_SIZE || o.outWidth > IMAGE_MAX_SIZE) {
				scale = (int) Math.pow(
						2.0,
						(int) Math.round(Math.log(IMAGE_MAX_SIZE
								/ (double) Math.max(o.outHeight, o.outWidth))
								/ Math.log(0.5)));
			}

			// Decode with inSampleSize
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;
			// The file is reopened because the bounds-only pass consumed the first stream.
			fis = new FileInputStream(f);
			b = BitmapFactory.decodeStream(fis, null, o2);
			fis.close();
		} catch (IOException e) {
		}

		return b;

	}
	
	@Override
	public void onSurfaceChanged(GL10 gl, int w, int h) {

			DisplayMetrics metrics = new DisplayMetrics();
			((Activity) mContext).getWindowManager().getDefaultDisplay()
					.getMetrics(metrics); // deprecated
			// nativeInit takes the display size in pixels, as the constructor sets it, also when
			// onSurfaceCreated runs again for a recreated GL context.
			window_width = metrics.widthPixels;
			window_height = metrics.heightPixels;
			// The GL viewport uses the surface size w and h, not the display size above.
			nativeResize(w, h);
	}

	/**
	 * Frame pacing: dt runs from the end of the last sleep to the end of this render. With
	 * islowDpi false the floor is 25 ms, so a 15 ms render sleeps 10 ms; with islowDpi true the
	 * floor is 40 ms. A render longer than the floor gets no sleep.
	 */
	@Override
	public void onDrawFrame(GL10 gl) {
		// While the game is over or paused, nothing is drawn and startTime is not updated, so the
		// first frame afterwards sees a large dt and does not sleep.
		if(!DemoGLSurfaceView.gameOver && !DemoGLSurfaceView.pause){
				nativeRender();	
				endTime = System.currentTimeMillis();
				dt = endTime - startTime;
				if(dt < (DemoGLSurfaceView.islowDpi?40:25)) {
					try {
						Thread.sleep((DemoGLSurfaceView.islowDpi?40:25) - dt);
					} catch(InterruptedException e) {
						e.printStackTrace();
					}
				}
				startTime = System.currentTimeMillis();
				
		}
	}
	
	/**
	 * Runs on the GL thread each time the GL context is created, so textures, native init and font
	 * are passed again after the context is recreated.
	 */
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		loadTextures();
		nativeInit(window_width, window_height);
		loadFont();
		startTime = System.currentTimeMillis();
		// gameLoaded turns true only after textures, native init and font are done.
		DemoGLSurfaceView.gameLoaded = true;
		DisplayMetrics metrics = new DisplayMetrics();
		AppObjects.getInstance().getSanelaneActivity().getWindowManager().getDefaultDisplay()
				.getMetrics(metrics);
		// Only DENSITY_LOW sets islowDpi true; every other density, listed or not, sets it false.
		// The value picks the frame floor in onDrawFrame and the flag passed to nativeReset.
		switch(metrics.densityDpi){
	      case DisplayMetrics.DENSITY_LOW:
	    	  DemoGLSurfaceView.islowDpi = true;
	          break;
	      case DisplayMetrics.DENSITY_MEDIUM:
	    	  DemoGLSurfaceView.islowDpi = false;
	          break;
	      case DisplayMetrics.DENSITY_HIGH:
	    	  DemoGLSurfaceView.islowDpi = false;
	          break;
	      case DisplayMetrics.DENSITY_TV:
	    	  DemoGLSurfaceView.islowDpi = false;
	          break;
	      case DisplayMetrics.DENSITY_XHIGH:
	    	  DemoGLSurfaceView.islowDpi = false;
	    	  break;
	      case DisplayMetrics.DENSITY_280:
	    	  DemoGLSurfaceView.islowDpi = false;
	    	  break;
	      case DisplayMetrics.DENSITY_400:
	    	  DemoGLSurfaceView.islowDpi = false;
	    	  break;
	      case DisplayMetrics.DENSITY_560:
	    	  DemoGLSurfaceView.islowDpi = false;
	    	  break;
	      default:
	    	  DemoGLSurfaceView.islowDpi = false;
	          break;
	      }
		// Views may be changed only on the UI thread, so hiding the loading page is posted to the
		// activity's handler, ahead of other queued messages.
		AppObjects.getInstance().getSanelaneActivity().getHandler().postAtFrontOfQueue(new Runnable() {
			
			@Override
			public void run() {
				Home.getInstance().loadingPage.setVisibility(View.INVISIBLE);
				
			}
		});
	}
	
	/**
	 * val is the slot index from 0 to 31 set by loadTextures; tex holds width times height times 4
	 * bytes.
	 */
	private static native void setTexture(byte[] tex, int width, int height,
			int val);

	private static native void nativeInit(int window_width, int window_height);

	private static native void nativeResize(int w, int h);

	private static native void nativeRender();

	private static native void nativeDone();

	private static native void setFont(byte[] bi, int length);

	private static native void loadSound(byte[] audiodata, int datalen,
			String file);
	
	private static native void cleanup();
	
	/**
	 * Queued by DemoGLSurfaceView.onDestroy, so it runs on the GL thread.
	 */
	public void onStop(){
		cleanup();
	}
}
