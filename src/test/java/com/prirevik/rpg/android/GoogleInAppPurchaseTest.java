/*
 * Tests Google in-app purchasing as the launcher sets it up, reading what it sends to a
 * GameServerStub. Purchases are started and then ended with the store activity's result. The
 * verification and completion messages are then read in the order the server receives them over
 * one connection. launch() builds a fresh launcher, so calling it twice gives a second setup; the
 * network provider is closed before a relaunch and after every test.
 */
package com.prirevik.rpg.android;

import static com.prirevik.rpg.android.PurchaseTesting.pumpUntil;
import static com.prirevik.rpg.android.PurchaseTesting.receive;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.android.a.b.b_2;
import com.prirevik.rpg.BuildOptions;
import com.prirevik.rpg.RPG;
import com.prirevik.rpg.android.purchasing.GoogleInAppPurchase;
import com.prirevik.rpg.network.messages.ClearAuthType;
import com.prirevik.rpg.network.messages.IAPCompletePurchase;
import com.prirevik.rpg.network.messages.IAPVerificationRequest;
import com.prirevik.rpg.purchasing.IPurchasing$PurchaseErrorState;
import com.prirevik.rpg.server.GameServerStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAndroidGraphics.class)
public class GoogleInAppPurchaseTest {
    /**
     * Its received queue is read by receive, which skips other message types for up to ten
     * seconds.
     */
    private GameServerStub server;
    private ActivityController<AndroidLauncher> controller;
    private AndroidLauncher launcher;
    private GoogleInAppPurchase purchasing;

    @Before
    public void startServer() throws Exception {
        b_2.testReset();
        this.server = PurchaseTesting.startServer();
    }

    @After
    public void stopServer() throws Exception {
        RPG.app.getNetworkProvider().close();
        BuildOptions.SERVER_PORT = 0;
        this.server.close();
    }

    /**
     * Kept separate from setup so a test can prepare billing state before the launcher sets up
     * purchasing, or launch twice.
     */
    private void launch() {
        this.controller = Robolectric.buildActivity(AndroidLauncher.class).setup();
        this.launcher = this.controller.get();
        this.purchasing = (GoogleInAppPurchase) this.launcher.purchasing;
    }

    /** Starts a purchase and ends its flow with the store's activity result. */
    private void buy(String productID, String purchaseID) {
        // The third argument is the caller's purchase ID, which comes back in the verification
        // request.
        assertEquals(IPurchasing$PurchaseErrorState.IAP_LAUNCH_PURCHASE_SUCCESS, this.purchasing.startPurchase(productID, "shop", purchaseID));
        ShadowActivity.IntentForResult flow = shadowOf(this.launcher).getNextStartedActivityForResult();
        // The purchase flow is started with request code 1, the same code later passed to
        // handleActivityResult.
        assertEquals(1, flow.requestCode);
        // The result intent is empty, so without a prepared payment the purchase counts as not
        // completed.
        shadowOf(this.launcher).receiveResult(flow.intent, Activity.RESULT_OK, new Intent());
    }

    @Test
    public void unpaidPurchaseReachesTheServerAsFailed() throws Exception {
        launch();
        buy("gems_small", "p1");
        IAPVerificationRequest request = receive(this.server, IAPVerificationRequest.class);
        // An unpaid purchase is still reported to the server, marked failed, with the entry point
        // and purchase ID from startPurchase.
        assertFalse(request.success);
        assertEquals("Purchase not completed.", request.failureMessage);
        assertEquals("shop", request.entryPoint);
        assertEquals("p1", request.purchaseID);
    }

    @Test
    public void secondPurchaseWhileTheFirstRunsIsRefused() {
        launch();
        this.purchasing.startPurchase("gems_small", "shop", "p1");
        // The first flow never got a result, so the second one is refused.
        assertEquals(IPurchasing$PurchaseErrorState.IAP_ERROR_ASYNC_IN_PROGRESS, this.purchasing.startPurchase("gems_large", "shop", "p2"));
    }

