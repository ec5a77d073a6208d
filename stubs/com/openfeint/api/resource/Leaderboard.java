/*
 * Stand-in for the OpenFeint SDK (its servers are gone): a leaderboard kept in memory, holding
 * each player's best score. Scores submitted while nobody is signed in wait on the device and
 * count for the player who signs in next.
 */
package com.openfeint.api.resource;

import com.openfeint.api.OpenFeint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Leaderboard {
    private static final Map<String, Map<String, Score>> sBoards = new LinkedHashMap<String, Map<String, Score>>();
    private static final Map<Score, Leaderboard> sOffline = new LinkedHashMap<Score, Leaderboard>();

    public final String resourceID;

    public Leaderboard(String resourceID) {
        this.resourceID = resourceID;
    }

    public abstract static class ListCB {
        public abstract void onSuccess(List<Leaderboard> leaderboards);

        public void onFailure(String exceptionMessage) {
        }
    }

    public abstract static class GetScoresCB {
        public abstract void onSuccess(List<Score> scores);

        public void onFailure(String exceptionMessage) {
        }
    }

    public static synchronized void clearAll() {
        sBoards.clear();
        sOffline.clear();
    }

    /** Holds a score submitted while nobody is signed in. */
    static synchronized void keepOffline(Score score, Leaderboard board) {
        sOffline.put(score, board);
    }

    /** Counts the scores held on the device for the player who has just signed in. */
    public static synchronized void submitOffline(User player) {
        for (Map.Entry<Score, Leaderboard> held : sOffline.entrySet()) {
            if (held.getKey().user == null) {
                held.getKey().user = player;
            }
            held.getValue().keep(held.getKey());
        }
        sOffline.clear();
    }

    /** The boards that hold scores. */
    public static void list(final ListCB cb) {
        final List<Leaderboard> boards = new ArrayList<Leaderboard>();
        synchronized (Leaderboard.class) {
            for (String id : sBoards.keySet()) {
                boards.add(new Leaderboard(id));
            }
        }
        OpenFeint.post(new Runnable() {
            public void run() {
                cb.onSuccess(boards);
            }
        });
    }

    /** Keeps the score if it is its user's best on this board; says whether it was. */
    boolean keep(Score score) {
        synchronized (Leaderboard.class) {
            Map<String, Score> board = sBoards.get(resourceID);
            if (board == null) {
                board = new HashMap<String, Score>();
                sBoards.put(resourceID, board);
            }
            Score best = board.get(score.user.name);
            if (best != null && best.score >= score.score) {
                return false;
            }
            board.put(score.user.name, score);
            return true;
        }
    }

    /** Every score on the board as it stands now, best first; fails while no player is signed in. */
    public void getFriendScores(final GetScoresCB cb) {
        final boolean signedIn = OpenFeint.isUserLoggedIn();
        final List<Score> scores = new ArrayList<Score>();
        synchronized (Leaderboard.class) {
            Map<String, Score> board = sBoards.get(resourceID);
            if (board != null) {
                scores.addAll(board.values());
            }
        }
        Collections.sort(scores, new Comparator<Score>() {
            public int compare(Score a, Score b) {
                return Long.compare(b.score, a.score);
            }
        });
        OpenFeint.post(new Runnable() {
            public void run() {
                if (signedIn) {
                    cb.onSuccess(scores);
                } else {
                    cb.onFailure("No user logged in");
                }
            }
        });
    }
}
