// Stand-in for the Play Games Services v2 SDK entry point (com.google.android.gms:play-services-games-v2,
// not served): initialise does nothing; the clients come from PlayGames.
package com.google.android.gms.games;

import android.content.Context;

public final class PlayGamesSdk {
    private PlayGamesSdk() {}

    public static void initialize(Context context) {}
}
