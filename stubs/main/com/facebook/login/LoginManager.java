// Stand-in for the Facebook SDK (a sign-in service with a server these machines cannot have): login.
// logInWithReadPermissions opens the login screen for result. Its answer is an Intent that a run
// builds: RESULT_OK with EXTRA_TOKEN and EXTRA_PERMISSIONS (the granted ones), EXTRA_ERROR with a
// message, or a canceled result.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

public class LoginManager {

    public static final int REQUEST_CODE = 64206;
    public static final String ACTION_LOGIN = "com.facebook.LOGIN";
    public static final String EXTRA_TOKEN = "access_token";
    public static final String EXTRA_PERMISSIONS = "permissions";
    public static final String EXTRA_ERROR = "error";

    private static final LoginManager instance = new LoginManager();

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(REQUEST_CODE, (resultCode, data) -> {
            String token = (data != null) ? data.getStringExtra(EXTRA_TOKEN) : null;
            if (data != null && data.hasExtra(EXTRA_ERROR)) {
                callback.onError(new FacebookException(data.getStringExtra(EXTRA_ERROR)));
            } else if (resultCode != Activity.RESULT_OK || token == null) {
                callback.onCancel();
            } else {
                ArrayList<String> granted = data.getStringArrayListExtra(EXTRA_PERMISSIONS);
                AccessToken accessToken = new AccessToken(token, new HashSet<>(granted));
                AccessToken.setCurrentAccessToken(accessToken);
                callback.onSuccess(new LoginResult(accessToken));
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent loginScreen = new Intent(ACTION_LOGIN).putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<>(permissions));
        activity.startActivityForResult(loginScreen, REQUEST_CODE);
    }

    /**
     * Only the token is cleared here; the SDK also clears the current Profile.
     */
    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
