/*
 * Stand-in for the OpenFeint SDK (its servers are gone). Its service lives in memory for one SDK
 * session: initialize starts it empty with nobody signed in, and the dashboard signs the local
 * player in, who then gets the scores kept on the device while nobody was. Answers reach their
 * callbacks on the main thread, after the call returns.
 */
package com.openfeint.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.openfeint.api.resource.Achievement;
import com.openfeint.api.resource.Leaderboard;
import com.openfeint.api.resource.User;

public class OpenFeint {
    private static final String LOCAL_PLAYER = "Player";

    private static User sCurrentUser;

    public static synchronized void initialize(Context context, OpenFeintSettings settings,
            OpenFeintDelegate delegate) {
        sCurrentUser = null;
        Leaderboard.clearAll();
        Achievement.clearAll();
    }

    public static synchronized void login() {
        if (sCurrentUser == null) {
            sCurrentUser = new User(LOCAL_PLAYER);
            Leaderboard.submitOffline(sCurrentUser);
        }
    }

    public static synchronized User getCurrentUser() {
        return sCurrentUser;
    }

    public static synchronized boolean isUserLoggedIn() {
        return sCurrentUser != null;
    }

    public static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }
}
