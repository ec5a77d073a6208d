/*
 * Drives the ranks tab of the home screen under Robolectric against the in-memory OpenFeint stub
 * and checks the rows it shows. Each test starts from Host.reset, and launch loads the game and
 * opens the ranks tab. friend puts scores on the hiscore leaderboard, revisitRanks makes the tab
 * fetch again, and Host.idle lets the posted answers in, so rows are read only after that order of
 * calls.
 */
package com.dalrerio.sanelane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.openfeint.api.OpenFeint;
import com.openfeint.api.resource.Leaderboard;
import com.openfeint.api.resource.Score;
import com.openfeint.api.resource.User;
import com.openfeint.api.ui.Dashboard;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RanksTest {
	private Home home;

	@Before
	public void setUp() {
		Host.reset();
	}

	/**
	 * Must run before any helper that reads home, since it sets that field.
	 */
	private void launch() {
		Host.loaded();
		home = Home.getInstance();
		Host.click(home.getLayout(), R.drawable.ranks_inactv_button);
	}

	private List<String> ranks() {
		// Reads the private statsView by reflection and returns its texts in order, so each row
		// shows as three entries: rank, name, points.
		return Host.texts(ReflectionHelpers.getField(home, "statsView"));
	}

	/** Leaves the ranks tab and comes back, without letting any answer in. */
	private void revisitRanks() {
		Host.click(home.getLayout(), R.drawable.cars_inactv_button);
		ReflectionHelpers.<View>getField(home, "chooseStats").performClick();
	}

	private void friend(String name, long points) {
		// The empty callback means the test never waits on the submit; rows are read later, after
		// a revisit and Host.idle.
		Score score = new Score(points, null);
		score.user = new User(name);
		score.submitTo(new Leaderboard(OpenFeintUtil.kSaneLaneHiScoreLeaderboardID), new Score.SubmitToCB() {
			@Override
			public void onSuccess(boolean newHighScore) {
			}
		});
	}

	@Test
	public void enableWithNobodySignedInCannotFetchScores() {
		launch();
		// With nobody signed in, the enable button shows and the list starts empty; pressing it
		// fetches, and the leaderboard stub fails while no player is signed in.
		assertEquals(View.VISIBLE, ReflectionHelpers.<View>getField(home, "enableFriendsScoreButton").getVisibility());
		assertEquals(Arrays.asList(), ranks());
		Host.click(home.getLayout(), R.drawable.enable_button);
		assertEquals(Arrays.asList("Unable to Fetch Scores ..."), ranks());
	}

	@Test
	public void openFeintSignsInAndPublishesTheSavedBestScore() {
		// The row expects 42 for 42.5, so the half is dropped rather than rounded up.
		Play.bestScore = 42.5f;
		launch();
		Host.click(home.getLayout(), R.drawable.enable_button);
		Host.click(home.getLayout(), R.drawable.openfient);
		revisitRanks();
		assertEquals(Arrays.asList("Fetching Scores ...."), ranks());
		Host.idle();
		assertEquals(Arrays.asList("1.", "Me", "42"), ranks());
	}

	@Test
	public void emptyBoardShowsNoScoresFound() {
		launch();
		Host.click(home.getLayout(), R.drawable.enable_button);
		// A service that has lost even the score kept on the device while nobody was signed in.
		OpenFeint.initialize(null, null, null);
		// initialize emptied the stub's boards and held offline scores and signed nobody in, so
		// the fetch that follows finds an empty board.
		Dashboard.open();
		revisitRanks();
		Host.idle();
		assertEquals(Arrays.asList("No scores found"), ranks());
	}

	@Test
	public void fiveRowsBestFirstWithMeAndLongNamesCut() {
		Play.bestScore = 250;
		launch();
		Host.click(home.getLayout(), R.drawable.openfient);
		friend("Ann", 500);
		friend("Bob", 200);
		friend("Cid", 100);
		friend("Dee", 50);
		// A 20-character name: the row expects its first 18 characters plus two dots.
		friend("Twenty characters!!!", 300);
		revisitRanks();
		Host.idle();
		// Ann 500, the long name 300, Me 250, Bob 200, Cid 100 and Dee 50 make six scores; only
		// the top five rows show, so Dee is left out.
		assertEquals(Arrays.asList("1.", "Ann", "500", "2.", "Twenty characters!..", "300", "3.", "Me", "250",
				"4.", "Bob", "200", "5.", "Cid", "100"), ranks());
		View stats = ReflectionHelpers.getField(home, "statsView");
		// Row height is 25 scaled from a 480-pixel design to the display: on an 800-pixel display,
		// 25 * 800 / 480 = 41.67, cut to 41. Each row's top margin plus that height must fit
		// within the stats view.
		int rowHeight = (int) (25 * stats.getDisplay().getHeight() / 480.0);
		for (TextView row : ReflectionHelpers.<List<TextView>>getField(home, "scoreLabels")) {
			int top = ((RelativeLayout.LayoutParams) row.getLayoutParams()).topMargin;
			assertTrue(top + rowHeight <= stats.getLayoutParams().height);
		}

		revisitRanks();
		// Between the revisit and idle, the tab shows only the fetching text.
		assertEquals(Arrays.asList("Fetching Scores ...."), ranks());

		// Five friends above "Me": all five pairs go to the engine.
		friend("Eve", 400);
		friend("Fay", 350);
		friend("Gus", 260);
		revisitRanks();
		Host.idle();
		// Eve 400, Fay 350 and Gus 260 all beat Me's 250, so with Ann 500 and the 300 score
		// exactly five stand above Me.
		assertEquals(5, home.numFriendsScore);
	}

	@Test
	public void gameOverWithScoresEnabledShowsTheNewBestScore() {
		Home.removeAds = true;
		launch();
		Host.click(home.getLayout(), R.drawable.openfient);
		revisitRanks();
		Host.idle();
		Host.click(home.getLayout(), R.drawable.play_button);
		// The expected best score of 120 matches the 120 frames played before the crash.
		Host.frames(120);
		Host.crash();
		// After the crash, the home layout and its stats view show again, with the new best score
		// as the only row.
		assertEquals(View.VISIBLE, home.getLayout().getVisibility());
		assertEquals(View.VISIBLE, ReflectionHelpers.<View>getField(home, "statsView").getVisibility());
		assertEquals(Arrays.asList("1.", "Me", "120"), ranks());
	}
}
