/*
 * Checks AppActivity's lifecycle under Robolectric. Each test launches through Launcher.launch,
 * which clears NativeGame.CALLS and prepares the NetworkService and billing binds before the
 * activity is set up. The tests then assert on log lines, native calls and unbound connections.
 */
package io.v2g.draftrivalsbb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentCallbacks2;

import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;

import org.cocos2dx.lib.NativeGame;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    Launcher app;

    @After
    public void endNetwork() {
        // Destroys the NetworkService controller after every test, so no ticking service outlives
        // the test that started it.
        app.network.destroy();
    }

    @Test
    public void startBindsAndConnectsStopDisconnectsDestroyUnbinds() {
        // Set before launch, so the sign-in made at start finds an account and the Play client can
        // connect.
        GoogleSignInApi.signedIn = new GoogleSignInAccount("player");
        app = Launcher.launch();
        // The lines must appear as one block in this order: onCreate, the network service binding,
        // then both client connections.
        assertTrue(Launcher.logs().contains("AppActivity onCreate\nmNetworkServiceConn onServiceConnected to io.v2g.draftrivalsbb.NetworkService\n"
                + "AppActivity GoogleApiClient.onConnected\nAppActivity GooglePlayApiClient.onConnected\n"));
        assertTrue(AppEventsLogger.LOGGED.contains("activateApp"));
        assertTrue(app.activity().getGoogleApiClientIsConnected());

        app.activity.pause().stop();
        assertFalse(app.activity().getGoogleApiClientIsConnected());
        app.activity.destroy();
        // Two unbound connections are expected, one for each bind that Launcher prepares:
        // NetworkService and the billing intent.
        assertEquals(2, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
    }

    @Test
    public void networkTicksFromBindUntilDestroy() throws InterruptedException {
        app = Launcher.launch();
        // The pause gives the network loop time to tick more than once; each tick is one
        // "processNetwork []" entry.
        Thread.sleep(200);
        int ticks = Collections.frequency(NativeGame.CALLS, "processNetwork []");
        assertTrue(ticks > 1);
        assertEquals("startNetwork []", NativeGame.CALLS.get(0));

        app.close();
        int stopped = NativeGame.CALLS.indexOf("stopNetwork []");
        Thread.sleep(200);
        // For example, with stopNetwork at index 7 the list may reach size 9: entries 0 to 7 plus
        // one late tick.
        assertTrue(NativeGame.CALLS.size() <= stopped + 2); // at most one tick already under way
    }

    @Test
    public void trimMemoryHandsLevelToNative() {
        (app = Launcher.launch()).activity().onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
        // The trim level given to onTrimMemory reaches releaseMemory unchanged.
        assertTrue(NativeGame.CALLS.contains("releaseMemory [" + ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW + "]"));
    }
}
