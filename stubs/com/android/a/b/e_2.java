// Stands in for the in-app-billing helper's Purchase (Google Play billing is not rebuilt): read from the purchase JSON.
package com.android.a.b;

import org.json.JSONException;
import org.json.JSONObject;

public class e_2 {
    final String itemType;
    private final String sku;
    private final int purchaseState;
    private final String originalJson;
    private final String signature;

    public e_2(String itemType, String json, String signature) throws JSONException {
        JSONObject o = new JSONObject(json);
        this.itemType = itemType;
        this.sku = o.optString("productId");
        this.purchaseState = o.optInt("purchaseState");
        this.originalJson = json;
        this.signature = signature;
    }

    /** The SKU. */
    public String a() {
        return this.sku;
    }

    /** The purchase state (0 purchased). */
    public int b() {
        return this.purchaseState;
    }

    /** The original purchase JSON. */
    public String c() {
        return this.originalJson;
    }

    /** The signature. */
    public String d() {
        return this.signature;
    }
}
