/*
 * Adapts Google Play's BillingClient for the channel. The constructor builds the client with this
 * object as purchase listener and connects, then calls onBillingClientSetupFinished. Every request
 * (SKU query, purchase launch, consume, owned-purchase query) is wrapped in a Runnable and handed
 * to executeServiceRequest, which runs it at once or reconnects first. A purchase runs:
 * initiatePurchaseFlow(skuId, …) → querySkuDetailsAsync → initiatePurchaseFlow(SkuDetails, …) →
 * launchBillingFlow → onPurchasesUpdated. That last step forwards the result with the stored
 * developerPayload and clears it. Every failure path along this chain also clears the payload, so
 * the next purchase can start.
 */
package com.pritatix.sdk.channel.googleplay;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.pritatix.sdk.util.PreCheck;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps the Play Billing BillingClient. Every request goes through executeServiceRequest, and
 * developerPayload marks the single purchase in flight.
 */
public class BillingManager implements PurchasesUpdatedListener {
    private static final String TAG = "BillingManager";
    private final Activity mActivity;
    private final BillingUpdatesListener mBillingUpdatesListener;
    private BillingClient mBillingClient;
    /**
     * Set true only when setup reports code 0 and false when the service disconnects;
     * executeServiceRequest reads it to decide whether to reconnect.
     */
    private boolean isServiceConnected;
    /**
     * Stored from the start of a purchase until its result or failure is reported, and read by
     * onPurchasesUpdated and the setup failure path.
     */
    private String developerPayload;

