/*
 * Runs the native network loop as a bound service. onBind starts native networking and, on
 * success, schedules run to call processNetwork every 30 ms. onDestroy stops the scheduler, then
 * native networking. AppActivity binds in onCreate and unbinds in onDestroy.
 */
package io.v2g.draftrivalsbb;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class NetworkService extends Service implements Runnable {

    /**
     * A single thread means processNetwork calls never overlap.
     */
    private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
    private final int PERIOD_MS = 30;

    private native boolean startNetwork();
    private native void stopNetwork();
    private native void processNetwork();

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {

        Log.i("DraftRivals", "NetworkService onBind");

        Binder binder = null;
        // If start fails, onBind returns null and schedules no loop, so the client's
        // onServiceConnected is not called.
        if (!startNetwork()) {
            Log.e("DraftRivals", "NetworkService unable to start network!");
        } else {
            // Starts immediately. At a fixed rate, a call that runs past 30 ms delays the next
            // call rather than overlapping it.
            scheduler.scheduleAtFixedRate(this, 0, PERIOD_MS, TimeUnit.MILLISECONDS);
            binder = new Binder();
        }

        return binder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("DraftRivals", "NetworkService onDestroy");

        // shutdown cancels later periodic runs but does not wait for one already running.
        scheduler.shutdown();
        stopNetwork();
    }

    @Override
    public void run() {
        processNetwork();
    }
}
