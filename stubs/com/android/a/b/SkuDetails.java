// Stands in for the in-app-billing helper's SkuDetails (Google Play billing is not rebuilt): a SKU and its price.
package com.android.a.b;

public class SkuDetails {
    private final String sku;
    private final String price;

    public SkuDetails(String sku, String price) {
        this.sku = sku;
        this.price = price;
    }

    /** The SKU. */
    public String getSku() {
        return this.sku;
    }

    /** The price. */
    public String getPrice() {
        return this.price;
    }
}
