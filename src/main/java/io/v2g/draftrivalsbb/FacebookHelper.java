/*
 * Serves as a static bridge between native code and the Facebook SDK. Native code calls login,
 * logout, the token and permission queries, and fetchFriends. Results come back through native
 * onLogin, which is fired from the LoginManager callback registered in AppActivity, and through
 * onFetchFriends. No login state is stored here; each query reads the SDK's current AccessToken.
 */
package io.v2g.draftrivalsbb;

import android.app.Activity;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;

import java.util.ArrayList;
import java.util.Arrays;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookHelper {

    /**
     * These read permissions are requested by login and checked by loginPermissions, so adding one
     * here affects both.
     */
    private static final String[] PERMISSIONS = {"email"};

    native public static void onLogin(boolean success);
    native public static void onFetchFriends(boolean success, String[] graphIds);

    static boolean isLoggedIn() {
        // A null current token means logged out.
        return(AccessToken.getCurrentAccessToken() != null);
    }

    static String accessToken() {
        AccessToken token = AccessToken.getCurrentAccessToken();
        // Returns an empty string rather than null when logged out.
        return (token != null) ? token.getToken() : new String();
    }

    static void login() {
        // The login result comes back through AppActivity.onActivityResult into its
        // callbackManager, then to onLogin.
        LoginManager.getInstance().logInWithReadPermissions((Activity)Cocos2dxActivity.getContext(), Arrays.asList(PERMISSIONS));
    }

    /**
     * Linear scan of the granted permissions. It returns false when there is no token.
     */
    static boolean hasPermission(String permission) {

        AccessToken token = AccessToken.getCurrentAccessToken();

        boolean has_perm = false;

        if (token != null) {
            for (String perm : token.getPermissions()) {
                if (perm.equals(permission)) {
                    has_perm = true;
                    break;
                }
            }
        }

        return has_perm;
    }

    /**
     * Returns true only if every entry in PERMISSIONS is granted. With the single "email" entry,
     * this equals hasPermission("email").
     */
    static boolean loginPermissions() {
        boolean has_perms = true;
        for (String perm : PERMISSIONS) {
            if (!hasPermission(perm)) {
                has_perms = false;
                break;
            }
        }
        return has_perms;
    }

    /**
     * Gives the same answer as loginPermissions.
     */
    static boolean allPermissions() {
        return loginPermissions();
    }

    static void logout() {
        LoginManager.getInstance().logOut();
    }

    static void fetchFriends() {
        // Runs asynchronously; the callback below reports the result.
        GraphRequest request = new GraphRequest(
                AccessToken.getCurrentAccessToken(),
                "/me/friends",
                null,
                HttpMethod.GET,
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {

                        ArrayList<String> fbids = new ArrayList<String>();
                        try {
                            // A failed request (no JSON object), a missing "data" array or a friend
                            // without "id" throws JSONException and reports failure with an empty list.
                            JSONObject friendsObject = response.getJSONObject();
                            if (friendsObject == null) throw new JSONException("Friends request failed");
                            JSONArray friendsArray = friendsObject.getJSONArray("data");
                            // Friend ids are collected in the order the response lists them.
                            for (int i=0; i<friendsArray.length(); i++) {
                                JSONObject friendObject = friendsArray.getJSONObject(i);
                                fbids.add(friendObject.getString("id"));
                            }

                            onFetchFriends(true, fbids.toArray(new String[0]));

                        } catch (JSONException e) {
                            Log.e("DraftRivals", "Error retrieving Facebook friends");
                            // Failure sends an empty array, not null.
                            onFetchFriends(false, new String[0]);
                        }

                    }
                });
        request.executeAsync();
    }
}
