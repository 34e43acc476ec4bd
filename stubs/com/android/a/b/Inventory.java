// Stands in for the in-app-billing helper's Inventory (Google Play billing is not rebuilt): SKU details and owned purchases.
package com.android.a.b;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Inventory {
    final List<SkuDetails> skuDetails = new ArrayList<SkuDetails>();
    final Map<String, Purchase> purchases = new HashMap<String, Purchase>();

    /** All SKU details. */
    public List<SkuDetails> getAllSkuDetails() {
        return this.skuDetails;
    }

    /** Whether the SKU is owned. */
    public boolean hasPurchase(String sku) {
        return this.purchases.containsKey(sku);
    }

    /** The owned purchase of the SKU, or null. */
    public Purchase getPurchase(String sku) {
        return this.purchases.get(sku);
    }
}
