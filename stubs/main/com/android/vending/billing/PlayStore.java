// Stand-in for the Play Store's billing service (a billing host these machines cannot have). It
// sells the products that a run lists and answers unpaid: its purchase screen ends without
// RESULT_OK (unpaidAnswer) and nothing is owned, unless a test's own call to own() makes it so.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class PlayStore extends IInAppBillingService.Stub {

    public static final String ACTION_PURCHASE = "com.android.vending.billing.PURCHASE";
    static final int OK = 0, USER_CANCELED = 1, ITEM_UNAVAILABLE = 4, ALREADY_OWNED = 7, NOT_OWNED = 8;

    private final Context context;
    private final Map<String, JSONObject> products = new LinkedHashMap<>();
    private final Map<String, String> owned = new LinkedHashMap<>(); // product id to purchase data
    private final Map<String, String> tokens = new LinkedHashMap<>(); // purchase token to product id

    public PlayStore(Context context) {
        this.context = context;
    }

    /** Lists a product: price is the text shown, micros its amount in millionths of currency. */
    public synchronized void addProduct(String id, String price, long micros, String currency) {
        products.put(id, new JSONObject(Map.of("productId", id, "price", price,
                "price_amount_micros", micros, "price_currency_code", currency)));
    }

    /** What the purchase screen answers: no payment is made here. */
    public static Intent unpaidAnswer() {
        return new Intent().putExtra("RESPONSE_CODE", USER_CANCELED);
    }

    /** A test's own call: makes id owned, as a paid purchase would, and gives its RESULT_OK answer. */
    public synchronized Intent own(String id) {
        String token = UUID.randomUUID().toString();
        String data = new JSONObject(Map.of("productId", id, "purchaseToken", token)).toString();
        owned.put(id, data);
        tokens.put(token, id);
        return new Intent().putExtra("RESPONSE_CODE", OK)
                .putExtra("INAPP_PURCHASE_DATA", data).putExtra("INAPP_DATA_SIGNATURE", sign(data));
    }

    /** The store's signature of purchase data: its SHA-256 digest in Base64. */
    static String sign(String data) {
        // A keyless digest, unlike the real store's RSA signature, so tests can recompute it.
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(data.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(digest, Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Bundle answer(int responseCode) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", responseCode);
        return bundle;
    }

    @Override
    public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<>();
        for (String id : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            if (products.containsKey(id)) {
                details.add(products.get(id).toString());
            }
        }
        Bundle bundle = answer(OK);
        bundle.putStringArrayList("DETAILS_LIST", details);
        return bundle;
    }

    @Override
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        if (!products.containsKey(sku)) {
            return answer(ITEM_UNAVAILABLE);
        }
        if (owned.containsKey(sku)) {
            return answer(ALREADY_OWNED);
        }
        Bundle bundle = answer(OK);
        bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0,
                new Intent(ACTION_PURCHASE).putExtra("sku", sku), PendingIntent.FLAG_IMMUTABLE));
        return bundle;
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> signatures = new ArrayList<>();
        for (String data : owned.values()) {
            signatures.add(sign(data));
        }
        Bundle bundle = answer(OK);
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(owned.values()));
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return bundle;
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        String id = tokens.remove(purchaseToken);
        if (id == null) {
            return NOT_OWNED;
        }
        owned.remove(id);
        return OK;
    }
}
