// Stand-in for Google Play services (sign-in/games service of the Play services app; none here).
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** Keeps what it is given: unlocked achievements, increments, submitted scores and event counts. */
public final class Games {

    public static final Api<Object> API = new Api<Object>("Games.API");
    public static final Scope SCOPE_GAMES = new Scope("https://www.googleapis.com/auth/games");

    public static PendingResult<Status> signOut(GoogleApiClient client) {
        return new PendingResult<Status>(new Status(0));
    }

    public static final class Achievements {
        static final Set<String> sUnlocked = new HashSet<String>();
        static final Map<String, Integer> sSteps = new HashMap<String, Integer>();

        public static Intent getAchievementsIntent(GoogleApiClient client) {
            return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
        }

        /**
         * The client is ignored, so calls record even when it is not connected; Play services
         * throws IllegalStateException then.
         */
        public static void unlock(GoogleApiClient client, String id) {
            sUnlocked.add(id);
        }

        public static void increment(GoogleApiClient client, String id, int numSteps) {
            sSteps.merge(id, numSteps, Integer::sum);
        }
    }

    public static final class Leaderboards {
        static final Map<String, Long> sScores = new HashMap<String, Long>();

        public static Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
            return new Intent("com.google.android.gms.games.VIEW_LEADERBOARD_SCORES").putExtra("leaderboardId", leaderboardId);
        }

        /**
         * Each submission replaces the stored score, even a lower one; the games service keeps the
         * player's best.
         */
        public static void submitScore(GoogleApiClient client, String leaderboardId, long score) {
            sScores.put(leaderboardId, score);
        }
    }

    public static final class Events {
        static final Map<String, Integer> sCounts = new HashMap<String, Integer>();

        public static void increment(GoogleApiClient client, String eventId, int incrementAmount) {
            sCounts.merge(eventId, incrementAmount, Integer::sum);
        }
    }
}
