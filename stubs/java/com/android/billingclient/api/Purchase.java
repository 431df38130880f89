// Stand-in for Google Play Billing's Purchase (com.android.billingclient): a purchase read from its
// JSON (productIds, purchaseState, purchaseToken, acknowledged).
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Purchase {

    public @interface PurchaseState {
        int UNSPECIFIED_STATE = 0;
        int PURCHASED = 1;
        int PENDING = 2;
    }

    private final List<String> products = new ArrayList<>();
    private final int purchaseState;
    private final String purchaseToken;
    private final boolean acknowledged;

    public Purchase(String originalJson, String signature) throws JSONException {
        JSONObject json = new JSONObject(originalJson);
        JSONArray ids = json.optJSONArray("productIds");
        for (int i = 0; ids != null && i < ids.length(); i++) {
            products.add(ids.getString(i));
        }
        // The raw JSON state is returned unchanged; the library maps a raw 4 to PENDING and other
        // values to PURCHASED.
        purchaseState = json.optInt("purchaseState", PurchaseState.UNSPECIFIED_STATE);
        purchaseToken = json.optString("purchaseToken", null);
        acknowledged = json.optBoolean("acknowledged", false);
    }

    public List<String> getProducts() {
        return products;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }
}
