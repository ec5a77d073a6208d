/*
 * Turns single-finger swipes on the game's GL view into direction codes for native game code, and
 * passes the view's pause, resume, reset and clean-up on to native methods. The static flags
 * gameOver and pause are shared with DemoRenderer, whose onDrawFrame calls native rendering only
 * while both are false. islowDpi is set by the renderer and passed on in nativeReset. The
 * constructor leaves gameOver true, so nothing renders until onReset clears it, and cleanPrevGame
 * sets it again before native clean-up.
 */
package com.dalrerio.sanelane;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

class DemoGLSurfaceView extends GLSurfaceView {
	DemoRenderer mRenderer;
	private float mLastX, mLastY, mLastZ;
	/**
	 * Read by DemoRenderer.onDrawFrame; while true, native rendering stops and onTouchEvent
	 * ignores touches.
	 */
	public static boolean gameOver ;
	public static boolean gameLoaded;
	public static int deathType ;
	public static boolean pause ;
	private boolean mInitialized = false;
	private final float NOISE = 2.0f;
	private SaneLaneActivity mContext;
	public static int savePoint;
	public static boolean islowDpi = true;
	public void updateNativeSavePoint(){

	}
	public void resetNativeResetSavePoint(){
		nativeResetSavePoint();
	}
	/**
	 * The context must be a SaneLaneActivity or the cast throws; gameOver starts true so the GL
	 * thread renders nothing until onReset.
	 */
	public DemoGLSurfaceView(Context context) {
		super(context);
		mContext = (SaneLaneActivity) context;
		this.updateNativeSavePoint();
		mRenderer = new DemoRenderer(context);
		setRenderer(mRenderer);
		gameOver = true;
		mInitialized = false;
	}
	/**
	 * Anchor point, moved to the latest point after each handled move, so distances are measured
	 * between move events, not from the touch-down point.
	 */
	float oldLocationX = 0;
	float oldLocationY = 0;
	/**
	 * swipe marks that a direction was already sent in this gesture; swipeDownRightLeftDone allows
	 * at most one left or right per gesture.
	 */
	boolean swipe = false;
	boolean swipeLeft = false;
	boolean swipeRight = false;
	boolean swipeDown = false;
	boolean swipeUp = false;
	boolean swipeDownRightLeftDone = false;
	int index = 0;
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN && !gameOver && !pause) {
			
			// A new gesture clears every direction flag so its first move can send a direction
			// again.
			swipe = false;
			swipeLeft = false;
			swipeRight = false;
			swipeDown = false;
			swipeUp = false;
			swipeDownRightLeftDone = false;
			oldLocationX =  event.getX();
			oldLocationY = event.getY() ;
			index = event.getPointerId(0);
		}
		if (event.getAction() == MotionEvent.ACTION_UP && !gameOver && !pause) {
			nativeTouchUP();
		}
		if (event.getAction() == MotionEvent.ACTION_MOVE && !gameOver && !pause) {
			
			try {
				 event.findPointerIndex(index);
				 
				 float newLocationX = event.getX() ;
				 float newLocationY = event.getY() ;
				 float rightorleftdist,upordowndist;
				 if(newLocationX - oldLocationX > 0){
					 rightorleftdist =  newLocationX - oldLocationX;
				 } else {
					 rightorleftdist =  oldLocationX - newLocationX;
				 }
				 if(newLocationY - oldLocationY > 0){
					 upordowndist =  newLocationY - oldLocationY;
				 } else {
					 upordowndist =  oldLocationY - newLocationY;
				 }
				 
				 // Movement under 10 pixels on both axes is ignored without moving the anchor, so
				 // slow drags add up until one axis reaches 10.
				 if(rightorleftdist < 10 && upordowndist < 10) {
					 return false ;
				 }
				 // Vertical when the vertical distance times 0.6 exceeds the horizontal one: dx
				 // 10, dy 20 gives 12 > 10, vertical; dx 15, dy 20 gives 12 < 15, horizontal.
				 if(upordowndist*0.6 > rightorleftdist){
					 if(!swipe){
						 if(newLocationY - oldLocationY > 0){
							 swipeDown = true;
						 } else {
							 swipeUp = true;
						 }
					 }
				 } else if( swipe && swipeDownRightLeftDone && !swipeDown && !swipeUp){
					 // horizontal swipe already handled for this gesture
				 } else { 
					 // After a vertical swipe, a sideways step counts only when nearly flat: dx
					 // 30, dy 5 gives 3 < 5, so the anchor moves and nothing is sent; dx 30, dy 2
					 // gives 3 > 2 and sets swipeRight.
					 if((swipeDown || swipeUp) && rightorleftdist*0.1 < upordowndist ){
						 oldLocationX = newLocationX;
						 oldLocationY = newLocationY;
						 return false;
					 }
					 if(newLocationX - oldLocationX > 0){
						 swipeRight = true;
					 } else {
						 swipeLeft = true;
					 }
				 }
				 // Direction codes sent to native code are 0 up, 1 down, 2 left and 3 right, with
				 // screen y growing downward.
				 if(!swipe && swipeDown ){
					 swipe = true; 
					 nativeTouchMove(1);
				 }
				 if(swipeLeft && !swipeDownRightLeftDone && (!swipe || !swipeUp || !swipeDown) ){
					 swipe = true;
					 swipeDownRightLeftDone = true;
					 nativeTouchMove(2);
				 } 
				 if(swipeRight && !swipeDownRightLeftDone && (!swipe || !swipeUp || !swipeDown) ){
					 swipe = true;
					 swipeDownRightLeftDone = true;
					 nativeTouchMove(3);
				 }
				 if(swipeUp && !swipe ){
					 swipe = true;
					 nativeTouchMove(0);
				 }
				 
				 oldLocationX = newLocationX;
				 oldLocationY = newLocationY;
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return true;
	}

	@Override
	public void onPause() {
		super.onPause();
		pause = true;
		nativePause();
	}

	@Override
	public void onResume() {
		System.gc();
		super.onResume();
		pause = false;
		nativeResume();
	}

	public void onDestroy() {
		queueEvent(new Runnable() {
			public void run() {
				mRenderer.onStop();
			}
		});
	}

	public void onReset(){
		System.gc();
		// The native side receives the current car, location, flag state, games played and a 1/0
		// low-density flag. gameOver is cleared only after that call, so rendering resumes against
		// the new game. The GL thread resumes too, as RESET and HOME leave the pause screen
		// without onResume.
		super.onResume();
		nativeReset(Home.carIndex, Home.locationIndex, Play.flagsTaken[Home.locationIndex], Play.totalGamesPlayed, (islowDpi? 1:0) );
		gameOver = false;
		pause = false;
	}
	/**
	 * gameOver is set before native clean-up so onDrawFrame stops calling nativeRender for the old
	 * game.
	 */
	public void cleanPrevGame(){
		gameOver = true;
		nativeCleanPrevGame();
	}

	private static native void nativeTouchUP();

	private static native void nativeTouchDOWN();

	private static native void nativeTouchMove(int dir);

	private static native void nativeTilt(float f);
	
	private static native void nativeReset(int carType, int road,
			int isFlag, int totalGamesPlayed, int isLowDpi);
	
	private static native void nativeCleanPrevGame();
	
	private static native void nativePause();
	
	private static native void nativeResume();
	
	private static native void updateSavePoint(int[] ints, float[] floats);
	private static native void updateNativeObjectiveArray(int[] objectiveMeter,int[] objectiveNumber);
	private static native void updateNativeObjectiveArrayAtIndex(int objectiveIndex);

	private static native void nativeResetSavePoint();
		
	
}
