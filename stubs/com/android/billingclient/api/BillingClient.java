/* Stand-in for Google Play Billing's BillingClient (com.android.billingclient.api): connects at once and
   answers every call at once, through the listener given. Only a test may set testSetupCode: then every
   connection attempt fails with that code.
   A purchase flow answers UNPAID: the listener gets USER_CANCELED and no purchase. Only a test may set
   testPaid = true: then the flow answers OK with a Purchase built from the flow's sku and obfuscated account id
   (see Purchase), which stays owned (queryPurchases lists it, a second flow for it answers ITEM_ALREADY_OWNED)
   until it is consumed. querySkuDetailsAsync answers details for exactly the product ids asked (see SkuDetails). */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {
    /** Set only by tests: true makes purchase flows answer paid. */
    public static boolean testPaid;
    /** Set only by tests: a code other than OK makes every connection attempt fail with it. */
    public static int testSetupCode;
    /** Purchases made and not consumed yet, shared like the store's account. */
    private static final List<Purchase> OWNED = new ArrayList<>();

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public void startConnection(BillingClientStateListener stateListener) {
        ready = testSetupCode == BillingResponseCode.OK;
        stateListener.onBillingSetupFinished(result(testSetupCode));
    }

    public void endConnection() {
        ready = false;
    }

    public boolean isReady() {
        return ready;
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        String sku = params.skuDetails.getSku();
        if (!testPaid) {
            listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null);
        } else if (owned(sku)) {
            listener.onPurchasesUpdated(result(BillingResponseCode.ITEM_ALREADY_OWNED), null);
        } else {
            try {
                Purchase purchase = Purchase.bought(context.getPackageName(), sku, params.obfuscatedAccountId);
                OWNED.add(purchase);
                listener.onPurchasesUpdated(result(BillingResponseCode.OK), Collections.singletonList(purchase));
            } catch (JSONException e) {
                listener.onPurchasesUpdated(result(BillingResponseCode.ERROR), null);
            }
        }
        return result(BillingResponseCode.OK);
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(result(BillingResponseCode.OK), new ArrayList<>(OWNED));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener consumeListener) {
        for (Purchase purchase : OWNED) {
            if (purchase.getPurchaseToken().equals(params.purchaseToken)) {
                OWNED.remove(purchase);
                consumeListener.onConsumeResponse(result(BillingResponseCode.OK), params.purchaseToken);
                return;
            }
        }
        consumeListener.onConsumeResponse(result(BillingResponseCode.ITEM_NOT_OWNED), params.purchaseToken);
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener detailsListener) {
        List<SkuDetails> details = new ArrayList<>();
        try {
            for (String sku : params.skus) {
                details.add(SkuDetails.forProduct(sku, params.skuType));
            }
        } catch (JSONException e) {
            detailsListener.onSkuDetailsResponse(result(BillingResponseCode.ERROR), null);
            return;
        }
        detailsListener.onSkuDetailsResponse(result(BillingResponseCode.OK), details);
    }

    private static boolean owned(String sku) {
        for (Purchase purchase : OWNED) {
            if (sku.equals(purchase.getSku())) return true;
        }
        return false;
    }

    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;

        private BillingResponseCode() {
        }
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";

        private SkuType() {
        }
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }
}
