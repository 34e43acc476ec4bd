// Stands in for the Google Play in-app-billing helper (IabHelper); Google Play billing is not rebuilt.
// It answers unpaid: setup succeeds, the inventory holds no purchase and only the SKU details a test gave it,
// and a purchase flow ends in a failed result. Only a test's own testPay call makes it hold a paid purchase.
// It refuses every operation before setup and runs one at a time (c()); answers come later on the main thread.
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

public class b_2 {
    public interface a_2 {
        void onConsumeFinished(com.android.a.b.e_2 purchase, com.android.a.b.c_2 result);
    }

    public interface b_3 {
        void onConsumeMultiFinished(List<com.android.a.b.e_2> purchases, List<com.android.a.b.c_2> results);
    }

    public interface c_2 {
        void onIabPurchaseFinished(com.android.a.b.c_2 result, com.android.a.b.e_2 purchase);
    }

    public interface d_2 {
        void onIabSetupFinished(com.android.a.b.c_2 result);
    }

    public interface e_2 {
        void onQueryInventoryFinished(com.android.a.b.c_2 result, com.android.a.b.d_2 inventory);
    }

    private static final Map<String, com.android.a.b.e_2> owned = new HashMap<String, com.android.a.b.e_2>();
    private static final Map<String, String> prices = new HashMap<String, String>();

    /** For tests only: the store holds a paid, unconsumed purchase of the SKU. */
    public static void testPay(String sku, String signature) throws JSONException {
        String json = new JSONObject().put("productId", sku).put("purchaseState", 0).toString();
        owned.put(sku, new com.android.a.b.e_2("inapp", json, signature));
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
    private c_2 purchaseListener;

    public b_2(Context context) {
    }

    /** Starts setup; it finishes later on the main thread. */
    public void a(final d_2 listener) {
        this.handler.post(new Runnable() {
            public void run() {
                b_2.this.setupDone = true;
                listener.onIabSetupFinished(new com.android.a.b.c_2(0, "Setup successful."));
            }
        });
    }

    /** Queries the inventory: the owned purchases and the SKU details of the given SKUs. */
    public void a(final boolean querySkuDetails, final List<String> skus, final e_2 listener) {
        checkSetupDone("queryInventory");
        flagStartAsync("refresh inventory");
        this.handler.post(new Runnable() {
            public void run() {
                com.android.a.b.d_2 inventory = new com.android.a.b.d_2();
                inventory.purchases.putAll(owned);
                for (String sku : skus) {
                    if (querySkuDetails && prices.containsKey(sku)) {
                        inventory.skuDetails.add(new f_2(sku, prices.get(sku)));
                    }
                }
                flagEndAsync();
                listener.onQueryInventoryFinished(new com.android.a.b.c_2(0, "Inventory refresh successful."), inventory);
            }
        });
    }

    /** Consumes the purchases; a subscription or one not owned fails. */
    public void a(final List<com.android.a.b.e_2> purchases, final b_3 listener) {
        checkSetupDone("consume");
        flagStartAsync("consume");
        this.handler.post(new Runnable() {
            public void run() {
                List<com.android.a.b.c_2> results = new ArrayList<com.android.a.b.c_2>();
                for (com.android.a.b.e_2 purchase : purchases) {
                    if ("subs".equals(purchase.itemType)) {
                        results.add(new com.android.a.b.c_2(-1010, "Items of type 'subs' can't be consumed."));
                        continue;
                    }
                    boolean ok = owned.remove(purchase.a()) != null;
                    results.add(new com.android.a.b.c_2(ok ? 0 : 8, (ok ? "Successful consume of sku " : "Error consuming sku ") + purchase.a()));
                }
                flagEndAsync();
                listener.onConsumeMultiFinished(purchases, results);
            }
        });
    }

    /** Launches the purchase screen; the flow ends in a(requestCode, resultCode, data). */
    public void a(Activity act, String sku, String itemType, int requestCode, c_2 listener, String extraData) {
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
            listener.onIabPurchaseFinished(new com.android.a.b.c_2(-1004, "Failed to send intent."), null);
        }
    }

    /** Ends the purchase flow: a success only for a paid purchase of the SKU. */
    public boolean a(int requestCode, int resultCode, Intent data) {
        checkSetupDone("handleActivityResult");
        if (requestCode != this.requestCode || this.purchaseListener == null) {
            return false;
        }
        flagEndAsync();
        c_2 listener = this.purchaseListener;
        this.purchaseListener = null;
        com.android.a.b.e_2 purchase = owned.get(this.purchasingSku);
        if (resultCode == Activity.RESULT_OK && purchase != null) {
            listener.onIabPurchaseFinished(new com.android.a.b.c_2(0, "Success"), purchase);
        } else {
            listener.onIabPurchaseFinished(new com.android.a.b.c_2(-1005, "Purchase not completed."), null);
        }
        return true;
    }

    /** Dispose. */
    public void a() {
        this.setupDone = false;
        this.purchaseListener = null;
    }

    /** An operation is in progress. */
    public boolean c() {
        return this.asyncOperation != null;
    }

    /** Setup is done. */
    public boolean d() {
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
