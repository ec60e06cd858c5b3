/*
 * Provides a static wrapper over the Play billing AIDL service (API version 3), reached through
 * AppActivity.mBillingService. getSkuDetails loads product details on a background thread into
 * four parallel arrays, each slot describing one product. It then reports validation to native
 * code and replays owned purchases. startBuyIntent launches a purchase, whose result AppActivity
 * passes to native requestVerifyPurchase. checkOutstandingPurchases sends each owned purchase to
 * that same native call, and finalizeTransaction consumes a purchase and logs its price to
 * Facebook analytics.
 */
package io.v2g.draftrivalsbb;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.facebook.appevents.AppEventsLogger;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class InAppBilling {

    /**
     * Capacity of the parallel arrays. Slot i of skus, prices, priceMicros and priceCodes
     * describes the same product.
     */
    private static int kNumStoreItems = 11;
    /**
     * Filled in the order of the details response, not the request order. Unfilled slots stay
     * null.
     */
    public static String[] skus = new String[kNumStoreItems];
    public static String[] prices = new String[kNumStoreItems];
    public static String[] priceMicros = new String[kNumStoreItems];
    public static String[] priceCodes = new String[kNumStoreItems];

    native private static void setValidated(Boolean validated);
    native public static void requestVerifyPurchase(final String signature, final String purchaseData);

    /**
     * For example, with skus {"a","b",null,...}, "b" gives 1 and "c" gives -1.
     */
    static int getSkuIndex(String product_id) {

        int ii = 0;
        for (String sku : skus) {
            // Compared this way round so null slots just don't match; unknown ids give -1.
            if (product_id.equals(sku)) {
                return ii;
            }
            ++ii;
        }
        return -1;
    }

    /**
     * Uses the same lookup as getSkuIndex but returns the price text. It returns "n/a" for an
     * unknown id or before details have loaded.
     */
    static String getPrice(String product_id) {
        String price = "n/a";
        int ii = 0;
        for (String sku : skus) {
            if (product_id.equals(sku)) {
                price = prices[ii];
                break;
            }
            ++ii;
        }
        return price;
    }

    static void getSkuDetails(final String[] skuList) {
        // Copied into an ArrayList because the Bundle key takes an ArrayList of strings.
        final ArrayList<String> _skuList = new ArrayList<String>();
        for (String sku : skuList) {
            _skuList.add(sku);
        }
        final Bundle querySkus = new Bundle();
        querySkus.putStringArrayList("ITEM_ID_LIST", _skuList);

        // Billing calls are blocking IPC, so they run on a new thread. The static arrays are
        // written from that thread.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    IInAppBillingService billingService = ((AppActivity) Cocos2dxActivity.getContext()).mBillingService;

                    if (billingService == null) {
                        // If no billing service is bound yet, native code is told the catalog is
                        // not validated.
                        setValidated(false);
                    } else {
                        // 3 is the billing API version and "inapp" is the one-time product type.
                        Bundle skuDetails = billingService.getSkuDetails(3, "io.v2g.draftrivalsbb", "inapp", querySkus);


                        int response = skuDetails.getInt("RESPONSE_CODE");
                        // Response code 0 means the request succeeded.
                        if (response == 0) {
                            ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");

                            int ii = 0;
                            for (String thisResponse : responseList) {
                                JSONObject object = new JSONObject(thisResponse);
                                skus[ii] = object.getString("productId");
                                prices[ii] = object.getString("price");
                                priceMicros[ii] = object.getString("price_amount_micros");
                                priceCodes[ii] = object.getString("price_currency_code");
                                ++ii;
                            }

                            // Validation needs every requested sku back. For example, if 11 are
                            // requested and 10 return, setValidated is not called, but the arrays
                            // are still filled and purchases still checked.
                            if (responseList.size() == skuList.length) {
                                setValidated(true);
                            }

                            // Once the catalog is loaded, owned purchases that were never consumed
                            // are sent to native verification again.
                            checkOutstandingPurchases();
                        }
                    }

                } catch (RemoteException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        t.start();
    }

    static void startBuyIntent(String sku) {
        Bundle buyIntentBundle = null;
        IInAppBillingService billingService = ((AppActivity)Cocos2dxActivity.getContext()).mBillingService;

        // With no bound service, nothing is launched and no result is reported.
        if (billingService != null) {
            try {
                // The developer payload is an empty string.
                buyIntentBundle = billingService.getBuyIntent(3, "io.v2g.draftrivalsbb", sku, "inapp", new String());
                int response = buyIntentBundle.getInt("RESPONSE_CODE");
                if (response == 0) {
                    // The launched flow's result returns to AppActivity.onActivityResult under
                    // RC_BUY.
                    PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                    try {
                        ((AppActivity) Cocos2dxActivity.getContext()).startIntentSenderForResult(pendingIntent.getIntentSender(), AppActivity.RC_BUY, new Intent(), 0, 0, 0);
                    } catch (IntentSender.SendIntentException e) {
                        e.printStackTrace();
                    }
                } else if (response == 7) {
                    // Item already owned
                    checkOutstandingPurchases();
                }

            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    static void checkOutstandingPurchases() {

        IInAppBillingService billingService = ((AppActivity)Cocos2dxActivity.getContext()).mBillingService;

        try {
            // A null continuation token asks for the first page of owned in-app purchases.
            Bundle pendingPurchases = billingService.getPurchases(3, "io.v2g.draftrivalsbb","inapp", null);
            int response = pendingPurchases.getInt("RESPONSE_CODE");

            if (response == 0) {
                ArrayList<String> purchaseDataList = pendingPurchases.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                ArrayList<String> signatureList = pendingPurchases.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");

                // Data and signatures are paired by index, so a size mismatch skips the whole
                // batch.
                if (purchaseDataList.size() != signatureList.size()) {
                    Log.e("DraftRivals", "Signatures and purchase data sizes don't match!");
                } else {
                    int ii = 0;
                    for (String purchaseData : purchaseDataList) {
                        String signature = signatureList.get(ii++);
                        // Uses the same native entry as the RC_BUY path, so new and earlier
                        // purchases go through one verification.
                        requestVerifyPurchase(signature, purchaseData);
                    }
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Consuming makes the item purchasable again. The sale is logged only when the consume
     * succeeds and the sku has loaded details.
     */
    static void finalizeTransaction(String sku, String purchaseToken) {
        try {
            int response = ((AppActivity) Cocos2dxActivity.getContext()).mBillingService.consumePurchase(3, "io.v2g.draftrivalsbb", purchaseToken);
            if (response == 0) {

                // Report purchase to Facebook
                AppEventsLogger logger = AppEventsLogger.newLogger(Cocos2dxActivity.getContext());
                int infoIndex = getSkuIndex(sku);
                if (infoIndex >= 0) {
                    // Micros are divided by one million. For example, "990000" becomes 0.99 in the
                    // currency given by priceCodes.
                    logger.logPurchase(new BigDecimal(priceMicros[infoIndex]).divide(new BigDecimal(1000000)), Currency.getInstance(priceCodes[infoIndex]));
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
