/*
 * Stand-in for Google Play Games (play-services-games is not served), a game's server that is not
 * rebuilt here. It hands out the clients for a signed-in account; what the server holds (the
 * game's achievements with each player's progress, best scores, saved games and which of them are
 * open) is kept in memory, one store for each app.
 */
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Scope;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public final class Games {
    public static final Scope SCOPE_GAMES_LITE = new Scope("https://www.googleapis.com/auth/games_lite");

    private static final Map<Context, Server> sServers = new WeakHashMap<Context, Server>();

    /** What the server holds for one app; keys under a player start with the player's account name. */
    static final class Server {
        /** Achievement id to its total steps; 0 for a standard achievement. */
        final Map<String, Integer> achievements = new LinkedHashMap<String, Integer>();
        final Map<String, Integer> steps = new HashMap<String, Integer>();
        final Map<String, Long> scores = new HashMap<String, Long>();
        final Map<String, byte[]> saves = new HashMap<String, byte[]>();
        final Set<String> openSaves = new HashSet<String>();
    }

    static synchronized Server server(Context context) {
        Server server = sServers.get(context.getApplicationContext());
        if (server == null) {
            server = new Server();
            sServers.put(context.getApplicationContext(), server);
        }
        return server;
    }

    /**
     * Defines one of the game's achievements, as its developer would on the server: totalSteps 0
     * makes it a standard achievement, more an incremental one.
     */
    public static void defineAchievement(Context context, String achievementId, int totalSteps) {
        server(context).achievements.put(achievementId, totalSteps);
    }

    public static AchievementsClient getAchievementsClient(Activity activity, GoogleSignInAccount account) {
        return new AchievementsClient(activity, account);
    }

    public static LeaderboardsClient getLeaderboardsClient(Activity activity, GoogleSignInAccount account) {
        return new LeaderboardsClient(activity, account);
    }

    public static SnapshotsClient getSnapshotsClient(Activity activity, GoogleSignInAccount account) {
        return new SnapshotsClient(activity, account);
    }

    public static GamesClient getGamesClient(Activity activity, GoogleSignInAccount account) {
        return new GamesClient(activity, account);
    }

    public static PlayersClient getPlayersClient(Activity activity, GoogleSignInAccount account) {
        return new PlayersClient(activity, account);
    }
}
