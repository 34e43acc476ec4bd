/*
 * Connects the game's purchase flow to the Amazon in-app purchasing service. initializePurchasing
 * registers this object as the service listener and requests product data and purchase updates.
 * The callbacks for those requests fill a product map and pass receipts on. Each non-canceled
 * receipt, whether from a new purchase or a pending update, is sent to the game server as an
 * AmazonVerificationRequest after a purchase-in-progress notice is posted to the game thread. The
 * server's AmazonVerificationResponse arrives through the listener installed by
 * setupGruntListeners, which needs game set by initializePurchasing first. The response is handled
 * on the Android UI thread, which either notifies fulfillment or shows an error.
 */
package com.prirevik.rpg.android.purchasing;

import android.app.Activity;
import android.util.Log;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserDataResponse;
import com.badlogic.gdx.Gdx;
import com.prirevik.a.a.e_2;
import com.prirevik.a.a.g;
import com.prirevik.a.a.h;
import com.prirevik.rpg.IAnalytics;
import com.prirevik.rpg.RPG;
import com.prirevik.rpg.network.messages.AmazonVerificationRequest;
import com.prirevik.rpg.network.messages.AmazonVerificationResponse;
import com.prirevik.rpg.purchasing.AbstractPurchasing;
import com.prirevik.rpg.purchasing.IPurchasing$PurchaseErrorState;
import com.prirevik.rpg.ui.resources.Strings;
import com.prirevik.rpg.util.localization.ClientErrorCode;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class AmazonInAppPurchase extends AbstractPurchasing implements PurchasingListener {
    /**
     * Passed to getPurchaseUpdates. While it is false, the service returns only updates since the
     * last request, not the full purchase history.
     */
    private static boolean REQUEST_ALL_PURCHASES = false;
    private Activity activity;
    private IAnalytics analytics;
    /**
     * Maps each SKU to its Product from the last successful product data response. startPurchase
     * refuses SKUs missing here, and getProductCost falls back to the default price for them.
     */
    private Map<String, Product> availableProducts = new HashMap();
    /**
     * Maps the request ID string returned by PurchasingService.purchase to the entry point given
     * to startPurchase, so onPurchaseResponse can copy it into the verification request.
     */
    private Map<String, String> requestEntryPointMap = new HashMap();

    public AmazonInAppPurchase(Activity act, IAnalytics analytics) {
        this.activity = act;
        this.analytics = analytics;
    }

    /**
     * Runs on the UI thread through the listener from setupGruntListeners. On success it tells the
     * service the receipt is fulfilled, shows a completion notice if a screen exists, and tracks
     * the purchase. On failure, the error notice and the clearing of the waiting flag are posted
     * to the game thread.
     */
    private void handleVerificationResponse(AmazonVerificationResponse resp) {
        Log.d("TALVEN", "received AmazonVerificationResponse " + resp.toString());
        if (resp.success) {
            PurchasingService.notifyFulfillment(resp.purchaseID, FulfillmentResult.FULFILLED);
            if (!(this.game.getScreenManager() == null || this.game.getScreenManager().getScreen() == null)) {
                this.game.getScreenManager().getScreen().clearNotifications();
                this.game.getScreenManager().getScreen().showInfoNotif(Strings.PURCHASE_COMPLETE.toString());
            }
            // Revenue comes from the default cost string, not the store price. For example,
            // "$1.99" becomes 1.99 once the dollar sign is removed. A string that still isn't a
            // plain number makes parseDouble throw.
            this.analytics.trackPurchase("purchase", FulfillmentResult.FULFILLED.ordinal(), Double.parseDouble(getDefaultProductCost(resp.productID).replace("$", "")), "USD");
            return;
        }
        // The failure UI is posted through Gdx.app. If that is null, nothing is posted and the
        // waiting-on-IAP flag stays set.
        if (Gdx.app != null) {
            Gdx.app.postRunnable(new Runnable() {
                public void run() {
                    if (AmazonInAppPurchase.this.game.getScreenManager().getScreen() != null) {
                        RPG.app.getScreenManager().getScreen().clearNotifications();
                        AmazonInAppPurchase.this.game.getScreenManager().getScreen().showErrorNotif(ClientErrorCode.INVALID_RECEIPT);
                    }
                    AmazonInAppPurchase.this.game.setWaitingOnIAPUpdate(false);
                }
            });
        }
    }

    /**
     * Sends one verification request per non-canceled receipt and skips canceled ones. The entry
     * point is always "appStartup", because these receipts come from purchase updates and not from
     * a purchase started through startPurchase.
     */
    private void processReceipts(List<Receipt> receipts, String userID) {
        for (Receipt receipt : receipts) {
            if (!receipt.isCanceled()) {
                Log.d("TALVEN", "processing receipt for " + receipt.getSku());
                final String productID = receipt.getSku();
                // Only the in-progress notice depends on Gdx.app. The verification request below
                // is sent either way.
                if (Gdx.app != null) {
                    Gdx.app.postRunnable(new Runnable() {
                        public void run() {
                            AmazonInAppPurchase.this.game.purchaseInProgress(productID);
                        }
                    });
                }
                AmazonVerificationRequest req = new AmazonVerificationRequest();
                req.entryPoint = "appStartup";
                req.packageName = "";
                req.productID = productID;
                req.purchaseID = receipt.getReceiptId();
                req.purchaseToken = "";
                req.userID = userID;
                this.game.getNetworkProvider().sendMessage(req);
            }
        }
    }

    /**
     * Prefers the store's price string from the product map, and falls back to the default cost
     * for SKUs the store did not return.
     */
    public String getProductCost(String productID) {
        Product product = (Product) this.availableProducts.get(productID);
        return product != null ? product.getPrice() : super.getDefaultProductCost(productID);
    }

    /**
     * Must run before setupGruntListeners and startPurchase, because it sets game. The three
     * service requests are asynchronous and their results arrive in the on*Response callbacks.
     * isPurchasingSetup becomes true at once, before product data arrives, so startPurchase
     * reports every SKU as unavailable until onProductDataResponse succeeds.
     */
    public void initializePurchasing() {
        this.game = RPG.app;
        PurchasingService.registerListener(this.activity.getApplicationContext(), this);
        PurchasingService.getUserData();
        PurchasingService.getProductData(new HashSet(getProductIds()));
        PurchasingService.getPurchaseUpdates(REQUEST_ALL_PURCHASES);
        this.isPurchasingSetup = true;
    }

    public void onProductDataResponse(ProductDataResponse arg0) {
        if (arg0.getRequestStatus() == ProductDataResponse.RequestStatus.SUCCESSFUL) {
            // A successful response replaces the whole map. A failed one leaves the previous
            // products in place.
            this.availableProducts.clear();
            for (Map.Entry<String, Product> e : arg0.getProductData().entrySet()) {
                this.availableProducts.put(e.getKey(), e.getValue());
            }
        }
    }

    /**
     * Only a successful, non-canceled purchase is verified; any other response sends nothing. The
     * entry point stays empty when startPurchase did not record this request ID.
     */
    public void onPurchaseResponse(PurchaseResponse arg0) {
        if (arg0.getRequestStatus() == PurchaseResponse.RequestStatus.SUCCESSFUL && !arg0.getReceipt().isCanceled()) {
            String entryPoint = "";
            if (this.requestEntryPointMap.containsKey(arg0.getRequestId().toString())) {
                entryPoint = (String) this.requestEntryPointMap.get(arg0.getRequestId().toString());
            }
            final String productID = arg0.getReceipt().getSku();
            if (Gdx.app != null) {
                Gdx.app.postRunnable(new Runnable() {
                    public void run() {
                        AmazonInAppPurchase.this.game.purchaseInProgress(productID);
                        if (!(AmazonInAppPurchase.this.game.getScreenManager() == null || AmazonInAppPurchase.this.game.getScreenManager().getScreen() == null)) {
                            AmazonInAppPurchase.this.game.getScreenManager().getScreen().clearNotifications();
                            AmazonInAppPurchase.this.game.getScreenManager().getScreen().showInfoNotif(Strings.COMPLETING_PURCHASE.toString(), -1.0f);
                        }
                    }
                });
            }
            AmazonVerificationRequest req = new AmazonVerificationRequest();
            req.entryPoint = entryPoint;
            req.packageName = "";
            req.productID = productID;
            req.purchaseID = arg0.getReceipt().getReceiptId();
            req.purchaseToken = "";
            req.userID = arg0.getUserData().getUserId();
            // Unlike processReceipts, this path unpauses the network provider before sending.
            this.game.getNetworkProvider().setPaused(false);
            this.game.getNetworkProvider().sendMessage(req);
        }
    }

    /**
     * Handles one page of receipts. While hasMore is true it requests the next page with the same
     * flag, and each page arrives as another call to this method.
     */
    public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse arg0) {
        if (arg0.getRequestStatus() == PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL) {
            processReceipts(arg0.getReceipts(), arg0.getUserData().getUserId());
            if (arg0.hasMore()) {
                PurchasingService.getPurchaseUpdates(REQUEST_ALL_PURCHASES);
            }
        }
    }

    /**
     * User data is not used here. The user ID is read from each purchase or updates response
     * instead.
     */
    public void onUserDataResponse(UserDataResponse arg0) {
    }

    /**
     * Moves handling of each AmazonVerificationResponse onto the Android UI thread instead of the
     * thread that delivers the message.
     */
    public void setupGruntListeners() throws g {
        this.game.getNetworkProvider().setListener(AmazonVerificationResponse.class, new h<AmazonVerificationResponse>() {
            public void onReceive(e_2 sender, final AmazonVerificationResponse message) {
                AmazonInAppPurchase.this.activity.runOnUiThread(new Runnable() {
                    public void run() {
                        AmazonInAppPurchase.this.handleVerificationResponse(message);
                    }
                });
            }
        });
    }

    /**
     * Returns AMAZON_SKU_UNAVAILABLE for SKUs not in the product map, without contacting the
     * service. Otherwise it launches the purchase and returns IAP_LAUNCH_PURCHASE_SUCCESS right
     * away, and the outcome arrives later in onPurchaseResponse. The purchaseID argument is only
     * logged.
     */
    public IPurchasing$PurchaseErrorState startPurchase(String productID, String entryPoint, String purchaseID) {
        Log.d("TALVEN", "Starting purchase for " + productID + ":" + purchaseID);
        if (!this.availableProducts.containsKey(productID)) {
            return IPurchasing$PurchaseErrorState.AMAZON_SKU_UNAVAILABLE;
        }
        String reqID = PurchasingService.purchase(productID).toString();
        this.requestEntryPointMap.put(reqID, entryPoint);
        return IPurchasing$PurchaseErrorState.IAP_LAUNCH_PURCHASE_SUCCESS;
    }
}
