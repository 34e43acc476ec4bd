// Stands in for the in-app-billing helper's Inventory (Google Play billing is not rebuilt): SKU details and owned purchases.
package com.android.a.b;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class d_2 {
    final List<f_2> skuDetails = new ArrayList<f_2>();
    final Map<String, e_2> purchases = new HashMap<String, e_2>();

    /** All SKU details. */
    public List<f_2> a() {
        return this.skuDetails;
    }

    /** Whether the SKU is owned. */
    public boolean b(String sku) {
        return this.purchases.containsKey(sku);
    }

    /** The owned purchase of the SKU, or null. */
    public e_2 a(String sku) {
        return this.purchases.get(sku);
    }
}
