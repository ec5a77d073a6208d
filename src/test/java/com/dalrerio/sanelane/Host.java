package com.dalrerio.sanelane;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays the host's part for the app under Robolectric: media info, the settings task, and the GL
 * thread's surface and frame calls on the renderer that the app created.
 */
final class Host {
	private Host() {
	}

	/** Drops what a previous launch left in the shared sandbox's statics. */
	static void reset() {
		AppObjects.cleanup();
		MusicManager.cleanup();
		MusicManager.isInitialized = false;
		MusicManager.isMuted = false;
		Play.bestScore = 0;
		Play.boughtFlags = 0;
		Play.totalGamesPlayed = 0;
		Play.flagsTaken = new int[3];
		Home.removeAds = false;
		Home.car1 = false;
		Home.car2 = false;
		Home.carIndex = 0;
		Home.locationIndex = 0;
		Home.isMuteMode = false;
		DemoGLSurfaceView.gameLoaded = false;
		DemoGLSurfaceView.pause = false;
		BillingService.setPaid(false);
		com.samsungapps.plasma.Plasma.setPaid(false);
		com.openfeint.api.OpenFeint.initialize(null, null, null);
	}

	static ActivityController<SaneLaneActivity> controller;

	/** Launches the app as the launcher does, up to the home screen behind its loading overlay. */
	static SaneLaneActivity launch() {
		// Every media source reports a 1000 ms duration with no preparation delay, so players can
		// prepare and start.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		PausedExecutorService executor = new PausedExecutorService();
		// AsyncTasks queue here instead of running on their own.
		ShadowPausedAsyncTask.overrideExecutor(executor);
		controller = Robolectric.buildActivity(SaneLaneActivity.class).setup();
		// Runs the queued settings task. idle() then delivers its results on the main looper.
		executor.runAll();
		idle();
		return controller.get();
	}

	/** Launches the app and lets the GL surface come up, so the game is loaded. */
	static SaneLaneActivity loaded() {
		SaneLaneActivity activity = launch();
		surface();
		return activity;
	}

	/** Launches the app, lets the GL surface come up and presses PLAY. */
	static SaneLaneActivity play() {
		SaneLaneActivity activity = loaded();
		click(Home.getInstance().getLayout(), R.drawable.play_button);
		return activity;
	}

	/** Whether the view held in owner's field is visible. */
	static boolean visible(Object owner, String field) {
		return ReflectionHelpers.<View>getField(owner, field).getVisibility() == View.VISIBLE;
	}

	/** A finger drawn across the GL view by dx and dy. */
	static void swipe(float dx, float dy) {
		View view = AppObjects.getInstance().getmGLView();
		long time = SystemClock.uptimeMillis();
		// Starts at (160, 240), with move and up 50 ms apart at the same offset.
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 160, 240, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, 160 + dx, 240 + dy, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, 160 + dx, 240 + dy, 0));
		idle();
	}

	/** Two swipes left: off the road from the middle lane. */
	static void crash() {
		// The first swipe changes lane and the second leaves the road.
		swipe(-60, 0);
		swipe(-60, 0);
	}

	/** One of MusicManager's players, such as "menuMusicPlayer". */
	static MediaPlayer player(String name) {
		return ReflectionHelpers.getField(MusicManager.getInstance(), name);
	}

	/** The GL thread's part once the surface exists. */
	static DemoRenderer surface() {
		DemoRenderer renderer = AppObjects.getInstance().getmGLView().mRenderer;
		// No GL thread runs here. The renderer's callbacks are called directly with a null GL,
		// using its own window size as the surface size.
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, renderer.window_width, renderer.window_height);
		idle();
		return renderer;
	}

	static void frames(int count) {
		DemoRenderer renderer = AppObjects.getInstance().getmGLView().mRenderer;
		for (int i = 0; i < count; i++) {
			// One call is one game tick. The tests count one frame as one metre.
			renderer.onDrawFrame(null);
		}
		idle();
	}

	static void idle() {
		shadowOf(getMainLooper()).idle();
	}

	/** Clicks the visible button under root that shows the given drawable. */
	static void click(View root, int drawable) {
		// Drawables from the same resource share a ConstantState, so an identity check matches the
		// resource.
		View button = find(root, root.getResources().getDrawable(drawable).getConstantState());
		if (button == null) {
			throw new AssertionError("no visible button with drawable " + root.getResources().getResourceEntryName(drawable));
		}
		button.performClick();
		idle();
	}

	private static View find(View view, Drawable.ConstantState state) {
		// Hidden subtrees are skipped, so a hidden button with the same drawable never matches.
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof Button && view.getBackground() != null && view.getBackground().getConstantState() == state) {
			return view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			// Children are searched last to first, so the one drawn on top wins when several
			// match.
			for (int i = group.getChildCount() - 1; i >= 0; i--) {
				View found = find(group.getChildAt(i), state);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Whether view shows the given drawable as its background or image. */
	static boolean shows(View view, int drawable) {
		Drawable.ConstantState state = view.getResources().getDrawable(drawable).getConstantState();
		Drawable shown = view instanceof ImageView ? ((ImageView) view).getDrawable() : view.getBackground();
		return shown != null && shown.getConstantState() == state;
	}

	/** Clicks a button of the dialog on screen, such as DialogInterface.BUTTON_POSITIVE. */
	static void answer(int which) {
		// Fails if no dialog exists or if the latest one is not an AlertDialog.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(which).performClick();
		idle();
	}

	/** The texts of the visible text views under view, in drawing order. */
	static List<String> texts(View view) {
		List<String> texts = new ArrayList<>();
		if (view.getVisibility() != View.VISIBLE) {
			return texts;
		}
		// Buttons are TextViews too and are left out, so only labels are collected.
		if (view instanceof TextView && !(view instanceof Button)) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				texts.addAll(texts(group.getChildAt(i)));
			}
		}
		return texts;
	}
}
