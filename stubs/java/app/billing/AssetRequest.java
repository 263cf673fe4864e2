// Stand-in for the Play Billing client (the library's client, under the name this code calls it by).
// It reaches no store: the products come from the catalogue file stubs/billing-catalogue.json
// (system property billing.catalogue), a purchase flow never charges and ends with the store's
// "not purchased" answer, and the store owns only the purchases that a test adds with
// addOwnedPurchase. Answers reach the listeners on the main thread.
package app.billing;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.belrebex.framework.BillingResponseHandler;
import com.belrebex.framework.FileReadContinuation;
import com.belrebex.framework.PlayBillingController;

import app.drive.TaskChainContinuation;
import billing.BillingFlowParams;
import params.TokenParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

public final class AssetRequest {
    // The store's owned purchases, as purchase JSON
    public static final List<JSONObject> owned = new ArrayList<>();
    // Purchase tokens given out so far: a store never gives one out twice
    private static int tokensGiven;

    public final Context context;
    public final PlayBillingController listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "billing-client");
        thread.setDaemon(true);
        return thread;
    });
    private volatile boolean ready;

    AssetRequest(RequestBuilder builder) {
        context = builder.context;
        listener = builder.listener;
    }

    /** A test's own call: the store records an owned purchase of the product and returns its token. */
    public static String addOwnedPurchase(String productId, boolean acknowledged) {
        synchronized (owned) {
            int n = ++tokensGiven;
            try {
                // Token and order id come from one counter, giving token-1 with order-1, then
                // token-2 with order-2, and so on, unlike the opaque strings the real store
                // issues.
                owned.add(new JSONObject().put("productId", productId).put("purchaseToken", "token-" + n)
                    .put("orderId", "order-" + n).put("purchaseState", 0).put("acknowledged", acknowledged)
                    .put("purchaseTime", System.currentTimeMillis()));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            return "token-" + n;
        }
    }

    public static List<com.android.billingclient.api.Purchase> ownedPurchases() throws JSONException {
        List<com.android.billingclient.api.Purchase> list = new ArrayList<>();
        synchronized (owned) {
            for (JSONObject json : owned) {
                // Each Purchase gets an empty signature, unlike the real store's purchases, which
                // carry the store's signature of the purchase JSON.
                list.add(new com.android.billingclient.api.Purchase(json.toString(), ""));
            }
        }
        return list;
    }

    private static JSONObject findOwned(String token) {
        for (JSONObject json : owned) {
            if (json.optString("purchaseToken").equals(token)) {
                return json;
            }
        }
        return null;
    }

    public boolean isReady() {
        return ready;
    }

    public void connect(PlayBillingController controller) {
        // The real client binds to the store's service and can fail to connect; here setup always
        // ends with OK, posted to the main thread, and ready turns true only when that post runs.
        handler.post(() -> {
            ready = true;
            controller.onBillingSetupFinished(BillingConstants.result(BillingClient.BillingResponseCode.OK, ""));
        });
    }

    public void queryProductDetailsAsync(SkuListHolder params, BillingResponseHandler responseHandler) {
        BillingResult result = BillingConstants.result(BillingClient.BillingResponseCode.OK, "");
        ArrayList<ProductDetails> found = new ArrayList<>();
        try {
            JSONArray catalogue = new JSONArray(new String(Files.readAllBytes(Paths.get(
                System.getProperty("billing.catalogue", "stubs/billing-catalogue.json"))), StandardCharsets.UTF_8));
            for (Object item : params.skuList) {
                String productId = ((SignedPurchase) item).json.toLowerCase();
                for (int i = 0; i < catalogue.length(); i++) {
                    JSONObject product = catalogue.getJSONObject(i);
                    if (product.getString("productId").toLowerCase().equals(productId)) {
                        found.add(new ProductDetails(productId, product));
                    }
                }
            }
        } catch (Exception e) {
            result = BillingConstants.result(BillingClient.BillingResponseCode.ERROR, e.toString());
            found.clear();
        }
        BillingResult answer = ready ? result : BillingConstants.SERVICE_DISCONNECTED;
        handler.post(() -> responseHandler.onProductDetailsResponse(answer, found));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return BillingConstants.SERVICE_DISCONNECTED;
        }
        // The store's purchase screen closes without a payment: nothing is bought.
        handler.post(() -> listener.onPurchasesUpdated(
            BillingConstants.result(BillingClient.BillingResponseCode.USER_CANCELED, "Not purchased"), null));
        return BillingConstants.result(BillingClient.BillingResponseCode.OK, "");
    }

    public void acknowledgePurchase(TokenParams params, FileReadContinuation callback) {
        int code;
        synchronized (owned) {
            JSONObject json = findOwned(params.purchaseToken);
            code = json == null ? BillingClient.BillingResponseCode.ITEM_NOT_OWNED : BillingClient.BillingResponseCode.OK;
            if (json != null) {
                try {
                    json.put("acknowledged", true);
                } catch (JSONException e) {
                    code = BillingClient.BillingResponseCode.ERROR;
                }
            }
        }
        BillingResult result = BillingConstants.result(code, "");
        handler.post(() -> callback.onAcknowledgePurchaseResponse(result));
    }

    public void consumeAsync(TokenParams params, TaskChainContinuation callback) {
        boolean removed;
        synchronized (owned) {
            removed = owned.remove(findOwned(params.purchaseToken));
        }
        BillingResult result = BillingConstants.result(
            removed ? BillingClient.BillingResponseCode.OK : BillingClient.BillingResponseCode.ITEM_NOT_OWNED, "");
        handler.post(() -> callback.onConsumeResult(result, params.purchaseToken));
    }

    public void logBillingResult(int reason, int operation, BillingResult result) {
        Log.w("BillingClient", "operation " + operation + " failed (" + reason + "): " + result.responseCode + " " + result.debugMessage);
    }

    public Handler getHandler() {
        return handler;
    }

    public ExecutorService getExecutor() {
        return executor;
    }

    public BillingResult getErrorResult() {
        return ready ? BillingConstants.REQUEST_FAILED : BillingConstants.SERVICE_DISCONNECTED;
    }

    /** Runs the task on the executor; onTimeout runs on the handler if it has not finished in time. */
    public static Future submitTask(Callable task, long timeoutMillis, Runnable onTimeout, Handler handler, Executor executor) {
        FutureTask future = new FutureTask(task);
        executor.execute(future);
        handler.postDelayed(() -> {
            if (!future.isDone()) {
                future.cancel(true);
                onTimeout.run();
            }
        }, timeoutMillis);
        return future;
    }
}
