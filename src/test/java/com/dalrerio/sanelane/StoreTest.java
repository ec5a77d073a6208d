/*
 * Checks purchases from three stores against their stubs: Google billing, switched by
 * BillingService.setPaid; Amazon, by calling the observer directly; and Samsung, switched by
 * Plasma.setPaid. Each test starts from a fresh loaded activity. Results are read from the star
 * count on the home layout, the activity's private preferences, static flags on Home and Play, and
 * whether the ad and lock views show.
 */
package com.dalrerio.sanelane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amazon.inapp.purchasing.GetUserIdResponse;
import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.Receipt;
import com.samsungapps.plasma.Plasma;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class StoreTest {
	private SaneLaneActivity activity;
	private Home home;
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		Host.reset();
		activity = Host.loaded();
		home = Home.getInstance();
		// Purchases are saved in these private preferences, so the tests read them back here.
		prefs = activity.getPreferences(Context.MODE_PRIVATE);
	}

	private String stars() {
		// The star count is the second text on the home layout.
		return Host.texts(home.getLayout()).get(1);
	}

	/** Shows car 11 (carIndex 10) or car 12 (carIndex 11) with PREV. */
	private void showCar(int carIndex) {
		// Presses PREV 12 - carIndex times: once for carIndex 11 and twice for carIndex 10.
		for (int i = carIndex; i < 12; i++) {
			Host.click(ReflectionHelpers.getField(home, "carsView"), R.drawable.previous_button);
		}
	}

	/** Plays and pauses, so the pause screen shows its ad, then goes home from there. */
	private void pauseOnce() {
		Host.click(home.getLayout(), R.drawable.play_button);
		Host.click(Play.getInstance().getLayout(), R.drawable.pause_button);
		ReflectionHelpers.<ViewGroup>getField(Play.getInstance(), "pauseOptions").getChildAt(2).performClick();
		Host.idle();
		// The pause ad must be showing here, so that a later purchase that removes ads can be seen
		// hiding it.
		assertTrue(Host.visible(Play.getInstance(), "pauseAdView"));
	}

	private void buyEverything() {
		Host.click(home.getLayout(), R.drawable.shops_inactv_button);
		View store = ReflectionHelpers.getField(home, "coinView");
		// The three star packs add 3 + 8 + 15 = 26 stars when paid, which is the total the paid
		// tests expect.
		for (int item : new int[] { R.drawable.a3_stars, R.drawable.a8_stars, R.drawable.a15_stars, R.drawable.remove_ads }) {
			Host.click(store, item);
		}
		Host.click(home.getLayout(), R.drawable.cars_inactv_button);
		// Car 11 is the one get_now buys here, so a paid run sets Home.car1.
		showCar(10);
		Host.click(home.getLayout(), R.drawable.get_now_button);
	}

	@Test
	public void unpaidBillingGrantsAndSavesNothing() {
		buyEverything();
		assertEquals("0", stars());
		assertEquals(0, Play.boughtFlags);
		assertFalse(Home.removeAds);
		assertFalse(Home.car1);
		assertTrue(Host.visible(home, "getNow"));
		// The defaults are chosen to expose a missing write: -1 shows that boughtFlags was never
		// saved, and true shows that removeAds was never saved as false, while car1 must have no
		// key at all.
		assertEquals(0, prefs.getInt("boughtFlags", -1));
		assertFalse(prefs.contains("car1"));
		assertFalse(prefs.getBoolean("removeAds", true));
	}

	@Test
	public void paidBillingAddsStarsRemovesAdsAndUnlocksTheCar() {
		// With paid set, the billing stub answers RESULT_OK and PURCHASED through the observer's
		// handler, after each request returns.
		BillingService.setPaid(true);
		pauseOnce();
		buyEverything();
		assertEquals("26", stars());
		// The saved boughtFlags holds the same 26 as the star count shown.
		assertEquals(26, prefs.getInt("boughtFlags", 0));
		assertTrue(prefs.getBoolean("removeAds", false));
		// Removing ads hides both the home ad container and the pause ad shown earlier by
		// pauseOnce.
		assertFalse(Host.visible(home, "adViewContainer"));
		assertFalse(Host.visible(Play.getInstance(), "pauseAdView"));
		assertEquals(View.INVISIBLE, home.removeAdsButton.getVisibility());
		assertTrue(Home.car1);
		assertTrue(prefs.getBoolean("car1", false));
		assertFalse(Host.visible(home, "lockImage"));
		assertFalse(Host.visible(home, "getNow"));

		// After all the purchases, play still starts: the play view shows and the home layout
		// hides.
		Host.click(home.getLayout(), R.drawable.play_button);
		assertEquals(View.VISIBLE, AppObjects.getInstance().getPlayView().getVisibility());
		assertEquals(View.INVISIBLE, home.getLayout().getVisibility());
	}

	@Test
	public void paidBillingGetNowOnCarTwelveUnlocksIt() {
		BillingService.setPaid(true);
		// One PREV press shows car 12, and get_now then unlocks only car2.
		showCar(11);
		Host.click(home.getLayout(), R.drawable.get_now_button);
		assertTrue(Home.car2);
		assertFalse(Home.car1);
		assertTrue(prefs.getBoolean("car2", false));
		assertFalse(Host.visible(home, "lockImage"));
	}

	@Test
	public void amazonObserverTakesTheUserPurchasesAndRevokedSkus() {
		pauseOnce();
		ButtonClickerObserver observer = new ButtonClickerObserver(activity);
		observer.onGetUserIdResponse(new GetUserIdResponse("1", GetUserIdResponse.GetUserIdRequestStatus.SUCCESSFUL, "amazon-user"));
		// A successful user id answer makes the activity keep that user.
		assertEquals("amazon-user", activity.getCurrentUser());

		observer.onPurchaseResponse(new PurchaseResponse("amazon-user", PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL,
				new Receipt("sanelane.8stars", Item.ItemType.CONSUMABLE)));
		observer.onPurchaseResponse(new PurchaseResponse("amazon-user", PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL,
				new Receipt("sanelane.removeads", Item.ItemType.ENTITLED)));
		observer.onPurchaseResponse(new PurchaseResponse("amazon-user", PurchaseResponse.PurchaseRequestStatus.FAILED,
				new Receipt("sanelane.15stars", Item.ItemType.CONSUMABLE)));
		// Only 8 stars show: the 15-star answer was FAILED, so it adds nothing, and removeads
		// grants no stars.
		assertEquals("8", stars());
		assertEquals(8, prefs.getInt("boughtFlags", 0));
		assertTrue(prefs.getBoolean("removeAds", false));
		assertEquals(View.INVISIBLE, home.removeAdsButton.getVisibility());
		assertFalse(Host.visible(Play.getInstance(), "pauseAdView"));

		Set<Receipt> receipts = new HashSet<>();
		receipts.add(new Receipt("sanelane.car1", Item.ItemType.ENTITLED));
		observer.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse("2",
				PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus.SUCCESSFUL, receipts, Collections.<String>emptySet()));
		// A receipt for car1 in a purchase updates answer saves the car as owned.
		assertTrue(prefs.getBoolean("car1", false));
		observer.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse("3",
				PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus.SUCCESSFUL, Collections.<Receipt>emptySet(),
				new HashSet<>(List.of("sanelane.car1", "sanelane.removeads"))));
		// Revoked SKUs undo both the car1 receipt and the earlier removeads purchase, so the
		// remove-ads button shows again.
		assertFalse(Home.car1);
		assertFalse(prefs.getBoolean("car1", true));
		assertFalse(prefs.getBoolean("removeAds", true));
		assertEquals(View.VISIBLE, home.removeAdsButton.getVisibility());
	}

	private void buyFromSamsung(samsungInApp store) {
		store.purchase3Stars();
		store.purchase8Stars();
		store.purchase15Stars();
		store.purchaseRemoveAds();
		store.purchaseCar1();
		store.purchaseCar2();
		// Answers come back through the main looper, so idle must run before the results are read.
		Host.idle();
	}

	@Test
	public void samsungPurchasesFailUnpaidAndApplyEachItemPaid() {
		samsungInApp store = new samsungInApp();
		store.initPlasma(activity);
		store.purchase3Stars();
		Host.idle();
		Dialog failed = ShadowDialog.getLatestDialog();
		// Unpaid, the store answers with a failure dialog and grants no stars.
		assertEquals("Failed to purchase the item (1)",
				((TextView) failed.findViewById(android.R.id.message)).getText().toString());
		assertEquals("0", stars());

		failed.dismiss();
		// A direct call with these arguments after the dismiss must leave no dialog showing.
		store.onPurchaseItemFinished(0, 100, null);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		Plasma.setPaid(true);
		pauseOnce();
		buyFromSamsung(store);
		// Buying all six items paid gives 3 + 8 + 15 = 26 stars and both cars, with no dialog left
		// open.
		assertEquals("26", stars());
		assertEquals(26, prefs.getInt("boughtFlags", 0));
		assertTrue(prefs.getBoolean("removeAds", false));
		assertFalse(Host.visible(Play.getInstance(), "pauseAdView"));
		assertTrue(prefs.getBoolean("car1", false));
		assertTrue(prefs.getBoolean("car2", false));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void disableAdsHidesTheAdsOfBothScreens() {
		SaneLaneActivity.disableAds();
		// disableAds hides every ad view of both screens and sets Home.removeAds.
		assertFalse(Host.visible(home, "adViewContainer"));
		assertEquals(View.INVISIBLE, ReflectionHelpers.<View>getField(Play.getInstance(), "pauseAdView").getVisibility());
		assertEquals(View.INVISIBLE, ReflectionHelpers.<View>getField(Play.getInstance(), "gameOverAdContainerView").getVisibility());
		assertTrue(Home.removeAds);
		Host.click(home.getLayout(), R.drawable.play_button);
		Host.click(Play.getInstance().getLayout(), R.drawable.pause_button);
		// Pausing after that keeps the pause ad hidden, so the pause screen does not bring it
		// back.
		assertEquals(View.INVISIBLE, ReflectionHelpers.<View>getField(Play.getInstance(), "pauseAdView").getVisibility());
	}
}
