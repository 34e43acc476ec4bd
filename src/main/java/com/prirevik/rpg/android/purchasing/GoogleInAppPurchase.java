/*
 * Connects the game's purchase flow to Google purchases through purchaseHelper and its callbacks.
 * initializePurchasing creates the helper, and once its setup callback reports success it queries
 * inventory. Owned products found there are counted in inProgressPurchases and resubmitted to the
 * game server. startPurchase launches new purchases, and the finish listener for each one sends an
 * IAPVerificationRequest. Server IAPVerificationResponse messages, received through
 * setupGruntListeners and handled on the UI thread, are batched until inProgressPurchases of them
 * have arrived. Then the valid ones are tracked and handed back to purchaseHelper, and each
 * successful result sends an IAPCompletePurchase.
 */
package com.prirevik.rpg.android.purchasing;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.android.a.b.b_2;
import com.android.a.b.c_2;
import com.android.a.b.d_2;
import com.android.a.b.e_2;
import com.android.a.b.f_2;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import com.prirevik.a.a.g;
import com.prirevik.a.a.h;
import com.prirevik.rpg.IAnalytics;
import com.prirevik.rpg.RPG;
import com.prirevik.rpg.network.messages.IAPCompletePurchase;
import com.prirevik.rpg.network.messages.IAPVerificationRequest;
import com.prirevik.rpg.network.messages.IAPVerificationResponse;
import com.prirevik.rpg.purchasing.AbstractPurchasing;
import com.prirevik.rpg.purchasing.IPurchasing$PurchaseErrorState;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.acra.ACRA;
import org.json.JSONException;

public class GoogleInAppPurchase extends AbstractPurchasing {
    private static final String TAG = GoogleInAppPurchase.class.getName();
    private Activity activity;
    private IAnalytics analytics;
    /**
     * Together with purchaseID, holds the values from the latest startPurchase call, which
     * mPurchaseFinishedListener copies into the verification request on both success and failure.
     */
    private String entryPoint = "";
    /**
     * Counts owned products found by inventory queries; each query adds to it.
     * handleVerificationResponse waits for this many responses and then resets it to zero.
     */
    private int inProgressPurchases;
    private b_2 purchaseHelper;
    /**
     * Sends IAPCompletePurchase and removes the product from the inherited inProcessPurchases only
     * when result.b() is true.
     */
    private b_2.a_2 mConsumeFinishedListener = new b_2.a_2() {
        public void onConsumeFinished(e_2 purchase, c_2 result) {
            if (result.b()) {
                GoogleInAppPurchase.this.inProcessPurchases.remove(purchase.a());
                IAPCompletePurchase req = new IAPCompletePurchase();
                req.purchaseData = purchase.c();
                GoogleInAppPurchase.this.game.getNetworkProvider().sendMessage(req);
            }
        }
    };
    /**
     * Walks purchases and results in parallel by index, so results must have at least as many
     * entries as purchases. Each entry whose result.b() is true is removed from inProcessPurchases
     * and reported with IAPCompletePurchase. Other entries are left as they were.
     */
    private b_2.b_3 mConsumeMultiFinishedListener = new b_2.b_3() {
        public void onConsumeMultiFinished(List<e_2> purchases, List<c_2> results) {
            for (int i = 0; i < purchases.size(); i++) {
                e_2 purchase = (e_2) purchases.get(i);
                if (((c_2) results.get(i)).b()) {
                    GoogleInAppPurchase.this.inProcessPurchases.remove(purchase.a());
                    IAPCompletePurchase req = new IAPCompletePurchase();
                    req.purchaseData = purchase.c();
                    GoogleInAppPurchase.this.game.getNetworkProvider().sendMessage(req);
                }
            }
        }
    };
    /**
     * When result.b() is true, marks the product in progress, records it in inProcessPurchases,
     * and sends the signature and signed data for verification. Otherwise it sends a request with
     * success false and the result's message, so the server also hears of failures. Both paths
     * unpause the network provider before sending.
     */
    private b_2.c_2 mPurchaseFinishedListener = new b_2.c_2() {
        public void onIabPurchaseFinished(c_2 result, e_2 purchase) {
            if (result.b()) {
                GoogleInAppPurchase.this.game.purchaseInProgress(purchase.a());
                IAPVerificationRequest req = new IAPVerificationRequest();
                req.signature = purchase.d();
                req.signedData = purchase.c();
                req.productID = purchase.a();
                req.entryPoint = GoogleInAppPurchase.this.entryPoint;
                req.purchaseID = GoogleInAppPurchase.this.purchaseID;
                req.success = true;
                GoogleInAppPurchase.this.inProcessPurchases.add(purchase.a());
                GoogleInAppPurchase.this.game.getNetworkProvider().setPaused(false);
                GoogleInAppPurchase.this.game.getNetworkProvider().sendMessage(req);
                return;
            }
            IAPVerificationRequest req = new IAPVerificationRequest();
            req.entryPoint = GoogleInAppPurchase.this.entryPoint;
            req.purchaseID = GoogleInAppPurchase.this.purchaseID;
            req.success = false;
            req.failureMessage = result.a();
            GoogleInAppPurchase.this.game.getNetworkProvider().setPaused(false);
            GoogleInAppPurchase.this.game.getNetworkProvider().sendMessage(req);
        }
    };
    private String purchaseID = "";
    /**
     * Product details from the last successful inventory query, searched by getProductCost.
     */
    private List<f_2> skuDetails = new ArrayList();
    /**
     * Holds server responses until their count reaches inProgressPurchases.
     */
    private List<IAPVerificationResponse> verificationReponses = new ArrayList();

