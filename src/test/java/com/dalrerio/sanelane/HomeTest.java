/*
 * Checks the home screen's tabs, car and map pickers, lock dialogs, sound toggle and link buttons
 * through clicks. Private views are read by reflection, and saved choices are read from the
 * activity's preferences. Expected sizes are scaled from a 320 by 480 design grid to the real
 * display, the same way the app sizes them. Each test begins with a fresh load after Host.reset.
 */
package com.dalrerio.sanelane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	private SaneLaneActivity activity;
	private Home home;
	private View layout;

	@Before
	public void setUp() {
		Host.reset();
		activity = Host.loaded();
		home = Home.getInstance();
		layout = home.getLayout();
	}

	/**
	 * Returns a private field of the Home instance. The caller's declared type picks T.
	 */
	private <T> T field(String name) {
		return ReflectionHelpers.getField(home, name);
	}

	/**
	 * Returns -1 when the key was never written, so a missing save fails the equality checks.
	 */
	private int saved(String key) {
		return activity.getPreferences(Context.MODE_PRIVATE).getInt(key, -1);
	}

	/**
	 * Scales design units to pixels against a 480-unit height. For example, 50 units on an
	 * 800-pixel-tall display is 50 * 800 / 480 = 83.3, which truncates to 83.
	 */
	private int height(float units) {
		return (int) (units * activity.getWindowManager().getDefaultDisplay().getHeight() / 480.0);
	}

	/**
	 * Scales against a 320-unit width. For example, the engine bar's 155 * 0.80 = 124 units on a
	 * 480-pixel-wide display is 186 pixels.
	 */
	private int width(float units) {
		return (int) (units * activity.getWindowManager().getDefaultDisplay().getWidth() / 320.0);
	}

	/**
	 * Returns the index of the single visible image, or -1 if none is visible. It fails if a
	 * second visible image is found.
	 */
	private int shownIndex(String images) {
		List<ImageView> views = field(images);
		int shown = -1;
		for (int i = 0; i < views.size(); i++) {
			if (views.get(i).getVisibility() == View.VISIBLE) {
				assertEquals("one image shown", -1, shown);
				shown = i;
			}
		}
		return shown;
	}

	@Test
	public void eachTabShowsItsViewAndTakesTheActiveImageAndHeight() {
		String[] views = { "carsView", "locationsView", "coinView", "statsView" };
		String[] tabs = { "chooseCar", "chooseLocation", "chooseCoin", "chooseStats" };
		int[] inactive = { R.drawable.cars_inactv_button, R.drawable.maps_inactv_button,
				R.drawable.shops_inactv_button, R.drawable.ranks_inactv_button };
		int[] active = { R.drawable.cars_actv_button, R.drawable.maps_actv_button,
				R.drawable.shops_actv_button, R.drawable.ranks_actv_button };
		// Visits the maps, shop and ranks tabs, then ends back on cars. After each click, every
		// tab is checked for its view's visibility, its image and its height.
		for (int tab : new int[] { 1, 2, 3, 0 }) {
			Host.click(layout, inactive[tab]);
			for (int i = 0; i < 4; i++) {
				View button = field(tabs[i]);
				assertEquals(views[i], i == tab, Host.visible(home, views[i]));
				assertTrue(tabs[i], Host.shows(button, i == tab ? active[i] : inactive[i]));
				// The active tab is 50 units tall and the others are 25.
				assertEquals(tabs[i], height(i == tab ? 50 : 25), button.getLayoutParams().height);
			}
		}
	}

	@Test
	public void carsStepAndWrapShowingBarsAndLocksAndSaveTheIndex() {
		View cars = field("carsView");
		// Going back from car 0 wraps to the last car, index 11, and saves that index at once.
		Host.click(cars, R.drawable.previous_button);
		assertEquals(11, shownIndex("carsImagesArray"));
		assertEquals(11, saved("carIndex"));
		// Car 11 shows the lock with a "get now" button, and the flag-count message is hidden.
		assertTrue(Host.visible(home, "lockImage"));
		assertTrue(Host.visible(home, "getNow"));
		assertFalse(Host.visible(home, "lockMessage"));
		// The engine bar is 80% of the full 155-unit bar width.
		assertEquals(width(155 * 0.80f), this.<View>field("engineValueBar").getLayoutParams().width);

		Host.click(cars, R.drawable.next_button);
		assertEquals(0, shownIndex("carsImagesArray"));
		assertFalse(Host.visible(home, "lockImage"));
		assertFalse(Host.visible(home, "getNow"));

		// Car 1 is locked behind a flag count, so the message shows 3 and the unlock image is
		// shown.
		Host.click(cars, R.drawable.next_button);
		assertEquals(1, saved("carIndex"));
		assertTrue(Host.visible(home, "lockImage"));
		assertTrue(Host.visible(home, "itemUnlockMessage"));
		assertEquals("3", this.<TextView>field("lockMessage").getText().toString());
		assertEquals(width(155 * 0.4f), this.<View>field("bodyValueBar").getLayoutParams().width);
		assertEquals(width(155 * 0.05f), this.<View>field("addOnValueBar").getLayoutParams().width);
	}

	@Test
	public void mapsStepAndWrapShowingLocksAndSaveTheIndex() {
		// The maps picker has three locations: the lock shows 10 on the second and 25 on the
		// third.
		Host.click(layout, R.drawable.maps_inactv_button);
		View maps = field("locationsView");
		Host.click(maps, R.drawable.next_button);
		assertEquals(1, shownIndex("locationImagesArray"));
		assertEquals(1, saved("locationIndex"));
		assertEquals("10", this.<TextView>field("lockMessage").getText().toString());
		assertTrue(Host.shows(field("itemUnlockMessage"), R.drawable.unlock_message_map));

		Host.click(maps, R.drawable.next_button);
		assertEquals("25", this.<TextView>field("lockMessage").getText().toString());
		// Going forward from the third location wraps to 0, which is unlocked.
		Host.click(maps, R.drawable.next_button);
		assertEquals(0, shownIndex("locationImagesArray"));
		assertFalse(Host.visible(home, "lockImage"));

		// Going back from 0 wraps to index 2 and saves it.
		Host.click(maps, R.drawable.previous_button);
		assertEquals(2, shownIndex("locationImagesArray"));
		assertEquals(2, saved("locationIndex"));
	}

	@Test
	public void lockedCarStopsPlayAndOkStepsBackToTheStore() {
		// Eight bought flags leave car 3 locked.
		Play.boughtFlags = 8;
		View cars = field("carsView");
		Host.click(cars, R.drawable.next_button);
		Host.click(cars, R.drawable.next_button);
		Host.click(cars, R.drawable.next_button);
		assertEquals(3, Home.carIndex);

		Host.click(layout, R.drawable.play_button);
		// The home layout stays visible, so play did not start and the lock dialog opened instead.
		assertEquals(View.VISIBLE, layout.getVisibility());
		// Answering OK steps back to car 2 and opens the store tab.
		Host.answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(2, Home.carIndex);
		assertEquals(2, saved("carIndex"));
		assertEquals(2, shownIndex("carsImagesArray"));
		assertEquals(width(155 * 0.45f), this.<View>field("bodyValueBar").getLayoutParams().width);
		assertTrue(Host.visible(home, "coinView"));
		assertFalse(Host.visible(home, "carsView"));
	}

	@Test
	public void lockedMapStopsTabSwitchAndCancelStepsBackAndStays() {
		// Twelve flags are fewer than the 25 that location 2 asks for.
		Play.boughtFlags = 12;
		Host.click(layout, R.drawable.maps_inactv_button);
		View maps = field("locationsView");
		Host.click(maps, R.drawable.previous_button);
		assertEquals(2, Home.locationIndex);

		// A tab switch while on a locked map opens the dialog instead of the shop.
		Host.click(layout, R.drawable.shops_inactv_button);
		assertFalse(Host.visible(home, "coinView"));
		// Cancel steps back to location 1 and saves it, but stays on the maps tab.
		Host.answer(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(1, Home.locationIndex);
		assertEquals(1, saved("locationIndex"));
		assertEquals(1, shownIndex("locationImagesArray"));
		assertTrue(Host.visible(home, "locationsView"));
		assertFalse(Host.visible(home, "coinView"));
	}

	@Test
	public void unboughtCarDialogOnlyCloses() {
		// Car 11 is bought rather than earned, so answering its dialog only closes it and keeps
		// the selection.
		Host.click(field("carsView"), R.drawable.previous_button);
		Host.click(layout, R.drawable.play_button);
		Host.answer(DialogInterface.BUTTON_POSITIVE);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(11, Home.carIndex);
		assertTrue(Host.visible(home, "carsView"));
		assertEquals(View.VISIBLE, layout.getVisibility());
	}

	@Test
	public void soundTogglesIconSavedStateAndVolumes() {
		// Muting swaps the icon, saves isMute, sets the static flag and drops the menu volume to
		// 0.
		Host.click(layout, R.drawable.speaker_on);
		assertTrue(Host.shows(field("soundButton"), R.drawable.speaker_off));
		assertTrue(activity.getPreferences(Context.MODE_PRIVATE).getBoolean("isMute", false));
		assertTrue(MusicManager.isMuted);
		android.media.MediaPlayer menu = ReflectionHelpers.getField(MusicManager.getInstance(), "menuMusicPlayer");
		assertEquals(0f, shadowOf(menu).getLeftVolume(), 0);

		Host.click(layout, R.drawable.speaker_off);
		assertTrue(Host.shows(field("soundButton"), R.drawable.speaker_on));
		assertFalse(MusicManager.isMuted);
		// Unmuting restores volume 0.5 and keeps the menu track playing.
		assertEquals(0.5f, shadowOf(menu).getLeftVolume(), 0);
		assertTrue(menu.isPlaying());

		// Mutes again and then relaunches, so the saved mute state carries into the new launch.
		// Unmuting there must start only the menu track.
		Host.click(layout, R.drawable.speaker_on);
		Host.reset();
		Host.loaded();
		Host.click(Home.getInstance().getLayout(), R.drawable.speaker_off);
		assertTrue(Host.player("menuMusicPlayer").isPlaying());
		assertFalse(Host.player("gameMainMusicPlayer").isPlaying());
		assertFalse(Host.player("gamePowerMusicPlayer").isPlaying());
	}

	@Test
	public void helpOpensAndClosesAndRateAndLikeStartTheirPages() {
		Host.click(layout, R.drawable.help);
		assertEquals(View.VISIBLE, home.helpPage.getVisibility());
		((android.view.ViewGroup) home.helpPage).getChildAt(1).performClick();
		assertEquals(View.INVISIBLE, home.helpPage.getVisibility());

		Host.click(layout, R.drawable.rate_button);
		Intent rate = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals("market://details?id=com.dalrerio.sanelane", rate.getDataString());
		Host.click(layout, R.drawable.facebooklike);
		Intent like = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, like.getAction());
		assertTrue(like.getDataString().startsWith("http://www.facebook.com/"));
		// Only the two expected pages were started.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
