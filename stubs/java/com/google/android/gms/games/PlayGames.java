// Stand-in for the Play Games Services v2 client factory (play-services-games-v2, not served).
// One local player per app: its id is made once and kept in the app's private preferences.
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class PlayGames {
    private PlayGames() {}

    public static GamesSignInClient getGamesSignInClient(Activity activity) {
        return new GamesSignInClient(activity);
    }

    public static PlayersClient getPlayersClient(Activity activity) {
        return new PlayersClient(activity);
    }

    public static AchievementsClient getAchievementsClient(Activity activity) {
        return new AchievementsClient(activity);
    }

    static SharedPreferences store(Context context) {
        return context.getSharedPreferences("play_games_standin", Context.MODE_PRIVATE);
    }

    static String localPlayerId(Context context) {
        SharedPreferences prefs = store(context);
        String id = prefs.getString("player_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("player_id", id).apply();
        }
        return id;
    }
}
