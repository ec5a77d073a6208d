/*
 * Stand-in for the OpenFeint SDK (its servers are gone): a score on a leaderboard. A submitted
 * score counts for its user, or for the signed-in player when it names none. While no player is
 * signed in the submit fails, but the score is kept on the device until a player signs in. The
 * in-memory service takes the score at once and answers later.
 */
package com.openfeint.api.resource;

import com.openfeint.api.OpenFeint;

public class Score {
    public final long score;
    public final String displayText;
    public User user;

    public Score(long score, String displayText) {
        this.score = score;
        this.displayText = displayText;
    }

    public abstract static class SubmitToCB {
        public abstract void onSuccess(boolean newHighScore);

        public void onFailure(String exceptionMessage) {
        }
    }

    public void submitTo(Leaderboard board, final SubmitToCB cb) {
        final User player = OpenFeint.getCurrentUser();
        if (player != null && user == null) {
            user = player;
        }
        if (player == null) {
            Leaderboard.keepOffline(this, board);
        }
        final boolean newHighScore = player != null && board.keep(this);
        OpenFeint.post(new Runnable() {
            public void run() {
                if (player == null) {
                    cb.onFailure("No user logged in");
                } else {
                    cb.onSuccess(newHighScore);
                }
            }
        });
    }
}
