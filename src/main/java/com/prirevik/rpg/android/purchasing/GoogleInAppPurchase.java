package com.prirevik.rpg.android.purchasing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.android.a.b.IabHelper;
import com.android.a.b.IabResult;
import com.android.a.b.Inventory;
import com.android.a.b.Purchase;
import com.android.a.b.SkuDetails;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import com.prirevik.a.a.Connection;
import com.prirevik.a.a.ListenerException;
import com.prirevik.a.a.MessageListener;
import com.prirevik.rpg.IAnalytics;
import com.prirevik.rpg.RPG;
import com.prirevik.rpg.network.messages.IAPCompletePurchase;
import com.prirevik.rpg.network.messages.IAPVerificationRequest;
import com.prirevik.rpg.network.messages.IAPVerificationResponse;
import com.prirevik.rpg.purchasing.AbstractPurchasing;
import com.prirevik.rpg.purchasing.IPurchasing;

import java.util.ArrayList;
import java.util.List;

import org.acra.ACRA;
import org.json.JSONException;

/**
 * Google Play billing through the IabHelper. Purchases are verified by the game server and
 * consumed only after verification, with one IAPCompletePurchase sent per successful consume.
 */
public class GoogleInAppPurchase extends AbstractPurchasing {
    private static final String TAG = GoogleInAppPurchase.class.getName();
    private Activity activity;
    private IAnalytics analytics;
    private String entryPoint = "";
    /**
     * The number of owned, unconsumed items found by the inventory query. Verification responses
     * are held until this many have arrived, and it is reset to 0 after each batch is consumed.
     */
    private int inProgressPurchases;
    private IabHelper purchaseHelper;
    private IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            if (result.isSuccess()) {
                GoogleInAppPurchase.this.inProcessPurchases.remove(purchase.getSku());
                IAPCompletePurchase req = new IAPCompletePurchase();
                req.purchaseData = purchase.getOriginalJson();
                GoogleInAppPurchase.this.game.getNetworkProvider().sendMessage(req);
            }
        }
    };
    /**
     * results is read by the same index as purchases. A failed consume leaves the item in
     * inProcessPurchases and sends nothing.
     */
    private IabHelper.OnConsumeMultiFinishedListener mConsumeMultiFinishedListener = new IabHelper.OnConsumeMultiFinishedListener() {
        public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results) {
            for (int i = 0; i < purchases.size(); i++) {
                Purchase purchase = purchases.get(i);
                if (results.get(i).isSuccess()) {
                    GoogleInAppPurchase.this.inProcessPurchases.remove(purchase.getSku());
                    IAPCompletePurchase req = new IAPCompletePurchase();
                    req.purchaseData = purchase.getOriginalJson();
                    GoogleInAppPurchase.this.game.getNetworkProvider().sendMessage(req);
                }
            }
        }
    };
    /**
     * Both outcomes are reported to the server. Failures carry success=false and the result
     * message. entryPoint and purchaseID come from the most recent startPurchase call.
     */
    private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            if (result.isSuccess()) {
                GoogleInAppPurchase.this.game.purchaseInProgress(purchase.getSku());
                IAPVerificationRequest req = new IAPVerificationRequest();
                req.signature = purchase.getSignature();
                req.signedData = purchase.getOriginalJson();
                req.productID = purchase.getSku();
                req.entryPoint = GoogleInAppPurchase.this.entryPoint;
                req.purchaseID = GoogleInAppPurchase.this.purchaseID;
                req.success = true;
                GoogleInAppPurchase.this.inProcessPurchases.add(purchase.getSku());
                GoogleInAppPurchase.this.game.getNetworkProvider().setPaused(false);
                GoogleInAppPurchase.this.game.getNetworkProvider().sendMessage(req);
                return;
            }
            IAPVerificationRequest req = new IAPVerificationRequest();
            req.entryPoint = GoogleInAppPurchase.this.entryPoint;
            req.purchaseID = GoogleInAppPurchase.this.purchaseID;
            req.success = false;
            req.failureMessage = result.getMessage();
            GoogleInAppPurchase.this.game.getNetworkProvider().setPaused(false);
            GoogleInAppPurchase.this.game.getNetworkProvider().sendMessage(req);
        }
    };
    private String purchaseID = "";
    private List<SkuDetails> skuDetails = new ArrayList<>();
    private List<IAPVerificationResponse> verificationReponses = new ArrayList<>();

    public GoogleInAppPurchase(Activity act, IAnalytics analytics) {
        this.activity = act;
        this.analytics = analytics;
    }

    /**
     * Only the literal "VIP" or "vip" marks a subscription. "vip_month" gives "subs", while
     * "VipPack" and a missing productId (optString gives "") give "inapp".
     */
    private String getItemType(String purchaseDataJSONString) throws JSONException {
        String productId = JSONObjectInstrumentation.init(purchaseDataJSONString).optString("productId");
        return (productId.contains("VIP") || productId.contains("vip")) ? "subs" : "inapp";
    }

    /**
     * Runs on the UI thread. When inProgressPurchases is 0, the first response is processed at
     * once; otherwise each early response is also reported to ACRA.
     */
    private void handleVerificationResponse(IAPVerificationResponse response) {
        this.verificationReponses.add(response);
        // Consume only once every outstanding purchase has a verification response
        if (this.verificationReponses.size() < this.inProgressPurchases) {
            ACRA.getErrorReporter().handleSilentException(new Throwable("GoogleInAppPurchase recieved incorrect verify message type"));
            return;
        }
        List<Purchase> consumables = new ArrayList<>();
        try {
            for (IAPVerificationResponse resp : this.verificationReponses) {
                if (resp.valid) {
                    Purchase purchase = new Purchase(getItemType(resp.purchaseData), resp.purchaseData, "");
                    consumables.add(purchase);
                    this.analytics.trackPurchase("purchase", purchase.getPurchaseState(), Double.parseDouble(getDefaultProductCost(purchase.getSku()).replace("$", "")), "USD");
                } else {
                    // Invalid purchases are not consumed. The only action is clearing the waiting
                    // flag.
                    this.game.setWaitingOnIAPUpdate(false);
                }
            }
            // Clearing happens only after every response has parsed. A JSONException keeps the
            // buffer and the count, so the next response reprocesses all of them.
            this.verificationReponses.clear();
            this.inProgressPurchases = 0;
            this.purchaseHelper.consumeAsync(consumables, this.mConsumeMultiFinishedListener);
        } catch (JSONException ex) {
            Log.e(TAG, "Error in JSON", ex);
        }
    }

    /**
     * Setting the helper to null lets initializePurchasing build a new one and makes
     * handleActivityResult return false.
     */
    public void destroy() {
        if (this.purchaseHelper != null) {
            this.purchaseHelper.dispose();
            this.purchaseHelper = null;
        }
    }

    public String getProductCost(String productID) {
        for (SkuDetails detail : this.skuDetails) {
            if (detail.getSku().equals(productID)) {
                return detail.getPrice();
            }
        }
        return super.getDefaultProductCost(productID);
    }

    /**
     * Returns false without forwarding when no helper exists or its setup is not done, so the caller
     * can handle the result itself.
     */
    public boolean handleActivityResult(int reqCode, int resCode, Intent data) {
        if (this.purchaseHelper == null || !this.purchaseHelper.isSetupDone()) {
            return false;
        }
        return this.purchaseHelper.handleActivityResult(reqCode, resCode, data);
    }

    /**
     * Safe to call repeatedly because the helper is created only once. isPurchasingSetup is set
     * only after a successful setup, even if the inventory query throws.
     */
    public void initializePurchasing() {
        this.game = RPG.app;
        if (this.purchaseHelper == null) {
            this.purchaseHelper = new IabHelper(this.activity);
            this.purchaseHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                public void onIabSetupFinished(IabResult result) {
                    if (result.isSuccess()) {
                        List<String> productList = new ArrayList<>();
                        for (String productID : GoogleInAppPurchase.this.getProductIds()) {
                            productList.add(productID);
                        }
                        try {
                            GoogleInAppPurchase.this.purchaseHelper.queryInventoryAsync(true, productList, GoogleInAppPurchase.this.mGotInventoryListener);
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
     * The first pass finishes counting before any request is sent. That way the count is complete
     * before verification responses start arriving. The count is added to, not reset, on each
     * query.
     */
    private IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            if (result.isSuccess()) {
                GoogleInAppPurchase.this.skuDetails.clear();
                for (SkuDetails details : inventory.getAllSkuDetails()) {
                    GoogleInAppPurchase.this.skuDetails.add(details);
                    if (inventory.hasPurchase(details.getSku())) {
                        GoogleInAppPurchase.this.inProgressPurchases++;
                    }
                }
                // Resubmit owned but unconsumed purchases for verification
                for (SkuDetails details : inventory.getAllSkuDetails()) {
                    if (inventory.hasPurchase(details.getSku())) {
                        Purchase purchase = inventory.getPurchase(details.getSku());
                        IAPVerificationRequest req = new IAPVerificationRequest();
                        req.signature = purchase.getSignature();
                        req.signedData = purchase.getOriginalJson();
                        req.productID = purchase.getSku();
                        req.entryPoint = "uncompleted";
                        // The purchase may come from an earlier session, so the id saved by
                        // startPurchase is reused, or "" if none was saved.
                        String lastUserPurchaseID = GoogleInAppPurchase.this.activity.getSharedPreferences("rpgPrefs", Context.MODE_PRIVATE).getString("lastPurchaseID", null);
                        if (lastUserPurchaseID == null) {
                            lastUserPurchaseID = "";
                        }
                        req.purchaseID = lastUserPurchaseID;
                        req.success = true;
                        GoogleInAppPurchase.this.inProcessPurchases.add(purchase.getSku());
                        GoogleInAppPurchase.this.game.getNetworkProvider().sendMessage(req);
                    }
                }
            }
        }
    };

    public void setupGruntListeners() throws ListenerException {
        this.game.getNetworkProvider().setListener(IAPVerificationResponse.class, new MessageListener<IAPVerificationResponse>() {
            public void onReceive(Connection sender, final IAPVerificationResponse message) {
                GoogleInAppPurchase.this.activity.runOnUiThread(new Runnable() {
                    public void run() {
                        GoogleInAppPurchase.this.handleVerificationResponse(message);
                    }
                });
            }
        });
    }

    /**
     * Only one helper operation can run at a time. The purchase id is saved to preferences before
     * launch so an interrupted purchase can be resubmitted by the inventory query.
     */
    public IPurchasing.PurchaseErrorState startPurchase(String productID, String entryPoint, String purchaseID) {
        if (this.purchaseHelper.isAsyncInProgress()) {
            return IPurchasing.PurchaseErrorState.IAP_ERROR_ASYNC_IN_PROGRESS;
        }
        this.entryPoint = entryPoint;
        this.purchaseID = purchaseID;
        SharedPreferences.Editor editor = this.activity.getSharedPreferences("rpgPrefs", Context.MODE_PRIVATE).edit();
        editor.putString("lastPurchaseID", purchaseID);
        editor.apply();
        try {
            this.purchaseHelper.launchPurchaseFlow(this.activity, productID, "inapp", 1, this.mPurchaseFinishedListener, "");
            return IPurchasing.PurchaseErrorState.IAP_LAUNCH_PURCHASE_SUCCESS;
        } catch (NullPointerException ex) {
            ACRA.getErrorReporter().handleSilentException(ex);
            return IPurchasing.PurchaseErrorState.IAP_ERROR_SERVICE_DOWN;
        }
    }
}
