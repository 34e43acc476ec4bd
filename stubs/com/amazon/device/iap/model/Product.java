// Stands in for the Amazon In-App Purchasing SDK's Product (the Amazon store is not rebuilt): a price.
package com.amazon.device.iap.model;

public final class Product {
    private final String price;

    public Product(String price) {
        this.price = price;
    }

    public String getPrice() {
        return this.price;
    }
}
