/*
 * Wraps the OpenFeint library behind one lazily created instance. The first getInstance() call
 * initializes OpenFeint with the game settings, then asks for the achievement and leaderboard
 * lists; they arrive in callbacks and land in static fields. When the leaderboard list succeeds,
 * loadOfflineData submits Play.bestScore. The remaining methods unlock achievements, submit scores
 * and fetch friends' scores, each finishing in a callback rather than returning a result.
 */
package com.dalrerio.sanelane;

import com.openfeint.api.OpenFeint;
import com.openfeint.api.OpenFeintDelegate;
import com.openfeint.api.OpenFeintSettings;
import com.openfeint.api.resource.Achievement;
import com.openfeint.api.resource.Leaderboard;
import com.openfeint.api.resource.Score;
import com.openfeint.api.resource.User;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OpenFeintUtil {

	private static OpenFeintUtil openFeintUtilInstance;

	/**
	 * Used when publishHiScore receives a null board and by loadScoreData for friends' scores.
	 */
	static final String kSaneLaneHiScoreLeaderboardID = "1188357";

	static final String gameName = "Sane Lane";
	static final String gameKey = "YOUR_OPENFEINT_GAME_KEY";
	static final String gameSecret = "YOUR_OPENFEINT_GAME_SECRET";
	static final String gameID = "YOUR_OPENFEINT_GAME_ID";

	/**
	 * Null until the list callbacks from init() succeed; a failed request leaves them null.
	 */
	public static List<Achievement> achievements = null;
	public static List<Leaderboard> leaderboards = null;


	/**
	 * Synchronized so init() runs once per instance; after cleanup() the next call initializes
	 * again.
	 */
	public static synchronized OpenFeintUtil getInstance() {
		if (openFeintUtilInstance == null) { 
			openFeintUtilInstance = new OpenFeintUtil();
			openFeintUtilInstance.init();
		}
		return openFeintUtilInstance;
	}

	private void init() {
		Map<String, Object> options = new HashMap<String, Object>();
		options.put("SettingCloudStorageCompressionStrategy", "CloudStorageCompressionStrategyDefault");
		OpenFeintSettings settings = new OpenFeintSettings(gameName, gameKey, gameSecret, gameID, options);
		OpenFeint.initialize(AppObjects.getInstance().getSanelaneActivity(), settings, 
				new OpenFeintDelegate() {});	
		Achievement.list(new Achievement.ListCB() {
			public void onSuccess(List<Achievement> _achievements) {
				achievements = _achievements;
			}
		}); 
		// The best score is submitted only from this success callback, so it is sent only after
		// the leaderboards are listed.
		Leaderboard.list(new Leaderboard.ListCB() {
			public void onSuccess(List<Leaderboard> _leaderboards) {
				leaderboards = _leaderboards;
				loadOfflineData();
			}
		});		
	}

	/**
	 * The unlock result is ignored on both success and failure, so callers get no feedback.
	 */
	public void unlockAchievement(String achievementId) {
		Achievement achievement = new Achievement(achievementId); 
		achievement.unlock(new Achievement.UnlockCB() { 
			public void onSuccess(boolean newUnlock) {
				// Do nothing
			}
			@Override
			public void onFailure(String exceptionMessage) {
				// Do nothing
			}
		});
	}

	public void publishHiScore(float score, String leaderboard) {
		// The cast drops the fraction, e.g. 123.9 becomes 123; negative scores round toward zero.
		Score hiScore = new Score((long)score, null);
		String boardId = (leaderboard == null) ? kSaneLaneHiScoreLeaderboardID : leaderboard;		
		Leaderboard board = new Leaderboard(boardId);
		hiScore.submitTo(board, new Score.SubmitToCB() {
			public void onSuccess(boolean newHighScore) {
				System.err.println("Score load success");
			}
			@Override
			public void onFailure(String exceptionMessage) {
				System.err.println("score load failure: " + exceptionMessage);					
			}
		});
	}

	public void loadOfflineData() {
		publishHiScore(Play.bestScore, kSaneLaneHiScoreLeaderboardID);
	}

	/**
	 * Returns true when the request is sent, not when scores arrive; the scores reach
	 * Home.displayScores later, or nothing happens on failure.
	 */
	public boolean loadScoreData() {
		User ofuser = OpenFeint.getCurrentUser();
		if (ofuser != null) {
			Leaderboard ofboard = new Leaderboard(kSaneLaneHiScoreLeaderboardID);		
			ofboard.getFriendScores(new Leaderboard.GetScoresCB() { 
				@Override 
				public void onSuccess(List<Score> scores) { 
					Home.getInstance().displayScores(scores);
				}
				@Override
				public void onFailure(String exceptionMessage) {
					System.err.println("No scores "+exceptionMessage);
				}
			});
			return true;
		}
		else {
			System.err.println("No user logged in");			
			return false;
		}
	}

	public boolean isUserLoggedin() {
		return OpenFeint.isUserLoggedIn();
	}

	/**
	 * Only drops the reference; OpenFeint itself and the static lists are left as they are.
	 */
	public static void cleanup() {
		openFeintUtilInstance = null;
	}
}
