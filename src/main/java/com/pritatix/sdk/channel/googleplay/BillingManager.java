package com.pritatix.sdk.channel.googleplay;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.b_2;
import com.android.billingclient.api.d;
import com.android.billingclient.api.e;
import com.android.billingclient.api.f;
import com.android.billingclient.api.g;
import com.android.billingclient.api.h;
import com.android.billingclient.api.i;
import com.android.billingclient.api.j;
import com.android.billingclient.api.k;
import com.android.billingclient.api.l;
import com.android.billingclient.api.m;
import com.pritatix.sdk.util.PreCheck;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps billing client b_2. Every request goes through executeServiceRequest, and developerPayload
 * marks the single purchase in flight.
 */
public class BillingManager implements j {
    private static final String TAG = "BillingManager";
    private final Activity mActivity;
    private final BillingUpdatesListener mBillingUpdatesListener;
    private b_2 mBillingClient;
    /**
     * Set true only on setup response code 0 and reset to false on disconnect.
     */
    private boolean isServiceConnected;
    private String developerPayload;

    BillingManager(Activity activity, final BillingUpdatesListener updatesListener) {
        mActivity = activity;
        mBillingUpdatesListener = updatesListener;
        // Passes this as the j listener, so purchase results reach onPurchasesUpdated below.
        mBillingClient = b_2.a(mActivity).a(this).a().b();
        Log.d(TAG, "Starting setup.");
        // onBillingClientSetupFinished fires only if setup returns code 0. Any other code leaves
        // the listener uninformed.
        startServiceConnection(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "Starting success.");
                mBillingUpdatesListener.onBillingClientSetupFinished();
            }
        });
    }

    /**
     * If reconnection fails, the request is dropped without any callback. For a purchase,
     * developerPayload then stays set.
     */
    private void executeServiceRequest(Runnable runnable) {
        if (isServiceConnected) {
            runnable.run();
        } else {
            // Each call while disconnected starts its own connection attempt.
            startServiceConnection(runnable);
        }
    }

    private void initiatePurchaseFlow(final k skuDetails, final String userId) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                e e1 = e.e().a(skuDetails).a(userId).a();

                mBillingClient.a(mActivity, e1);
            }
        };
        executeServiceRequest(runnable);
    }

    private void startServiceConnection(final Runnable executeOnSuccess) {
        mBillingClient.a(new d() {
            @Override
            public void a() {
                Log.d(TAG, "Setup finished. onBillingServiceDisconnected");
                isServiceConnected = false;
            }

            @Override
            public void a(f billingResult) {
                Log.d(TAG, "Setup finished. Response code: " + billingResult.a());
                // Only code 0 marks the service connected and runs the waiting request.
                if (billingResult.a() == 0) {
                    isServiceConnected = true;
                    if (executeOnSuccess != null) {
                        executeOnSuccess.run();
                    }
                }
            }
        });
    }

    /**
     * Each owned "inapp" purchase is passed to onPurchasesOutApp; the returned boolean is ignored.
     */
    void checkOutAppPurchase() {
        Runnable queryToExecute = new Runnable() {
            @Override
            public void run() {

                i.a_2 purchasesResult = mBillingClient.a("inapp");

                if (mBillingClient == null || purchasesResult.b() != 0) {
                    Log.w(TAG, "Billing client was null or result code (" + purchasesResult.b()
                            + ") was bad - quitting");
                    return;
                }

                if (purchasesResult.c() == null) {
                    Log.w(TAG, "Billing client was null or result [ getPurchasesList() == null ]!!!");
                    return;
                }

                for (i purchase : purchasesResult.c()) {
                    mBillingUpdatesListener.onPurchasesOutApp(purchase);
                }
            }
        };
        executeServiceRequest(queryToExecute);
    }

    /**
     * Consumes every purchase of skuType, and each result is reported separately through
     * onConsumeFinished.
     */
    void consumeAllPurchases(final String skuType) {
        Runnable queryToExecute = new Runnable() {
            @Override
            public void run() {
                i.a_2 purchasesResult = mBillingClient.a(skuType);
                if (mBillingClient == null || purchasesResult.b() != 0) {
                    Log.w(TAG, "Billing client was null or result code (" + purchasesResult.b()
                            + ") was bad - quitting");
                    return;
                }
                if (purchasesResult.c() == null) {
                    return;
                }
                for (i purchase : purchasesResult.c()) {
                    consumeAsync(purchase.a());
                }
            }
        };

        executeServiceRequest(queryToExecute);
    }

    void consumeAsync(final String purchaseToken) {
        // Generating Consume Response listener
        final h onConsumeListener = new h() {
            @Override
            public void a(f billingResult, String purchaseToken) {
                // Reports the token handed to the callback, not the one captured by consumeAsync.
                mBillingUpdatesListener.onConsumeFinished(purchaseToken, billingResult.a());
            }
        };

        // Creating a runnable from the request to use it inside our connection retry policy below
        Runnable consumeRequest = new Runnable() {
            @Override
            public void run() {
                // Consume the purchase async
                g params = g.b().a(purchaseToken).a();
                mBillingClient.a(params, onConsumeListener);
            }
        };

        executeServiceRequest(consumeRequest);
    }

    void initiatePurchaseFlow(final String skuId, final String skuType, final String userId, final String developerPayload) {

        // A purchase is still pending, reject the new one
        if (PreCheck.isNoneBlank(this.developerPayload)) {
            // Code 4 is used both here and for an unknown sku, always with null purchases and
            // payload.
            f errorResult = f.b()
                    .a(4)
                    .a();
            mBillingUpdatesListener.onPurchasesUpdated(errorResult, null, null);
            return;
        }

        Log.d(TAG, "start pay developerPayload=" + developerPayload + "  userId=" + userId);
        // Stored before the async query, so a second call made during the query is rejected.
        this.developerPayload = developerPayload;

        List<String> skuList = new ArrayList<>();
        skuList.add(skuId);

        querySkuDetailsAsync(skuType, skuList, new m() {
            @Override
            public void a(f billingResult, List<k> skuDetailsList) {

                if (billingResult.a() != 0) {
                    mBillingUpdatesListener.onPurchasesUpdated(billingResult, null, null);

                    // Cleared on every failure path so the next purchase is not blocked.
                    BillingManager.this.developerPayload = null;
                    return;
                }
                if (skuDetailsList == null || skuDetailsList.size() < 1) {
                    f errorResult = f.b()
                            .a(4)
                            .a();
                    mBillingUpdatesListener.onPurchasesUpdated(errorResult, null, null);

                    BillingManager.this.developerPayload = null;
                    return;
                }

                // Only the first detail is used, since the query asked for a single sku.
                initiatePurchaseFlow(skuDetailsList.get(0), userId);
            }
        });
    }

    void onDestroy() {
        // The client is ended and dropped only when mBillingClient.a() is true.
        if (mBillingClient != null && mBillingClient.a()) {
            mBillingClient.b();
            mBillingClient = null;
        }
    }

    @Override
    public void onPurchasesUpdated(f responseCode, List<i> purchases) {

        // Results are paired with the payload of the purchase that started them, then the payload
        // is cleared to allow the next one. Updates arriving with no purchase in flight carry
        // null.
        mBillingUpdatesListener.onPurchasesUpdated(responseCode, purchases, developerPayload);
        this.developerPayload = null;
    }

    void querySkuDetailsAsync(final String skuType, final List<String> skuList, final m listener) {
        // Creating a runnable from the request to use it inside our connection retry policy below
        Runnable queryRequest = new Runnable() {
            @Override
            public void run() {
                // Query the SKU details async
                l.a_2 params = l.c();
                // A single query covers only one skuType, so every sku in skuList must share it.
                params.a(skuList).a(skuType);
                mBillingClient.a(params.a(), new m() {
                    @Override
                    public void a(f billingResult, List<k> skuDetailsList) {
                        listener.a(billingResult, skuDetailsList);
                    }
                });
            }
        };
        executeServiceRequest(queryRequest);
    }

    public interface BillingUpdatesListener {
        void onBillingClientSetupFinished();

        void onConsumeFinished(String token, int result);

        void onPurchasesUpdated(f result, List<i> purchases, String developerPayload);

        boolean onPurchasesOutApp(i outSkuDetails);
    }
}
