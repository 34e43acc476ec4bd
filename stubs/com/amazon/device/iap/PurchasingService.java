// Stands in for the Amazon In-App Purchasing SDK's PurchasingService (the Amazon store is not rebuilt).
// It answers later on the main thread through the registered listener, and unpaid: product data holds only
// the products a test gave it, purchase updates hold no receipt and a purchase fails. Only a test's own
// testPay / testQueueUpdates call makes it return a receipt. Every call, notifyFulfillment too, is recorded.
package com.amazon.device.iap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class PurchasingService {
    private static final Map<String, Product> products = new HashMap<String, Product>();
    private static final Map<String, Receipt> paid = new HashMap<String, Receipt>();
    private static final LinkedList<List<Receipt>> updatePages = new LinkedList<List<Receipt>>();
    private static final List<String> calls = new ArrayList<String>();
    private static String userId;
    private static PurchasingListener listener;

    private PurchasingService() {
    }

    /** For tests only: the store has product data (a price) for the SKU. */
    public static void testGiveProduct(String sku, String price) {
        products.put(sku, new Product(price));
    }

    /** For tests only: the next purchase of the receipt's SKU succeeds with it, for the user. */
    public static void testPay(String user, Receipt receipt) {
        userId = user;
        paid.put(receipt.getSku(), receipt);
    }

    /** For tests only: one page of purchase updates for the user. */
    public static void testQueueUpdates(String user, Receipt... page) {
        userId = user;
        updatePages.add(Arrays.asList(page));
    }

    /** For tests only: the calls made so far, in order. */
    public static List<String> testCalls() {
        return calls;
    }

    /** For tests only: back to an empty, unpaid store with no listener. */
    public static void testReset() {
        products.clear();
        paid.clear();
        updatePages.clear();
        calls.clear();
        userId = null;
        listener = null;
    }

    public static void registerListener(Context context, PurchasingListener purchasingListener) {
        calls.add("registerListener");
        listener = purchasingListener;
    }

    public static RequestId getUserData() {
        calls.add("getUserData");
        answer(new Runnable() {
            public void run() {
                listener.onUserDataResponse(new UserDataResponse());
            }
        });
        return new RequestId();
    }

    public static RequestId getProductData(Set<String> skus) {
        calls.add("getProductData " + skus.size());
        Map<String, Product> data = new HashMap<String, Product>();
        for (String sku : skus) {
            if (products.containsKey(sku)) {
                data.put(sku, products.get(sku));
            }
        }
        final ProductDataResponse response = new ProductDataResponse(ProductDataResponse.RequestStatus.SUCCESSFUL, data);
        answer(new Runnable() {
            public void run() {
                listener.onProductDataResponse(response);
            }
        });
        return new RequestId();
    }

    public static RequestId getPurchaseUpdates(boolean reset) {
        calls.add("getPurchaseUpdates " + reset);
        List<Receipt> page = updatePages.isEmpty() ? new ArrayList<Receipt>() : updatePages.removeFirst();
        final PurchaseUpdatesResponse response = new PurchaseUpdatesResponse(PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL, new UserData(userId), page, !updatePages.isEmpty());
        answer(new Runnable() {
            public void run() {
                listener.onPurchaseUpdatesResponse(response);
            }
        });
        return new RequestId();
    }

    public static RequestId purchase(String sku) {
        calls.add("purchase " + sku);
        Receipt receipt = paid.remove(sku);
        final PurchaseResponse response = new PurchaseResponse(new RequestId(), receipt != null ? PurchaseResponse.RequestStatus.SUCCESSFUL : PurchaseResponse.RequestStatus.FAILED, new UserData(userId), receipt);
        answer(new Runnable() {
            public void run() {
                listener.onPurchaseResponse(response);
            }
        });
        return response.getRequestId();
    }

    public static void notifyFulfillment(String receiptId, FulfillmentResult result) {
        calls.add("notifyFulfillment " + receiptId + " " + result);
    }

    private static void answer(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
