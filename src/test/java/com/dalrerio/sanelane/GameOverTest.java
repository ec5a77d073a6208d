/*
 * Drives whole game overs through the Host helpers and checks what follows each one. It checks the
 * saved stats and best score, the return to the home screen with the menu track, the ad box that
 * can appear after a run, the rating prompt, and the leaderboard upload. Each test starts from
 * Host.reset, and most set Home.removeAds first so a crash goes home at once.
 */
package com.dalrerio.sanelane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.openfeint.api.resource.Leaderboard;
import com.openfeint.api.resource.Score;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameOverTest {
	private SaneLaneActivity activity;

	@Before
	public void setUp() {
		Host.reset();
	}

	private boolean homeShown() {
		return AppObjects.getInstance().getHomeView().getVisibility() == View.VISIBLE;
	}

	/**
	 * Starts a run from home, draws the given number of frames, then swerves off the road. In the
	 * stats test, 250 frames make a 250.0m score.
	 */
	private void playAndCrash(int frames) {
		Host.click(Home.getInstance().getLayout(), R.drawable.play_button);
		Host.frames(frames);
		Host.crash();
	}

	/** Plays runs until the game over starts the ten-second wait for an ad. */
	private void waitForAd() {
		// A crash that leaves the home screen hidden is the one waiting for an ad, and the pause
		// button must be disabled during that wait. Forty tries is the limit before the test
		// fails.
		for (int run = 0; run < 40; run++) {
			playAndCrash(1);
			if (!homeShown()) {
				assertFalse(Play.getInstance().pauseButton.isEnabled());
				return;
			}
		}
		throw new AssertionError("no game over waited for an ad");
	}

	private View adBox() {
		// Reads the private ad container by reflection, since Play exposes no getter for it.
		return ReflectionHelpers.getField(Play.getInstance(), "gameOverAdContainerView");
	}

	private void wentHomeWithMenuTrack() {
		assertTrue(homeShown());
		assertTrue(Host.player("menuMusicPlayer").isPlaying());
		assertFalse(Host.player("gameMainMusicPlayer").isPlaying());
	}

	@Test
	public void gameOverSavesStatsKeepsTheBestScoreAndGoesStraightHomeWithoutAds() {
		Home.removeAds = true;
		activity = Host.loaded();
		playAndCrash(250);
		wentHomeWithMenuTrack();
		SharedPreferences prefs = activity.getPreferences(Context.MODE_PRIVATE);
		assertEquals(1, prefs.getInt("totalGamesPlayed", 0));
		assertEquals(250f, prefs.getFloat("bestScore", 0), 0);
		// After the first run the count is 2 and after the second it is 3. So each game over adds
		// one to the count for location 0.
		assertEquals(2, prefs.getInt("flagsTaken0", 0));
		assertEquals(Arrays.asList("250.0m", "2"), Host.texts(Home.getInstance().getLayout()).subList(0, 2));

		// A shorter run of 100 frames leaves the best score at 250 while the games-played count
		// still goes up.
		playAndCrash(100);
		assertEquals(2, prefs.getInt("totalGamesPlayed", 0));
		assertEquals(250f, prefs.getFloat("bestScore", 0), 0);
		assertEquals(3, prefs.getInt("flagsTaken0", 0));
		assertEquals(Arrays.asList("250.0m", "3"), Host.texts(Home.getInstance().getLayout()).subList(0, 2));
	}

	@Test
	public void withAdsTheGameOverGoesHomeAtOnceOrWhenTheWaitRunsOut() {
		activity = Host.loaded();
		playAndCrash(10);
		// Eleven seconds passes the ten-second ad wait, so the app must be home by now whether or
		// not it waited.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		wentHomeWithMenuTrack();
		// Either the game over went home at once, leaving the pause button enabled, or it waited
		// and the box never showed.
		assertTrue(Play.getInstance().pauseButton.isEnabled() || adBox().getVisibility() != View.VISIBLE);
	}

	@Test
	public void receivedAdShowsTheBoxAndSkipGoesHome() {
		activity = Host.loaded();
		waitForAd();
		Play.getInstance().onReceiveAd(null);
		assertEquals(View.VISIBLE, adBox().getVisibility());
		// The box must be the last child of the play layout, so it is drawn above everything else.
		assertEquals(adBox(), Play.getInstance().getLayout().getChildAt(Play.getInstance().getLayout().getChildCount() - 1));
		Host.click(adBox(), R.drawable.skip_button);
		wentHomeWithMenuTrack();
		assertEquals(View.INVISIBLE, adBox().getVisibility());
		// Once skipped, the wait running out later must not change the screen again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		assertTrue(homeShown());
	}

	@Test
	public void removeOnTheAdBoxGoesHomeToTheStore() {
		activity = Host.loaded();
		waitForAd();
		Play.getInstance().onReceiveAd(null);
		Host.click(adBox(), R.drawable.remove_button);
		wentHomeWithMenuTrack();
		// The store is the coin tab view on the home screen.
		View store = ReflectionHelpers.getField(Home.getInstance(), "coinView");
		assertEquals(View.VISIBLE, store.getVisibility());
		assertTrue(Play.getInstance().pauseButton.isEnabled());
	}

	@Test
	public void failedAdGoesHomeAtOnceAndALateAnswerChangesNothing() {
		activity = Host.loaded();
		waitForAd();
		Play.getInstance().onFailedToReceiveAd(null, com.google.ads.AdRequest.ErrorCode.NO_FILL);
		wentHomeWithMenuTrack();
		assertTrue(Play.getInstance().pauseButton.isEnabled());

		// A new run has started, so a late ad answer must neither show the box nor send the player
		// home.
		Host.click(Home.getInstance().getLayout(), R.drawable.play_button);
		Play.getInstance().onReceiveAd(null);
		Play.getInstance().onFailedToReceiveAd(null, com.google.ads.AdRequest.ErrorCode.NO_FILL);
		assertEquals(View.INVISIBLE, adBox().getVisibility());
		assertFalse(homeShown());
		assertTrue(Host.player("gameMainMusicPlayer").isPlaying());
	}

	/**
	 * Returns the rating dialog only if it is showing and its message contains "rate it".
	 * Otherwise it returns null, so other dialogs do not count.
	 */
	private Dialog rating() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog == null || !dialog.isShowing()) {
			return null;
		}
		TextView message = dialog.findViewById(android.R.id.message);
		return message.getText().toString().contains("rate it") ? dialog : null;
	}

	/** Six game overs, the first of them put three days back, then the seventh. */
	private void seventhGameOverAfterThreeDays() {
		Home.removeAds = true;
		activity = Host.loaded();
		for (int i = 0; i < 6; i++) {
			playAndCrash(1);
			assertNull(rating());
		}
		SharedPreferences rater = activity.getSharedPreferences("apprater", 0);
		long firstLaunch = rater.getLong("date_firstlaunch", 0);
		// Moves the first launch back 259,200,000 ms, so on the seventh game over the current time
		// is at least the first launch plus three days.
		rater.edit().putLong("date_firstlaunch", firstLaunch - Duration.ofDays(3).toMillis()).commit();
		playAndCrash(1);
		assertNotNull(rating());
	}

	@Test
	public void ratingPromptRemindsLaterThenNeverAfterNoThanks() {
		seventhGameOverAfterThreeDays();
		Host.answer(DialogInterface.BUTTON_NEUTRAL);
		// The dialog is closed after the neutral answer.
		assertNull(rating());
		playAndCrash(1);
		// The count is now eight, still at least seven, and the flag is still unset, so the prompt
		// returns.
		assertNotNull(rating());
		Host.answer(DialogInterface.BUTTON_NEGATIVE);
		playAndCrash(1);
		assertNull(rating());
		// Declining must not open the store page.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void ratingPromptRateStartsTheMarketAndNeverShowsAgain() {
		seventhGameOverAfterThreeDays();
		Host.answer(DialogInterface.BUTTON_POSITIVE);
		Intent market = shadowOf(activity).getNextStartedActivity();
		assertEquals("market://details?id=com.dalrerio.sanelane", market.getDataString());
		playAndCrash(1);
		assertNull(rating());
	}

	@Test
	public void newBestScoreGoesToTheLeaderboardWhenScoresAreEnabled() {
		Home.removeAds = true;
		activity = Host.loaded();
		// Clicks in order through the ranks tab, the leaderboard button, the cars tab and the
		// ranks tab again, so that scores are enabled.
		Host.click(Home.getInstance().getLayout(), R.drawable.ranks_inactv_button);
		Host.click(Home.getInstance().getLayout(), R.drawable.openfient);
		Host.click(Home.getInstance().getLayout(), R.drawable.cars_inactv_button);
		Host.click(Home.getInstance().getLayout(), R.drawable.ranks_inactv_button);
		playAndCrash(120);

		final List<Score> board = new ArrayList<>();
		new Leaderboard(OpenFeintUtil.kSaneLaneHiScoreLeaderboardID).getFriendScores(new Leaderboard.GetScoresCB() {
			@Override
			public void onSuccess(List<Score> scores) {
				board.addAll(scores);
			}
		});
		// Runs the queued callback so the board list is filled before the asserts.
		Host.idle();
		assertEquals(1, board.size());
		assertEquals(120, board.get(0).score);
	}
}
