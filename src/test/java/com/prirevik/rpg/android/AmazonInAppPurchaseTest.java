/*
 * Runs the Android launcher under Robolectric with the amazon store selected and a local game
 * server stub. It checks AmazonInAppPurchase against PurchasingService, whose test helpers set
 * products, paid receipts and pages of queued updates, and record each call as text. A purchase
 * goes from startPurchase to an AmazonVerificationRequest on the server. The server's answer
 * decides whether the receipt is fulfilled or the invalid-receipt message is shown.
 */
package com.prirevik.rpg.android;

import static com.prirevik.rpg.android.PurchaseTesting.pumpUntil;
import static com.prirevik.rpg.android.PurchaseTesting.receive;
import static com.prirevik.rpg.android.PurchaseTesting.screenShows;
import static com.prirevik.rpg.android.PurchaseTesting.showFirstScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.Receipt;
import com.prirevik.rpg.BuildOptions;
import com.prirevik.rpg.RPG;
import com.prirevik.rpg.android.purchasing.AmazonInAppPurchase;
import com.prirevik.rpg.network.messages.AmazonVerificationRequest;
import com.prirevik.rpg.purchasing.IPurchasing$PurchaseErrorState;
import com.prirevik.rpg.server.GameServerStub;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAndroidGraphics.class)
public class AmazonInAppPurchaseTest {
    private GameServerStub server;
    private AndroidLauncher launcher;
    private AmazonInAppPurchase purchasing;

    @Before
    public void startServer() throws Exception {
        // Resets the service's test state so products, receipts and calls from an earlier test
        // don't carry over.
        PurchasingService.testReset();
        System.setProperty("rpg.store", "amazon");
        this.server = PurchaseTesting.startServer();
    }

    @After
    public void stopServer() throws Exception {
        System.clearProperty("rpg.store");
        RPG.app.getNetworkProvider().close();
        BuildOptions.SERVER_PORT = 0;
        this.server.close();
    }

    private void launch() {
        this.launcher = ShadowAndroidGraphics.launch();
        this.purchasing = (AmazonInAppPurchase) this.launcher.purchasing;
    }

    /** Launches with a paid gems_small for the user and buys it from the shown first screen. */
    private void buyPaid(String userID) throws Exception {
        PurchasingService.testGiveProduct("gems_small", "$0.99");
        // The false flag marks the receipt as not canceled, so it counts as paid for the given
        // user, which may be null.
        PurchasingService.testPay(userID, new Receipt("r1", "gems_small", false));
        launch();
        showFirstScreen();
        this.purchasing.startPurchase("gems_small", "shop", "p1");
    }

    @Test
    public void initializeRegistersAndAsksForUserProductsAndUpdates() {
        launch();
        // Startup registers the listener first and then asks for user data, product data and
        // purchase updates, in that order.
        assertEquals(Arrays.asList("registerListener", "getUserData", "getProductData 4", "getPurchaseUpdates false"), PurchasingService.testCalls());
    }

    @Test
    public void startPurchaseNeedsProductData() {
        PurchasingService.testGiveProduct("gems_small", "$0.99");
        launch();
        // A SKU with no product data is refused. gems_small, which has data, is launched and
        // recorded as the fifth call, after the four startup ones.
        assertEquals(IPurchasing$PurchaseErrorState.AMAZON_SKU_UNAVAILABLE, this.purchasing.startPurchase("gems_large", "shop", "p1"));
        assertEquals(IPurchasing$PurchaseErrorState.IAP_LAUNCH_PURCHASE_SUCCESS, this.purchasing.startPurchase("gems_small", "shop", "p2"));
        assertEquals("purchase gems_small", PurchasingService.testCalls().get(4));
    }

    @Test
    public void purchaseResponseIsSentForVerificationWhileCompleting() throws Exception {
        buyPaid("u1");
        shadowOf(Looper.getMainLooper()).idle();
        // The notice is posted before the request goes out, so before any answer: run libGDX's runnables in order up to it
        synchronized (this.launcher.getRunnables()) {
            while (!screenShows("Completing purchase...")) {
                this.launcher.getRunnables().removeIndex(0).run();
            }
        }
        AmazonVerificationRequest request = receive(this.server, AmazonVerificationRequest.class);
        assertEquals("shop", request.entryPoint);
        assertEquals("r1", request.purchaseID);
        assertEquals("u1", request.userID);
        assertEquals("gems_small", request.productID);
    }

    @Test
    public void purchaseUpdatesSkipCanceledAndPage() throws Exception {
        // The first page holds a canceled r1, which is skipped, and r2; the second page holds r3.
        // The server therefore sees r2 then r3, both with the appStartup entry point.
        PurchasingService.testQueueUpdates("u1", new Receipt("r1", "gems_small", true), new Receipt("r2", "gems_medium", false));
        PurchasingService.testQueueUpdates("u1", new Receipt("r3", "gems_large", false));
        launch();
        shadowOf(Looper.getMainLooper()).idle();
        AmazonVerificationRequest request = receive(this.server, AmazonVerificationRequest.class);
        assertEquals("r2", request.purchaseID);
        assertEquals("appStartup", request.entryPoint);
        assertEquals("r3", receive(this.server, AmazonVerificationRequest.class).purchaseID);
    }

    @Test
    public void verifiedPurchaseIsFulfilledShownAndTracked() throws Exception {
        buyPaid("u1");
        // Waits until the receipt is reported fulfilled. By then the placeholder skeleton is
        // loaded, the completion notice shows and the first Analytics log carries the 0.99 USD
        // price.
        pumpUntil(() -> PurchasingService.testCalls().contains("notifyFulfillment r1 FULFILLED"));
        assertTrue(RPG.app.getAssetManager().isLoaded("world/misc/placeholder.skel"));
        assertTrue(screenShows("Purchase complete!"));
        assertEquals("purchase state 0 0.99 USD", ShadowLog.getLogsForTag("Analytics").get(0).msg);
    }

    @Test
    public void failedVerificationShowsInvalidReceipt() throws Exception {
        buyPaid(null);
        // Buying with a null user ends on ClientErrorCode.INVALID_RECEIPT's text, with the IAP
        // wait flag cleared and nothing fulfilled.
        pumpUntil(() -> screenShows("The purchase could not be verified."));
        assertFalse(RPG.app.isWaitingOnIAPUpdate());
        assertFalse(PurchasingService.testCalls().toString().contains("notifyFulfillment"));
    }

    @Test
    public void productCostComesFromProductDataElseDefault() {
        PurchasingService.testGiveProduct("gems_small", "£0.79");
        launch();
        // The cost comes from product data when it is given, whatever the currency; gems_large has
        // none and falls back to $19.99.
        assertEquals("£0.79", this.purchasing.getProductCost("gems_small"));
        assertEquals("$19.99", this.purchasing.getProductCost("gems_large"));
    }
}
