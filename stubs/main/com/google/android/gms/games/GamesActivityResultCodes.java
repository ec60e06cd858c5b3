// Stand-in for Google Play services (a sign-in service these machines cannot have): result codes of
// the Play Games screens.
package com.google.android.gms.games;

public final class GamesActivityResultCodes {
    public static final int RESULT_RECONNECT_REQUIRED = 10001;
}
