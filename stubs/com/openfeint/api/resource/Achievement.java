/*
 * Stand-in for the OpenFeint SDK (its servers are gone): achievements kept in memory. The game
 * defines none ahead, so the list holds those unlocked so far.
 */
package com.openfeint.api.resource;

import com.openfeint.api.OpenFeint;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class Achievement {
    private static final Set<String> sUnlocked = new LinkedHashSet<String>();

    public final String resourceID;

    public Achievement(String resourceID) {
        this.resourceID = resourceID;
    }

    public abstract static class ListCB {
        public abstract void onSuccess(List<Achievement> achievements);

        public void onFailure(String exceptionMessage) {
        }
    }

    public abstract static class UnlockCB {
        public abstract void onSuccess(boolean newUnlock);

        public void onFailure(String exceptionMessage) {
        }
    }

    public static synchronized void clearAll() {
        sUnlocked.clear();
    }

    public static void list(final ListCB cb) {
        final List<Achievement> achievements = new ArrayList<Achievement>();
        synchronized (Achievement.class) {
            for (String id : sUnlocked) {
                achievements.add(new Achievement(id));
            }
        }
        OpenFeint.post(new Runnable() {
            public void run() {
                cb.onSuccess(achievements);
            }
        });
    }

    public void unlock(final UnlockCB cb) {
        final boolean signedIn = OpenFeint.isUserLoggedIn();
        final boolean newUnlock;
        synchronized (Achievement.class) {
            newUnlock = signedIn && sUnlocked.add(resourceID);
        }
        OpenFeint.post(new Runnable() {
            public void run() {
                if (signedIn) {
                    cb.onSuccess(newUnlock);
                } else {
                    cb.onFailure("No user logged in");
                }
            }
        });
    }
}