    public GoogleInAppPurchase(Activity act, IAnalytics analytics) {
        this.activity = act;
        this.analytics = analytics;
    }

    /**
     * Reads productId from the purchase JSON. It returns "subs" when the ID contains "VIP" or
     * "vip" and "inapp" otherwise. For example, "vip_pack" gives "subs", but "Vip_pack" gives
     * "inapp", since only those two spellings match. A missing productId gives an empty string and
     * so "inapp".
     */
    private String getItemType(String purchaseDataJSONString) throws JSONException {
        String productId = JSONObjectInstrumentation.init(purchaseDataJSONString).optString("productId");
        return (productId.contains("VIP") || productId.contains("vip")) ? "subs" : "inapp";
    }

    /**
     * Example: an inventory query finds two owned products, so inProgressPurchases is 2. The first
     * response leaves the list size at 1, which is reported and held. The second brings it to 2,
     * and both are processed together. For a fresh purchase the count is 0, so a single response
     * is processed at once.
     */
    private void handleVerificationResponse(IAPVerificationResponse response) {
        this.verificationReponses.add(response);
        // Consume only once every outstanding purchase has a verification response
        if (this.verificationReponses.size() < this.inProgressPurchases) {
            ACRA.getErrorReporter().handleSilentException(new Throwable("GoogleInAppPurchase recieved incorrect verify message type"));
            return;
        }
        // Invalid responses clear the waiting flag and are neither tracked nor handed on. Valid
        // ones are rebuilt from purchaseData alone, with the item type taken from getItemType.
        List<e_2> consumables = new ArrayList();
        try {
            for (IAPVerificationResponse resp : this.verificationReponses) {
                if (resp.valid) {
                    e_2 purchase = new e_2(getItemType(resp.purchaseData), resp.purchaseData, "");
                    consumables.add(purchase);
                    this.analytics.trackPurchase("purchase", purchase.b(), Double.parseDouble(getDefaultProductCost(purchase.a()).replace("$", "")), "USD");
                } else {
                    this.game.setWaitingOnIAPUpdate(false);
                }
            }
            // Batch state is reset before the purchases are handed on, so the next response starts
            // a new batch. A JSONException from any response skips both the reset and the helper
            // call, and the batch stays in place.
            this.verificationReponses.clear();
            this.inProgressPurchases = 0;
            this.purchaseHelper.a(consumables, this.mConsumeMultiFinishedListener);
        } catch (JSONException ex) {
            Log.e(TAG, "Error in JSON", ex);
        }
    }

    /**
     * Releasing and nulling the helper lets a later initializePurchasing create a new one. A
     * second call does nothing.
     */
    public void destroy() {
        if (this.purchaseHelper != null) {
            this.purchaseHelper.a();
            this.purchaseHelper = null;
        }
    }

    /**
     * Searches skuDetails linearly for a matching detail.a(). With no match, including before the
     * inventory query has returned, it falls back to the default cost.
     */
    public String getProductCost(String productID) {
        for (f_2 detail : this.skuDetails) {
            if (detail.a().equals(productID)) {
                return detail.b();
            }
        }
        return super.getDefaultProductCost(productID);
    }

    /**
     * Returns false without passing data on when there is no helper or purchaseHelper.d() is
     * false.
     */
    public boolean handleActivityResult(int reqCode, int resCode, Intent data) {
        if (this.purchaseHelper == null || !this.purchaseHelper.d()) {
            return false;
        }
        return this.purchaseHelper.a(reqCode, resCode, data);
    }

