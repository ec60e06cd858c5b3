// Stand-in for Google Play services (a sign-in service these machines cannot have): achievements.
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.List;

public class Achievements {

    public static final String ACTION_SHOW = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";

    /** The ids unlocked so far, in order. */
    public final List<String> unlocked = new ArrayList<>();

    public void unlock(GoogleApiClient client, String id) {
        unlocked.add(id);
    }

    public Intent getAchievementsIntent(GoogleApiClient client) {
        return new Intent(ACTION_SHOW);
    }
}
