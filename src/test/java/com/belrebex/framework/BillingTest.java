/*
 * Tests PlayBillingController through MainActivity. start empties AssetRequest.owned and answers
 * the Drive sync question. startQueue runs the startup billing requests and marks native code
 * loaded, and settle drains the controller's queued work. The tests then request, acknowledge and
 * consume purchases and check the native calls recorded by EngineStandIn, including requests held
 * until native code loads or an account exists.
 */
package com.belrebex.framework;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import app.activity.ActivityTask;
import app.billing.AssetRequest;

import com.belrebex.hitmanbloodmoney_android.MainActivity;

import engine.EngineStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    /**
     * The one product id the store knows; case matters, as unknownProductIsRefusedWithoutTheStore
     * shows.
     */
    private static final String SKU = "demo.fullgame";
    private MainActivity activity;
    private PlayBillingController billing;

    @Before
    public void start() {
        EngineStandIn.reset();
        // owned is shared between tests, so purchases from an earlier test are dropped here.
        AssetRequest.owned.clear();
        // The Drive save question was answered before, so signing in asks nothing.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("UseDriveSaveSync", false).commit();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        billing = (PlayBillingController) activity.getBilling();
    }

    private void settle() throws Exception {
        DialogTestSupport.settle(billing);
    }

    /** The start's billing requests (ActivityTask default branch), with native code loaded. */
    private void startQueue() throws Exception {
        new ActivityTask(activity, 23).run();
        billing.notifyNativeIsLoaded();
        settle();
    }

    @Test
    public void unpaidPurchaseReachesTheEngineAsNotBought() throws Exception {
        startQueue();
        FeralBillingClientAPI.SkuDetails[] details = (FeralBillingClientAPI.SkuDetails[]) EngineStandIn.last("nativeProductDetails")[0];
        assertEquals(1, details.length);
        assertEquals(SKU, details[0].getSku());
        assertEquals(9990000L, details[0].getPriceAmountMicros());
        assertNotNull(EngineStandIn.last("nativeSetObfuscatedAccountID")[0]);

        billing.requestPurchase(SKU);
        settle();
        // With no owned purchase, the request completes with status 3. No purchase time is
        // recorded (-1), and no UI fragment is left behind.
        assertArrayEquals(new Object[] {3, SKU}, EngineStandIn.last("nativeRequestPurchaseCompleted"));
        assertEquals(-1L, billing.getPurchaseTime(SKU));
        assertNull(billing.uiFragment);
    }

    @Test
    public void grantedPurchaseIsAcknowledgedOwnedAndConsumed() throws Exception {
        // Adds a purchase the store holds for SKU and returns its token.
        String token = AssetRequest.addOwnedPurchase(SKU, false);
        startQueue();
        FeralBillingClientAPI.Purchase purchase = (FeralBillingClientAPI.Purchase) EngineStandIn.last("nativeAcknowledgePurchase")[0];
        assertEquals(token, purchase.getPurchaseToken());
        // Before acknowledgement, the purchase is handed to nativeAcknowledgePurchase, and the
        // item processing reports false with no purchases.
        assertArrayEquals(new Object[] {false, null, false}, EngineStandIn.last("nativeProcessPurchaseItems"));

        billing.acknowledgePurchase(SKU, token);
        settle();
        // Acknowledging completes the request with status 0.
        assertArrayEquals(new Object[] {0, SKU}, EngineStandIn.last("nativeRequestPurchaseCompleted"));

        // Running the startup requests again now reports SKU as owned, with the same token.
        new ActivityTask(activity, 23).run();
        settle();
        Object[] owned = EngineStandIn.last("nativeProcessPurchaseItems");
        assertEquals(true, owned[0]);
        assertEquals(token, ((FeralBillingClientAPI.Purchase[]) owned[1])[0].getPurchaseToken());
        assertTrue(billing.getPurchaseTime(SKU) > 0);

        billing.consumePurchase(SKU, token);
        settle();
        assertArrayEquals(new Object[] {SKU, token, true}, EngineStandIn.last("nativeConsumePurchaseCompleted"));
        // Consuming reports success and removes the purchase from the store's owned list.
        assertTrue(AssetRequest.owned.isEmpty());
    }

    @Test
    public void responseCodesMapToPluginStatuses() {
        assertEquals(0, PlayBillingController.mapResponseCode(billing, 0));
        assertEquals(3, PlayBillingController.mapResponseCode(billing, 1));
        assertEquals(4, PlayBillingController.mapResponseCode(billing, 7));
        assertEquals(2, PlayBillingController.mapResponseCode(billing, -1));
        assertEquals(10, PlayBillingController.mapResponseCode(billing, 6));
    }

    @Test
    public void unknownProductIsRefusedWithoutTheStore() throws Exception {
        // Differs from SKU only in case, yet it is refused as unknown with status 1.
        billing.requestPurchase("Demo.FullGame");
        billing.consumePurchase("other", "t");
        billing.acknowledgePurchaseFailed("other", "t");
        settle();
        assertArrayEquals(new Object[] {1, "Demo.FullGame"}, EngineStandIn.last("nativeRequestPurchaseCompleted"));
        assertArrayEquals(new Object[] {"other", "t", false}, EngineStandIn.last("nativeConsumePurchaseCompleted"));
        assertEquals(1, EngineStandIn.count("nativeRequestPurchaseCompleted"));
        // None of the three calls reached the store, so no inventory provider was created.
        assertNull(billing.inventoryProvider);
    }

    @Test
    public void waitForNativeHoldsLaterRequestsUntilLoaded() throws Exception {
        AssetRequest.addOwnedPurchase(SKU, true);
        // Native code is not marked loaded yet: product details go out, but purchase processing is
        // held.
        new ActivityTask(activity, 23).run();
        settle();
        assertNotNull(EngineStandIn.last("nativeProductDetails"));
        assertNull(EngineStandIn.last("nativeProcessPurchaseItems"));

        // Marking native code loaded releases the held processing.
        billing.notifyNativeIsLoaded();
        settle();
        assertEquals(true, EngineStandIn.last("nativeProcessPurchaseItems")[0]);
    }

    @Test
    public void noAccountHoldsRequestsUnlessAllowed() throws Exception {
        // With no account callback, no account ID is sent and the purchase request stays queued.
        activity.googlePlay.accountCallback = null;
        billing.requestPurchase(SKU);
        settle();
        assertNull(EngineStandIn.last("nativeSetObfuscatedAccountID"));
        assertNull(EngineStandIn.last("nativeRequestPurchaseCompleted"));
        assertTrue(billing.hasQueuedTasks(400));

        // Allowing work without an account and posting a restore lets the held request run; it
        // completes with status 2.
        billing.allowWithoutAccount = true;
        billing.postRestoreTask();
        settle();
        assertArrayEquals(new Object[] {2, SKU}, EngineStandIn.last("nativeRequestPurchaseCompleted"));
    }
}
