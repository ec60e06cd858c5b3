/*
 * Checks InAppBilling against the PlayStore binder that Launcher hands to the billing bind:
 * prices, purchase results and consumption. Each test lists gems, coins and ticket with their
 * price text, micros and currency. PlayStore owns nothing until a test calls own(). The purchase
 * data and signature in own()'s Intent are what requestVerifyPurchase must carry.
 */
package io.v2g.draftrivalsbb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.android.vending.billing.PlayStore;
import com.facebook.appevents.AppEventsLogger;

import org.cocos2dx.lib.NativeGame;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class InAppBillingTest {

    Launcher app;
    AppActivity activity;

    @Before
    public void launchWithProducts() {
        app = Launcher.launch();
        activity = app.activity();
        app.store.addProduct("gems", "$0.99", 990000, "USD");
        app.store.addProduct("coins", "1,99 €", 1990000, "EUR");
        app.store.addProduct("ticket", "$4.99", 4990000, "USD");
    }

    @After
    public void endNetwork() {
        app.network.destroy();
    }

    /** getSkuDetails answers on its own thread: waits for the native call that ends it. */
    static void awaitNative(String call) throws InterruptedException {
        // Polls every 10 ms for at most 500 tries, about five seconds, and fails with the awaited
        // call as the message.
        for (int tries = 0; !NativeGame.CALLS.contains(call); tries++) {
            assertTrue(call, tries < 500);
            Thread.sleep(10);
        }
    }

    /**
     * Builds the expected native call from a paid Intent: signature first, then purchase data.
     */
    static String verify(Intent paid) {
        return "requestVerifyPurchase [" + paid.getStringExtra("INAPP_DATA_SIGNATURE") + ", "
                + paid.getStringExtra("INAPP_PURCHASE_DATA") + "]";
    }

    @Test
    public void pricesLoadAndValidate() throws InterruptedException {
        InAppBilling.getSkuDetails(new String[]{"gems", "coins"});
        // Both requested ids have listed products, so every id gets details and validation ends
        // true.
        awaitNative("setValidated [true]");
        assertEquals("1,99 €", InAppBilling.getPrice("coins"));
        // The price text comes back exactly as listed; an id without details gives "n/a".
        assertEquals("n/a", InAppBilling.getPrice("unknown"));
    }

    @Test
    public void partialOrUnboundPricesDoNotValidate() throws InterruptedException {
        Intent owned = app.store.own("ticket");
        // PlayStore returns no details for "not-sold", so only gems comes back and validation must
        // not turn true.
        InAppBilling.getSkuDetails(new String[]{"gems", "not-sold"});
        awaitNative(verify(owned)); // owned purchases are replayed after the prices
        assertFalse(NativeGame.CALLS.contains("setValidated [true]"));

        activity.mBillingServiceConn.onServiceDisconnected(null);
        InAppBilling.getSkuDetails(new String[]{"gems"});
        // With the billing connection reported lost, a price request still ends by telling native
        // false.
        awaitNative("setValidated [false]");
    }

    @Test
    public void purchaseResultReachesNative() {
        InAppBilling.startBuyIntent("gems");
        IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PlayStore.ACTION_PURCHASE, screen.intent.getAction());
        assertEquals(AppActivity.RC_BUY, screen.requestCode);

        activity.onActivityResult(AppActivity.RC_BUY, Activity.RESULT_CANCELED, PlayStore.unpaidAnswer());
        // A canceled purchase still reaches native, with "n/a" in place of both signature and
        // data.
        assertTrue(NativeGame.CALLS.contains("requestVerifyPurchase [n/a, n/a]"));
        Intent paid = app.store.own("gems");
        activity.onActivityResult(AppActivity.RC_BUY, Activity.RESULT_OK, paid);
        // The paid answer's signature is PlayStore.sign of the data, its SHA-256 digest in Base64.
        assertTrue(NativeGame.CALLS.contains(verify(paid)));
    }

    @Test
    public void buyingAnOwnedItemReplaysOwnedPurchases() {
        Intent paid = app.store.own("coins");
        InAppBilling.startBuyIntent("coins");
        // PlayStore.getBuyIntent answers ALREADY_OWNED for coins, so no screen starts, and the
        // owned purchase is sent once for verification.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals("[" + verify(paid) + "]", Launcher.calls("requestVerifyPurchase"));
    }

    @Test
    public void finalizeConsumesAndLogsKnownSkusOnly() throws Exception {
        InAppBilling.getSkuDetails(new String[]{"gems", "coins"});
        awaitNative("setValidated [true]");
        // Cleared so only the events logged by the two finalizations are compared.
        AppEventsLogger.LOGGED.clear();
        for (String sku : new String[]{"gems", "ticket"}) {
            String data = app.store.own(sku).getStringExtra("INAPP_PURCHASE_DATA");
            // Each own() makes a fresh token, and finalizeTransaction is given that token to
            // consume.
            InAppBilling.finalizeTransaction(sku, new JSONObject(data).getString("purchaseToken"));
        }
        // Only gems is logged: its 990000 micros become 0.99 in USD. Ticket was never in the
        // loaded details, so it is consumed but not logged.
        assertEquals("[purchase 0.99 USD]", AppEventsLogger.LOGGED.toString());
        // PlayStore.consumePurchase drops a product from owned by its token, so an empty list
        // shows both purchases were consumed.
        assertTrue(activity.mBillingService.getPurchases(3, "io.v2g.draftrivalsbb", "inapp", null)
                .getStringArrayList("INAPP_PURCHASE_DATA_LIST").isEmpty());
    }
}