    @Test
    public void verifiedPaidPurchaseIsConsumedAndCompleted() throws Exception {
        launch();
        b_2.testPay("gems_small", "sig");
        buy("gems_small", "p1");
        IAPVerificationRequest request = receive(this.server, IAPVerificationRequest.class);
        assertTrue(request.success);
        assertEquals("sig", request.signature);
        // Completion follows verification asynchronously, so the test pumps until it arrives.
        pumpUntil(() -> this.server.received.stream().anyMatch(m -> m instanceof IAPCompletePurchase));
        // The completion carries the same signed data that the verification sent.
        assertEquals(request.signedData, receive(this.server, IAPCompletePurchase.class).purchaseData);
        assertEquals("purchase state 0 0.99 USD", ShadowLog.getLogsForTag("Analytics").get(0).msg);
    }

    @Test
    public void ownedPurchaseIsResubmittedAtSetup() throws Exception {
        launch();
        // The flow is left without a result and the payment is made afterwards, so the purchase is
        // owned but never verified.
        this.purchasing.startPurchase("gems_small", "shop", "p7");
        b_2.testGiveSkuDetails("gems_small", "$0.99");
        b_2.testPay("gems_small", "sig");
        // Closing the connection before relaunching lets the new launcher connect and send.
        RPG.app.getNetworkProvider().close();
        launch();
        // On setup the owned purchase is sent again with the "uncompleted" entry point, keeping
        // its purchase and product IDs.
        IAPVerificationRequest request = receive(this.server, IAPVerificationRequest.class);
        assertEquals("uncompleted", request.entryPoint);
        assertEquals("p7", request.purchaseID);
        assertEquals("gems_small", request.productID);
    }

    @Test
    public void productCostComesFromSkuDetailsElseDefault() {
        // Given before launch so that setup can read it.
        b_2.testGiveSkuDetails("gems_small", "1,09 €");
        launch();
        assertEquals("1,09 €", this.purchasing.getProductCost("gems_small"));
        // A product without details falls back to its default price.
        assertEquals("$19.99", this.purchasing.getProductCost("gems_large"));
    }

    @Test
    public void vipPurchaseIsASubscriptionAndNotConsumed() throws Exception {
        launch();
        b_2.testPay("vip_month", "sig");
        buy("vip_month", "p1");
        pumpUntil(() -> !ShadowLog.getLogsForTag("Analytics").isEmpty());
        // Runs the remaining posted work, so any completion the flow would send goes out before
        // the marker.
        shadowOf(Looper.getMainLooper()).idle();
        // One connection keeps the order: a completion sent by the flow would come before this marker
        RPG.app.getNetworkProvider().sendMessage(new ClearAuthType());
        // Every message up to the marker is checked, and an IAPCompletePurchase among them would
        // mean the subscription was consumed.
        for (Object m = receive(this.server, Object.class); !(m instanceof ClearAuthType); m = receive(this.server, Object.class)) {
            assertFalse(m instanceof IAPCompletePurchase);
        }
    }

    @Test
    public void activityResultIsNotHandledBeforeSetup() {
        // Only create() runs, so purchasing has not been set up and the result is not handled.
        this.launcher = Robolectric.buildActivity(AndroidLauncher.class).create().get();
        assertFalse(((GoogleInAppPurchase) this.launcher.purchasing).handleActivityResult(1, Activity.RESULT_OK, null));
    }

    @Test
    public void destroyEndsTheHelper() {
        launch();
        this.purchasing.startPurchase("gems_small", "shop", "p1");
        // Destroying the activity ends the helper, so even the pending flow's result is not
        // handled.
        this.controller.pause().stop().destroy();
        assertFalse(this.purchasing.handleActivityResult(1, Activity.RESULT_OK, null));
    }
}