    BillingManager(Activity activity, final BillingUpdatesListener updatesListener) {
        mActivity = activity;
        mBillingUpdatesListener = updatesListener;
        // Passes this as the PurchasesUpdatedListener, so purchase results reach onPurchasesUpdated below.
        mBillingClient = BillingClient.newBuilder(mActivity).setListener(this).enablePendingPurchases().build();
        Log.d(TAG, "Starting setup.");
        startServiceConnection(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "Starting success.");
                mBillingUpdatesListener.onBillingClientSetupFinished();
            }
        });
    }

    /**
     * If reconnection fails, the request is dropped; a purchase waiting on it is reported failed
     * with the setup's code and developerPayload is cleared.
     */
    private void executeServiceRequest(Runnable runnable) {
        // When the flag is false the runnable does not run now; startServiceConnection runs it
        // only after a successful setup.
        if (isServiceConnected) {
            runnable.run();
        } else {
            startServiceConnection(runnable);
        }
    }

    private void initiatePurchaseFlow(final SkuDetails skuDetails, final String userId) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).setObfuscatedAccountId(userId).build();

                // The purchase outcome is not read here; the library delivers it to
                // onPurchasesUpdated.
                mBillingClient.launchBillingFlow(mActivity, flowParams);
            }
        };
        executeServiceRequest(runnable);
    }

    private void startServiceConnection(final Runnable executeOnSuccess) {
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
                Log.d(TAG, "Setup finished. onBillingServiceDisconnected");
                // Only the flag changes; the next request through executeServiceRequest starts a
                // new connection.
                isServiceConnected = false;
            }

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                Log.d(TAG, "Setup finished. Response code: " + billingResult.getResponseCode());
                // 0 is BillingResponseCode.OK.
                if (billingResult.getResponseCode() == 0) {
                    isServiceConnected = true;
                    if (executeOnSuccess != null) {
                        executeOnSuccess.run();
                    }
                } else if (developerPayload != null) {
                    // The listener gets the setup result with null purchases and a null payload.
                    mBillingUpdatesListener.onPurchasesUpdated(billingResult, null, null);
                    developerPayload = null;
                }
            }
        });
    }

    void checkOutAppPurchase() {
        Runnable queryToExecute = new Runnable() {
            @Override
            public void run() {

                // queryPurchases answers synchronously from the library's cache, so results are
                // available here without a listener.
                Purchase.PurchasesResult purchasesResult = mBillingClient.queryPurchases("inapp");

                if (mBillingClient == null || purchasesResult.getResponseCode() != 0) {
                    Log.w(TAG, "Billing client was null or result code (" + purchasesResult.getResponseCode()
                            + ") was bad - quitting");
                    return;
                }

                // A null list is logged and ends the query; an empty list just sends nothing to
                // the listener.
                if (purchasesResult.getPurchasesList() == null) {
                    Log.w(TAG, "Billing client was null or result [ getPurchasesList() == null ]!!!");
                    return;
                }

                for (Purchase purchase : purchasesResult.getPurchasesList()) {
                    // The boolean returned by onPurchasesOutApp is not used here.
                    mBillingUpdatesListener.onPurchasesOutApp(purchase);
                }
            }
        };
        executeServiceRequest(queryToExecute);
    }

    void consumeAllPurchases(final String skuType) {
        Runnable queryToExecute = new Runnable() {
            @Override
            public void run() {
                // Queries owned purchases of the given type, then starts a separate consume for
                // each one. Each result comes back on its own through onConsumeFinished.
                Purchase.PurchasesResult purchasesResult = mBillingClient.queryPurchases(skuType);
                if (mBillingClient == null || purchasesResult.getResponseCode() != 0) {
                    Log.w(TAG, "Billing client was null or result code (" + purchasesResult.getResponseCode()
                            + ") was bad - quitting");
                    return;
                }
                if (purchasesResult.getPurchasesList() == null) {
                    return;
                }
                for (Purchase purchase : purchasesResult.getPurchasesList()) {
                    // Each consume goes through executeServiceRequest again; since the query just
                    // ran, the client is normally connected and the consume starts at once.
                    consumeAsync(purchase.getPurchaseToken());
                }
            }
        };

        executeServiceRequest(queryToExecute);
    }

    void consumeAsync(final String purchaseToken) {
        // Generating Consume Response listener
        final ConsumeResponseListener onConsumeListener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                mBillingUpdatesListener.onConsumeFinished(purchaseToken, billingResult.getResponseCode());
            }
        };

        // Creating a runnable from the request to use it inside our connection retry policy below
        Runnable consumeRequest = new Runnable() {
            @Override
            public void run() {
                // Consume the purchase async
                ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build();
                mBillingClient.consumeAsync(params, onConsumeListener);
            }
        };

        executeServiceRequest(consumeRequest);
    }

    void initiatePurchaseFlow(final String skuId, final String skuType, final String userId, final String developerPayload) {

        // A purchase is still pending, reject the new one
        if (PreCheck.isNoneBlank(this.developerPayload)) {
            BillingResult errorResult = BillingResult.newBuilder()
                    .setResponseCode(4)
                    .build();
            mBillingUpdatesListener.onPurchasesUpdated(errorResult, null, null);
            return;
        }

        Log.d(TAG, "start pay developerPayload=" + developerPayload + "  userId=" + userId);
        // The payload is stored before the asynchronous SKU query, so a second call made while the
        // query is pending is already rejected.
        this.developerPayload = developerPayload;

        List<String> skuList = new ArrayList<>();
        skuList.add(skuId);

        querySkuDetailsAsync(skuType, skuList, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {

                if (billingResult.getResponseCode() != 0) {
                    mBillingUpdatesListener.onPurchasesUpdated(billingResult, null, null);

                    // Clearing the payload on every failure path releases the single-purchase
                    // lock; otherwise every later purchase would be rejected with code 4.
                    BillingManager.this.developerPayload = null;
                    return;
                }
                if (skuDetailsList == null || skuDetailsList.size() < 1) {
                    BillingResult errorResult = BillingResult.newBuilder()
                            .setResponseCode(4)
                            .build();
                    mBillingUpdatesListener.onPurchasesUpdated(errorResult, null, null);

                    BillingManager.this.developerPayload = null;
                    return;
                }

                // Only one SKU was requested, so the first entry is the one to buy.
                initiatePurchaseFlow(skuDetailsList.get(0), userId);
            }
        });
    }

    void onDestroy() {
        // The client is ended and dropped whether or not it is ready, so a pending setup is ended too.
        if (mBillingClient != null) {
            mBillingClient.endConnection();
            // Later requests would dereference a null client, so no billing call should follow
            // onDestroy.
            mBillingClient = null;
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {

        // Called by the library for every purchase update. If no purchase was started through this
        // class the payload is null, and it is cleared afterwards either way.
        mBillingUpdatesListener.onPurchasesUpdated(billingResult, purchases, developerPayload);
        this.developerPayload = null;
    }

    void querySkuDetailsAsync(final String skuType, final List<String> skuList, final SkuDetailsResponseListener listener) {
        // Creating a runnable from the request to use it inside our connection retry policy below
        Runnable queryRequest = new Runnable() {
            @Override
            public void run() {
                // Query the SKU details async
                SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                params.setSkusList(skuList).setType(skuType);
                // The inner listener only relays the response to the caller's listener, unchanged.
                mBillingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                        listener.onSkuDetailsResponse(billingResult, skuDetailsList);
                    }
                });
            }
        };
        executeServiceRequest(queryRequest);
    }

    /**
     * onPurchasesUpdated may receive null purchases and a null payload on the failure paths above.
     */
    public interface BillingUpdatesListener {
        void onBillingClientSetupFinished();

        void onConsumeFinished(String token, int result);

        void onPurchasesUpdated(BillingResult result, List<Purchase> purchases, String developerPayload);

        boolean onPurchasesOutApp(Purchase purchase);
    }
}
