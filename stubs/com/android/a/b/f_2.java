// Stands in for the in-app-billing helper's SkuDetails (Google Play billing is not rebuilt): a SKU and its price.
package com.android.a.b;

public class f_2 {
    private final String sku;
    private final String price;

    public f_2(String sku, String price) {
        this.sku = sku;
        this.price = price;
    }

    /** The SKU. */
    public String a() {
        return this.sku;
    }

    /** The price. */
    public String b() {
        return this.price;
    }
}
