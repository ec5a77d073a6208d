/*
 * Starts the app with Host.launch and checks the preferences written on the first launch and read
 * on a later one. It also checks that the loading overlay stays up, and play does nothing, until
 * the GL surface is created. The second test writes preferences, clears the statics with
 * Host.reset, and launches again in the same sandbox.
 */
package com.dalrerio.sanelane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	@Before
	public void setUp() {
		Host.reset();
	}

	@Test
	public void firstLaunchWritesDefaultsAndLoadingOverlayHidesOnceSurfaceExists() {
		// Launches without a surface, so the game is not loaded yet.
		SaneLaneActivity activity = Host.launch();
		SharedPreferences prefs = activity.getPreferences(Context.MODE_PRIVATE);
		assertEquals(1, prefs.getInt("playedBefore", -1));
		assertEquals(0, prefs.getInt("carIndex", -1));
		assertEquals(0, prefs.getInt("locationIndex", -1));
		assertFalse(prefs.getBoolean("isMute", true));

		Home home = Home.getInstance();
		assertEquals(View.VISIBLE, home.getLayout().getVisibility());
		assertEquals(View.VISIBLE, home.loadingPage.getVisibility());
		// The first two texts are the best score, 0.0m, and the flag count, 0.
		assertEquals(Arrays.asList("0.0m", "0"), Host.texts(home.getLayout()).subList(0, 2));
		// Play pressed before the surface exists leaves the home screen up.
		home.playButton.performClick();
		assertEquals(View.VISIBLE, home.getLayout().getVisibility());

		// Host.surface runs the renderer's surface callbacks, which hides the overlay and marks
		// the game loaded.
		Host.surface();
		assertEquals(View.INVISIBLE, home.loadingPage.getVisibility());
		assertTrue(DemoGLSurfaceView.gameLoaded);
	}

	@Test
	public void laterLaunchReadsSavedSettings() {
		SaneLaneActivity first = Host.launch();
		first.getPreferences(Context.MODE_PRIVATE).edit()
				.putInt("carIndex", 3).putInt("locationIndex", 1).putFloat("bestScore", 123.46f)
				.putInt("boughtFlags", 12).putBoolean("isMute", true).commit();
		// Clears the statics but keeps the preferences written above, so the next launch must read
		// them back.
		Host.reset();

		Host.launch();
		Home home = Home.getInstance();
		// The best score shows one decimal, so 123.46 becomes 123.5m, and 12 is the bought-flag
		// count.
		assertEquals(Arrays.asList("123.5m", "12"), Host.texts(home.getLayout()).subList(0, 2));
		List<ImageView> cars = ReflectionHelpers.getField(home, "carsImagesArray");
		for (int i = 0; i < cars.size(); i++) {
			// Only the saved car, index 3, is visible.
			assertEquals("car " + (i + 1), i == 3 ? View.VISIBLE : View.INVISIBLE, cars.get(i).getVisibility());
		}
		List<ImageView> maps = ReflectionHelpers.getField(home, "locationImagesArray");
		assertEquals(View.VISIBLE, maps.get(1).getVisibility());
		assertTrue(MusicManager.isMuted);
	}
}
