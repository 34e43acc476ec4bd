package com.prirevik.rpg.purchasing;

/**
 * The outcome of starting a purchase. Top-level, with the '$' in its name, because the purchasing
 * classes import it by that name.
 */
public enum IPurchasing$PurchaseErrorState {
    IAP_LAUNCH_PURCHASE_SUCCESS,
    IAP_ERROR_ASYNC_IN_PROGRESS,
    IAP_ERROR_SERVICE_DOWN,
    AMAZON_SKU_UNAVAILABLE
}
