// Stand-in for the native game (the C++ half of this Cocos2d-x app, not rebuilt here): Robolectric
// shadows that implement the app's native methods. Each call is recorded with its arguments in
// CALLS, as "name [arguments]", where runs and tests read it; startNetwork answers true.
package org.cocos2dx.lib;

import io.v2g.draftrivalsbb.AppActivity;
import io.v2g.draftrivalsbb.FacebookHelper;
import io.v2g.draftrivalsbb.InAppBilling;
import io.v2g.draftrivalsbb.NetworkService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowService;

/**
 * Each shadow method does nothing but pass its name and arguments to record, which formats them
 * with Arrays.deepToString so that a nested array shows its elements: onFetchFriends(true, {"a",
 * "b"}) is kept as "onFetchFriends [true, [a, b]]".
 */
public class NativeGame {

    public static final List<String> CALLS = Collections.synchronizedList(new ArrayList<>());

    static void record(String name, Object... arguments) {
        CALLS.add(name + " " + Arrays.deepToString(arguments));
    }

    @Implements(AppActivity.class)
    public static class AppActivityShadow extends ShadowActivity {
        @Implementation
        protected void releaseMemory(int level) {
            record("releaseMemory", level);
        }

        @Implementation
        protected void setGoogleSignInResult(boolean result) {
            record("setGoogleSignInResult", result);
        }

        @Implementation
        protected void setGoogleSignInStatus(String status) {
            record("setGoogleSignInStatus", status);
        }

        @Implementation
        protected void setGoogleSignInToken(String token) {
            record("setGoogleSignInToken", token);
        }
    }

    @Implements(NetworkService.class)
    public static class NetworkServiceShadow extends ShadowService {
        @Implementation
        protected boolean startNetwork() {
            record("startNetwork");
            return true;
        }

        @Implementation
        protected void stopNetwork() {
            record("stopNetwork");
        }

        @Implementation
        protected void processNetwork() {
            record("processNetwork");
        }
    }

    @Implements(FacebookHelper.class)
    public static class FacebookHelperShadow {
        @Implementation
        protected static void onLogin(boolean success) {
            record("onLogin", success);
        }

        @Implementation
        protected static void onFetchFriends(boolean success, String[] graphIds) {
            record("onFetchFriends", success, graphIds);
        }
    }

    @Implements(InAppBilling.class)
    public static class InAppBillingShadow {
        @Implementation
        protected static void setValidated(Boolean validated) {
            record("setValidated", validated);
        }

        @Implementation
        protected static void requestVerifyPurchase(String signature, String purchaseData) {
            record("requestVerifyPurchase", signature, purchaseData);
        }
    }
}
