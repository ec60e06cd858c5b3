package io.v2g.draftrivalsbb;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.provider.Settings;

import com.android.vending.billing.PlayStore;

import org.cocos2dx.lib.NativeGame;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The start: launches AppActivity under Robolectric, its Android host, doing Android's part on the
 * way. It creates NetworkService, calls its onBind and hands that binder to AppActivity's bind,
 * and hands the Play Store stand-in's binder to the billing bind. Run alone
 * (mvn -q test -Dtest=Launcher), it prints the app's log lines from launch to close; tests launch
 * the app through launch().
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    public ActivityController<AppActivity> activity;
    public ServiceController<NetworkService> network;
    public PlayStore store;

    public static Launcher launch() {
        // CALLS is static and shared by all tests, so each launch starts it empty.
        NativeGame.CALLS.clear();
        Launcher app = new Launcher();
        Application application = RuntimeEnvironment.getApplication();
        ShadowApplication android = shadowOf(application);
        // A random ANDROID_ID per launch: Long.toHexString gives 1 to 16 lowercase hex digits.
        Settings.Secure.putString(application.getContentResolver(), Settings.Secure.ANDROID_ID,
                Long.toHexString(new Random().nextLong()));

        // This must match the activity's bind intent, package included, for Robolectric to hand
        // over this binder.
        Intent networkIntent = new Intent(application, NetworkService.class).setPackage(application.getPackageName());
        app.network = Robolectric.buildService(NetworkService.class, networkIntent).create();
        // The service exists before the activity, so its binder is ready when onCreate binds.
        android.setComponentNameAndServiceForBindServiceForIntent(networkIntent,
                new ComponentName(application, NetworkService.class), app.network.get().onBind(networkIntent));

        app.store = new PlayStore(application);
        Intent billingIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        android.setComponentNameAndServiceForBindServiceForIntent(billingIntent,
                new ComponentName("com.android.vending", PlayStore.class.getName()), app.store);

        // setup runs create, start and resume, so the activity is running when launch returns.
        app.activity = Robolectric.buildActivity(AppActivity.class).setup();
        return app;
    }

    public AppActivity activity() {
        return activity.get();
    }

    /** The native calls so far whose names start with name, without the network's ticks in between. */
    public static String calls(String name) {
        List<String> calls = new ArrayList<>(NativeGame.CALLS);
        // Keeps only calls starting with name. For example, "onLogin" keeps "onLogin [false]" and
        // drops "processNetwork []".
        calls.removeIf(call -> !call.startsWith(name));
        return calls.toString();
    }

    /** The app's log lines so far, one a line. */
    public static String logs() {
        StringBuilder text = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(AppActivity.TAG)) {
            text.append(item.msg).append('\n');
        }
        return text.toString();
    }

    /** The app closes: the activity ends and, with no client bound, Android destroys the service. */
    public void close() {
        // The service goes after the activity, as Android ends it only once its last client
        // unbinds.
        activity.pause().stop().destroy();
        network.destroy();
    }

    @Test
    public void start() {
        launch().close();
        System.out.print(logs());
    }
}
