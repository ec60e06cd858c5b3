// Stand-in for Google Play services (a sign-in service these machines cannot have): the account
// picker. Its answer is an Intent that a run builds: RESULT_OK with the chosen account's id token
// in the extra EXTRA_ID_TOKEN; no data or no token means the player did not sign in.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;

public class GoogleSignInApi {

    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    public static final String EXTRA_ID_TOKEN = "idToken";
    public static final int SIGN_IN_CANCELLED = 12501;

    /** The player signed in on this device through the picker; null until one does. */
    public static GoogleSignInAccount signedIn;

    /**
     * Ignores the client; Play services builds the picker from its sign-in options.
     */
    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent(ACTION_SIGN_IN);
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        String idToken = (data != null) ? data.getStringExtra(EXTRA_ID_TOKEN) : null;
        if (idToken == null) {
            return new GoogleSignInResult(new Status(SIGN_IN_CANCELLED, "Sign-in canceled"), null);
        }
        signedIn = new GoogleSignInAccount(idToken);
        return new GoogleSignInResult(new Status(0, "Signed in"), signedIn);
    }
}
