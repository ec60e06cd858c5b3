/*
 * Drives FacebookHelper's login, logout and friends fetch, and checks what reaches
 * NativeGame.CALLS. Every test starts logged out. loginAnswers replays the login screen's reply
 * through the activity's onActivityResult. friendsAnswer preloads GraphRequest.GRAPH with a
 * /me/friends reply before fetching.
 */
package io.v2g.draftrivalsbb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;

import org.cocos2dx.lib.NativeGame;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FacebookHelperTest {

    Launcher app;

    @Before
    public void launchLoggedOut() {
        app = Launcher.launch();
        // The current AccessToken is held in a static field, so logging out here keeps a token
        // from an earlier test from leaking in.
        FacebookHelper.logout();
    }

    @After
    public void endNetwork() {
        app.network.destroy();
    }

    /**
     * Each login must open a screen asking for exactly the "email" permission. The screen's own
     * request code is used to answer, so the callback registered for that code receives resultCode
     * and answer.
     */
    void loginAnswers(int resultCode, Intent answer) {
        FacebookHelper.login();
        IntentForResult screen = shadowOf(app.activity()).getNextStartedActivityForResult();
        assertEquals(List.of("email"), screen.intent.getStringArrayListExtra(LoginManager.EXTRA_PERMISSIONS));
        app.activity().onActivityResult(screen.requestCode, resultCode, answer);
    }

    /**
     * Builds a reply as a successful login screen gives it: the token plus the granted permission
     * names as a string list.
     */
    static Intent granted(String token, String... permissions) {
        return new Intent().putExtra(LoginManager.EXTRA_TOKEN, token)
                .putStringArrayListExtra(LoginManager.EXTRA_PERMISSIONS, new ArrayList<>(List.of(permissions)));
    }

    @Test
    public void loginReachesNativeThenLogoutClears() {
        loginAnswers(Activity.RESULT_OK, granted("fb-token", "email", "public_profile"));
        assertTrue(NativeGame.CALLS.contains("onLogin [true]"));
        assertTrue(FacebookHelper.isLoggedIn());
        assertEquals("fb-token", FacebookHelper.accessToken());
        assertTrue(FacebookHelper.hasPermission("public_profile"));
        assertFalse(FacebookHelper.hasPermission("user_friends"));
        // With both email and public_profile granted, allPermissions is true even though
        // user_friends is absent.
        assertTrue(FacebookHelper.allPermissions());

        FacebookHelper.logout();
        assertFalse(FacebookHelper.isLoggedIn());
        assertEquals("", FacebookHelper.accessToken());
        // After logout, accessToken gives an empty string, not null, and loginPermissions turns
        // false.
        assertFalse(FacebookHelper.loginPermissions());
    }

    @Test
    public void canceledFailedOrPartialLogins() {
        loginAnswers(Activity.RESULT_CANCELED, null);
        loginAnswers(Activity.RESULT_OK, new Intent().putExtra(LoginManager.EXTRA_ERROR, "network"));
        // A canceled reply and an error reply each send onLogin [false], so two entries appear in
        // that order.
        assertEquals("[onLogin [false], onLogin [false]]", Launcher.calls("onLogin"));
        assertFalse(FacebookHelper.isLoggedIn());

        loginAnswers(Activity.RESULT_OK, granted("fb-token", "public_profile"));
        // A token granted without "email" leaves loginPermissions false.
        assertFalse(FacebookHelper.loginPermissions());
    }

    static String friendsAnswer(String graph) throws Exception {
        GraphRequest.GRAPH.put("/me/friends", new JSONObject(graph));
        // Clears earlier calls, so only this fetch's onFetchFriends entries are returned.
        NativeGame.CALLS.clear();
        FacebookHelper.fetchFriends();
        // Runs the queued main-thread tasks so the fetch's result has reached native before the
        // calls are read.
        ShadowLooper.idleMainLooper();
        return Launcher.calls("onFetchFriends");
    }

    @Test
    public void fetchFriendsHandsIdsToNative() throws Exception {
        // The ids go to native as strings in reply order, inside one list after the success flag.
        assertEquals("[onFetchFriends [true, [10, 11]]]", friendsAnswer("{\"data\": [{\"id\": \"10\"}, {\"id\": \"11\"}]}"));
    }

    @Test
    public void fetchFriendsFailedOrWithoutIdFails() throws Exception {
        assertEquals("[onFetchFriends [false, []]]", friendsAnswer("{\"error\": {\"message\": \"expired\"}}"));
        // Both an error reply and a list where one entry lacks an id give false with an empty
        // list. The "10" found first is not passed on.
        assertEquals("[onFetchFriends [false, []]]", friendsAnswer("{\"data\": [{\"id\": \"10\"}, {\"name\": \"Sam\"}]}"));
    }
}
