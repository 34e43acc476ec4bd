package com.prirevik.rpg.purchasing;

public interface IPurchasing {
    /**
     * The outcome of starting a purchase.
     */
    enum PurchaseErrorState {
        IAP_LAUNCH_PURCHASE_SUCCESS,
        IAP_ERROR_ASYNC_IN_PROGRESS,
        IAP_ERROR_SERVICE_DOWN,
        AMAZON_SKU_UNAVAILABLE
    }
}
