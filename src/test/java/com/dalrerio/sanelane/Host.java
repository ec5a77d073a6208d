package com.dalrerio.sanelane;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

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

	/** Launches the app as the launcher does, up to the home screen behind its loading overlay. */
	static SaneLaneActivity launch() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		PausedExecutorService executor = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(executor);
		SaneLaneActivity activity = Robolectric.buildActivity(SaneLaneActivity.class).setup().get();
		executor.runAll();
		idle();
		return activity;
	}

	/** The GL thread's part once the surface exists. */
	static DemoRenderer surface() {
		DemoRenderer renderer = AppObjects.getInstance().getmGLView().mRenderer;
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, renderer.window_width, renderer.window_height);
		idle();
		return renderer;
	}

	static void frames(int count) {
		DemoRenderer renderer = AppObjects.getInstance().getmGLView().mRenderer;
		for (int i = 0; i < count; i++) {
			renderer.onDrawFrame(null);
		}
		idle();
	}

	static void idle() {
		shadowOf(getMainLooper()).idle();
	}

	/** The texts of the visible text views under view, in drawing order. */
	static List<String> texts(View view) {
		List<String> texts = new ArrayList<>();
		if (view.getVisibility() != View.VISIBLE) {
			return texts;
		}
		if (view instanceof TextView && !(view instanceof android.widget.Button)) {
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