    /**
     * Creates the helper only once; later calls only refresh game. isPurchasingSetup is set inside
     * the setup callback, after the inventory query starts, and stays false if setup fails.
     */
    public void initializePurchasing() {
        this.game = RPG.app;
        if (this.purchaseHelper == null) {
            this.purchaseHelper = new b_2(this.activity);
            this.purchaseHelper.a(new b_2.d_2() {
                public void onIabSetupFinished(c_2 result) {
                    if (result.b()) {
                        List<String> productList = new ArrayList();
                        for (String productID : (Collection<String>) (Collection) GoogleInAppPurchase.this.getProductIds()) {
                            productList.add(productID);
                        }
                        try {
                            // A NullPointerException from the query is reported silently, and
                            // setup is still marked as done.
                            GoogleInAppPurchase.this.purchaseHelper.a(true, productList, GoogleInAppPurchase.this.mGotInventoryListener);
                        } catch (NullPointerException ex) {
                            ACRA.getErrorReporter().handleSilentException(ex);
                        }
                        GoogleInAppPurchase.this.isPurchasingSetup = true;
                    }
                }
            });
        }
    }

    /**
     * On success, replaces skuDetails and counts every listed product for which inventory.b is
     * true. The count is complete before the second loop sends any request, so
     * handleVerificationResponse already knows how many responses to wait for. Each request reuses
     * the purchase ID that startPurchase last saved to preferences, or an empty one.
     */
    private b_2.e_2 mGotInventoryListener = new b_2.e_2() {
        public void onQueryInventoryFinished(c_2 result, d_2 inventory) {
            if (result.b()) {
                GoogleInAppPurchase.this.skuDetails.clear();
                for (f_2 details : inventory.a()) {
                    GoogleInAppPurchase.this.skuDetails.add(details);
                    if (inventory.b(details.a())) {
                        GoogleInAppPurchase.this.inProgressPurchases = GoogleInAppPurchase.this.inProgressPurchases + 1;
                    }
                }
                // Resubmit owned but unconsumed purchases for verification
                for (f_2 details2 : inventory.a()) {
                    if (inventory.b(details2.a())) {
                        e_2 purchase = inventory.a(details2.a());
                        IAPVerificationRequest req = new IAPVerificationRequest();
                        req.signature = purchase.d();
                        req.signedData = purchase.c();
                        req.productID = purchase.a();
                        req.entryPoint = "uncompleted";
                        String lastUserPurchaseID = GoogleInAppPurchase.this.activity.getSharedPreferences("rpgPrefs", 0).getString("lastPurchaseID", null);
                        if (lastUserPurchaseID == null) {
                            lastUserPurchaseID = "";
                        }
                        req.purchaseID = lastUserPurchaseID;
                        req.success = true;
                        GoogleInAppPurchase.this.inProcessPurchases.add(purchase.a());
                        GoogleInAppPurchase.this.game.getNetworkProvider().sendMessage(req);
                    }
                }
            }
        }
    };

    /**
     * Moves handling of each IAPVerificationResponse onto the Android UI thread, where batching in
     * handleVerificationResponse happens.
     */
    public void setupGruntListeners() throws g {
        this.game.getNetworkProvider().setListener(IAPVerificationResponse.class, new h<IAPVerificationResponse>() {
            public void onReceive(com.prirevik.a.a.e_2 sender, final IAPVerificationResponse message) {
                GoogleInAppPurchase.this.activity.runOnUiThread(new Runnable() {
                    public void run() {
                        GoogleInAppPurchase.this.handleVerificationResponse(message);
                    }
                });
            }
        });
    }

    /**
     * Requires initializePurchasing to have created purchaseHelper, which is used first. Returns
     * IAP_ERROR_ASYNC_IN_PROGRESS when purchaseHelper.c() is true. Saves the purchase ID under
     * lastPurchaseID so a later inventory query can reuse it. A NullPointerException during launch
     * is reported and mapped to IAP_ERROR_SERVICE_DOWN.
     */
    public IPurchasing$PurchaseErrorState startPurchase(String productID, String entryPoint, String purchaseID) {
        if (this.purchaseHelper.c()) {
            return IPurchasing$PurchaseErrorState.IAP_ERROR_ASYNC_IN_PROGRESS;
        }
        this.entryPoint = entryPoint;
        this.purchaseID = purchaseID;
        SharedPreferences.Editor editor = this.activity.getSharedPreferences("rpgPrefs", 0).edit();
        editor.putString("lastPurchaseID", purchaseID);
        editor.apply();
        try {
            this.purchaseHelper.a(this.activity, productID, "inapp", 1, this.mPurchaseFinishedListener, "");
            return IPurchasing$PurchaseErrorState.IAP_LAUNCH_PURCHASE_SUCCESS;
        } catch (NullPointerException ex) {
            ACRA.getErrorReporter().handleSilentException(ex);
            return IPurchasing$PurchaseErrorState.IAP_ERROR_SERVICE_DOWN;
        }
    }
}
