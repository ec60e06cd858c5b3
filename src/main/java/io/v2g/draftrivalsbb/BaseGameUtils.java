package io.v2g.draftrivalsbb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.IntentSender;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Play Games sign-in helpers: starting a failed connection's resolution, and error dialogs.
 */
public class BaseGameUtils {

    /**
     * Starts the result's resolution under requestCode and returns true; without one, or when it
     * cannot be started, shows errorMessage in a dialog and returns false.
     */
    public static boolean resolveConnectionFailure(Activity activity, GoogleApiClient client,
            ConnectionResult result, int requestCode, String errorMessage) {
        // Without a resolution, or when starting it throws, control falls through to the dialog.
        // So the caller gets false exactly when a dialog was shown.
        if (result.hasResolution()) {
            try {
                result.startResolutionForResult(activity, requestCode);
                return true;
            } catch (IntentSender.SendIntentException e) {
                Log.e("DraftRivals", "Unable to start the sign-in resolution", e);
            }
        }
        showAlert(activity, errorMessage);
        return false;
    }

    /** Tells the user that sign-in failed, with the screen's result code and the error code. */
    public static void showActivityResultError(Activity activity, int requestCode, int actResp, int errorCode) {
        // A canceled screen (0) with error 10002 reads "Sign-in failed (result 0, error 10002)".
        showAlert(activity, String.format("Sign-in failed (result %d, error %d)", actResp, errorCode));
    }

    static void showAlert(Activity activity, String message) {
        // The null listener means OK only closes the dialog.
        new AlertDialog.Builder(activity).setMessage(message).setNeutralButton(android.R.string.ok, null).show();
    }
}
