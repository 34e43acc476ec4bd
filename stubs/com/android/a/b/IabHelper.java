// Stands in for the Google Play in-app-billing helper (IabHelper); Google Play billing is not rebuilt.
// It answers unpaid: setup succeeds, the inventory holds no purchase and only the SKU details a test gave it,
// and a purchase flow ends in a failed result. Only a test's own testPay call makes it hold a paid purchase.
// It refuses every operation before setup and runs one at a time (isAsyncInProgress()); answers come later on the main thread.
package com.android.a.b;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class IabHelper {
    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public interface OnConsumeMultiFinishedListener {
        void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    private static final Map<String, Purchase> owned = new HashMap<String, Purchase>();
    private static final Map<String, String> prices = new HashMap<String, String>();

    /** For tests only: the store holds a paid, unconsumed purchase of the SKU. */
    public static void testPay(String sku, String signature) throws JSONException {
        String json = new JSONObject().put("productId", sku).put("purchaseState", 0).toString();
        owned.put(sku, new Purchase("inapp", json, signature));
    }

    /** For tests only: the store has SKU details (a price) for the SKU. */
    public static void testGiveSkuDetails(String sku, String price) {
        prices.put(sku, price);
    }

    /** For tests only: back to an empty, unpaid store. */
    public static void testReset() {
        owned.clear();
        prices.clear();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean setupDone;
    private String asyncOperation;
    private int requestCode;
    private String purchasingSku;
    private OnIabPurchaseFinishedListener purchaseListener;

    public IabHelper(Context context) {
    }

    /** Starts setup; it finishes later on the main thread. */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        this.handler.post(new Runnable() {
            public void run() {
                IabHelper.this.setupDone = true;
                listener.onIabSetupFinished(new IabResult(0, "Setup successful."));
            }
        });
    }

    /** Queries the inventory: the owned purchases and the SKU details of the given SKUs. */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> skus, final QueryInventoryFinishedListener listener) {
        checkSetupDone("queryInventory");
        flagStartAsync("refresh inventory");
        this.handler.post(new Runnable() {
            public void run() {
                Inventory inventory = new Inventory();
                inventory.purchases.putAll(owned);
                for (String sku : skus) {
                    if (querySkuDetails && prices.containsKey(sku)) {
                        inventory.skuDetails.add(new SkuDetails(sku, prices.get(sku)));
                    }
                }
                flagEndAsync();
                listener.onQueryInventoryFinished(new IabResult(0, "Inventory refresh successful."), inventory);
            }
        });
    }

    /** Consumes the purchases; a subscription or one not owned fails. */
    public void consumeAsync(final List<Purchase> purchases, final OnConsumeMultiFinishedListener listener) {
        checkSetupDone("consume");
        flagStartAsync("consume");
        this.handler.post(new Runnable() {
            public void run() {
                List<IabResult> results = new ArrayList<IabResult>();
                for (Purchase purchase : purchases) {
                    if ("subs".equals(purchase.itemType)) {
                        results.add(new IabResult(-1010, "Items of type 'subs' can't be consumed."));
                        continue;
                    }
                    boolean ok = owned.remove(purchase.getSku()) != null;
                    results.add(new IabResult(ok ? 0 : 8, (ok ? "Successful consume of sku " : "Error consuming sku ") + purchase.getSku()));
                }
                flagEndAsync();
                listener.onConsumeMultiFinished(purchases, results);
            }
        });
    }

    /** Launches the purchase screen; the flow ends in handleActivityResult. */
    public void launchPurchaseFlow(Activity act, String sku, String itemType, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
        checkSetupDone("launchPurchaseFlow");
        flagStartAsync("launchPurchaseFlow");
        this.requestCode = requestCode;
        this.purchasingSku = sku;
        this.purchaseListener = listener;
        try {
            act.startActivityForResult(new Intent("com.android.vending.billing.PURCHASE").putExtra("ITEM_ID", sku), requestCode);
        } catch (ActivityNotFoundException e) {
            flagEndAsync();
            this.purchaseListener = null;
            listener.onIabPurchaseFinished(new IabResult(-1004, "Failed to send intent."), null);
        }
    }

    /** Ends the purchase flow: a success only for a paid purchase of the SKU. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        checkSetupDone("handleActivityResult");
        if (requestCode != this.requestCode || this.purchaseListener == null) {
            return false;
        }
        flagEndAsync();
        OnIabPurchaseFinishedListener listener = this.purchaseListener;
        this.purchaseListener = null;
        Purchase purchase = owned.get(this.purchasingSku);
        if (resultCode == Activity.RESULT_OK && purchase != null) {
            listener.onIabPurchaseFinished(new IabResult(0, "Success"), purchase);
        } else {
            listener.onIabPurchaseFinished(new IabResult(-1005, "Purchase not completed."), null);
        }
        return true;
    }

    /** Dispose. */
    public void dispose() {
        this.setupDone = false;
        this.purchaseListener = null;
    }

    /** An operation is in progress. */
    public boolean isAsyncInProgress() {
        return this.asyncOperation != null;
    }

    /** Setup is done. */
    public boolean isSetupDone() {
        return this.setupDone;
    }

    private void checkSetupDone(String operation) {
        if (!this.setupDone) {
            throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
        }
    }

    private void flagStartAsync(String operation) {
        if (this.asyncOperation != null) {
            throw new IllegalStateException("Can't start async operation (" + operation + ") because another async operation (" + this.asyncOperation + ") is in progress.");
        }
        this.asyncOperation = operation;
    }

    private void flagEndAsync() {
        this.asyncOperation = null;
    }
}
