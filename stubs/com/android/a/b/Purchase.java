// Stands in for the in-app-billing helper's Purchase (Google Play billing is not rebuilt): read from the purchase JSON.
package com.android.a.b;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    final String itemType;
    private final String sku;
    private final int purchaseState;
    private final String originalJson;
    private final String signature;

    public Purchase(String itemType, String json, String signature) throws JSONException {
        JSONObject o = new JSONObject(json);
        this.itemType = itemType;
        this.sku = o.optString("productId");
        this.purchaseState = o.optInt("purchaseState");
        this.originalJson = json;
        this.signature = signature;
    }

    /** The SKU. */
    public String getSku() {
        return this.sku;
    }

    /** The purchase state (0 purchased). */
    public int getPurchaseState() {
        return this.purchaseState;
    }

    /** The original purchase JSON. */
    public String getOriginalJson() {
        return this.originalJson;
    }

    /** The signature. */
    public String getSignature() {
        return this.signature;
    }
}
