/*
 * Checks AppActivity's two Google sign-ins: the plain one answered under RC_SIGN_IN, and the Play
 * Games one answered under RC_PLAY_SIGN_IN. It also checks achievements, which need the Play
 * client connected. Every test launches with no signed-in account, so the Play client starts
 * unconnected. Tests read started screens through nextScreen and alert texts through shownMessage.
 * They answer a screen by calling onActivityResult with its request code.
 */
package io.v2g.draftrivalsbb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.achievement.Achievements;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class GoogleSignInTest {

    Launcher app;
    AppActivity activity;

    @Before
    public void launchWithNoPlayerSignedIn() {
        GoogleSignInApi.signedIn = null;
        app = Launcher.launch();
        activity = app.activity();
    }

    @After
    public void endNetwork() {
        app.network.destroy();
    }

    /**
     * Takes the next screen started for a result and checks its action and request code. If no
     * screen was started, this fails with a NullPointerException, so call it only where a screen
     * is expected.
     */
    IntentForResult nextScreen(String action, int requestCode) {
        IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(action, screen.intent.getAction());
        assertEquals(requestCode, screen.requestCode);
        return screen;
    }

    /**
     * Fails unless the latest alert is still showing, then returns its message text.
     */
    static String shownMessage() {
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void signInHandsStatusTokenThenResultToNative() {
        assertTrue(activity.showGoogleSignIn());
        nextScreen(GoogleSignInApi.ACTION_SIGN_IN, AppActivity.RC_SIGN_IN);
        ShadowLooper.idleMainLooper(); // the Play sign-in that it starts too fails and is resolved
        // Both screens carry the same sign-in action and are told apart only by request code.
        nextScreen(GoogleSignInApi.ACTION_SIGN_IN, AppActivity.RC_PLAY_SIGN_IN);

        activity.onActivityResult(AppActivity.RC_SIGN_IN, Activity.RESULT_OK,
                new Intent().putExtra(GoogleSignInApi.EXTRA_ID_TOKEN, "id-token-1"));
        // Launcher.calls keeps only names starting with setGoogleSignIn; they must come as status,
        // then token, then result.
        assertEquals("[setGoogleSignInStatus [Signed in], setGoogleSignInToken [id-token-1], setGoogleSignInResult [true]]",
                Launcher.calls("setGoogleSignIn"));
    }

    @Test
    public void canceledSignInAndCachedFailure() {
        activity.onActivityResult(AppActivity.RC_SIGN_IN, Activity.RESULT_CANCELED, null);
        // A canceled answer still sends all three calls, with an empty token and a false result.
        assertEquals("[setGoogleSignInStatus [Sign-in canceled], setGoogleSignInToken [], setGoogleSignInResult [false]]",
                Launcher.calls("setGoogleSignIn"));

        activity.mSigninConnectionFailedListener.onConnectionFailed(new ConnectionResult(null));
        // Once the sign-in listener has seen a connection failure, showGoogleSignIn returns false
        // and starts no screen.
        assertFalse(activity.showGoogleSignIn());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void playSignInResolvesFailureThenReconnectsOnOk() {
        assertNull(shadowOf(activity).getNextStartedActivityForResult()); // the background failure is silent
        activity.startGooglePlaySignin();
        ShadowLooper.idleMainLooper();
        nextScreen(GoogleSignInApi.ACTION_SIGN_IN, AppActivity.RC_PLAY_SIGN_IN);

        // The account is set before answering, so the reconnection that RESULT_OK triggers finds a
        // signed-in player.
        GoogleSignInApi.signedIn = new GoogleSignInAccount("id-token-2");
        activity.onActivityResult(AppActivity.RC_PLAY_SIGN_IN, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();
        assertTrue(activity.getGoogleApiClientIsConnected());
    }

    @Test
    public void playSignInErrorsShowDialogs() {
        activity.onActivityResult(AppActivity.RC_PLAY_SIGN_IN, Activity.RESULT_CANCELED, null);
        // The text comes from BaseGameUtils.showActivityResultError's format; the result number is
        // RESULT_CANCELED, which is 0.
        assertEquals("Sign-in failed (result 0, error 10002)", shownMessage());

        activity.startGooglePlaySignin();
        activity.mPlayConnectionFailedListener.onConnectionFailed(new ConnectionResult(null));
        // The alert carries the message that the Play failure listener hands on, which reads
        // "error" here.
        assertEquals("error", shownMessage());
    }

    @Test
    public void achievementsOnlyWhileConnected() {
        // Keeps Games.Achievements so its unlocked list can be read before and after sign-in.
        Achievements achievements = Games.Achievements;
        activity.unlockAchievement("before-sign-in");
        activity.showAchievements();
        // While the client is unconnected, unlocking records nothing and showing starts no screen.
        assertFalse(achievements.unlocked.contains("before-sign-in"));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        GoogleSignInApi.signedIn = new GoogleSignInAccount("id-token-3");
        activity.startGooglePlaySignin();
        // Idling lets the Play client connect with the account set above, before the achievement
        // calls.
        ShadowLooper.idleMainLooper();
        activity.unlockAchievement("first-draft");
        activity.showAchievements();
        assertTrue(achievements.unlocked.contains("first-draft"));
        nextScreen(Achievements.ACTION_SHOW, AppActivity.REQUEST_ACHIEVEMENTS);

        activity.onActivityResult(AppActivity.REQUEST_ACHIEVEMENTS, GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED, null);
        // A RESULT_RECONNECT_REQUIRED answer from the achievements screen leaves the client
        // disconnected.
        assertFalse(activity.getGoogleApiClientIsConnected());
    }
}
