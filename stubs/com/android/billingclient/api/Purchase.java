/* Stand-in for Google Play Billing's Purchase (com.android.billingclient.api): a purchase's JSON and signature
   (plain String fields, so Gson round-trips it). The stand-in only makes purchases when a test has set
   BillingClient.testPaid: JSON {"orderId":"GPA.stub-<token>","packageName","productId","purchaseTime",
   "purchaseState":0,"purchaseToken":<random UUID>,"obfuscatedAccountId","quantity":1,"acknowledged":false},
   signature = Base64(SHA-256(JSON)) (not an RSA signature; a server stand-in may check it that way). */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.List;
import java.util.UUID;

public class Purchase {
    private final String originalJson;
    private final String signature;

    public Purchase(String originalJson, String signature) throws JSONException {
        new JSONObject(originalJson);
        this.originalJson = originalJson;
        this.signature = signature;
    }

    static Purchase bought(String packageName, String sku, String obfuscatedAccountId) throws JSONException {
        String token = UUID.randomUUID().toString();
        String json = new JSONObject()
                .put("orderId", "GPA.stub-" + token)
                .put("packageName", packageName)
                .put("productId", sku)
                .put("purchaseTime", System.currentTimeMillis())
                .put("purchaseState", 0)
                .put("purchaseToken", token)
                .put("obfuscatedAccountId", obfuscatedAccountId)
                .put("quantity", 1)
                .put("acknowledged", false)
                .toString();
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(json.getBytes(StandardCharsets.UTF_8));
            return new Purchase(json, Base64.getEncoder().encodeToString(digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private JSONObject json() {
        try {
            return new JSONObject(originalJson);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    public String getSku() {
        return json().optString("productId");
    }

    public String getPurchaseToken() {
        // Reads only purchaseToken, whereas the library first looks for a token key and falls back
        // to purchaseToken.
        return json().optString("purchaseToken");
    }

    /** purchaseState 4 in the JSON is a pending purchase; any other value a purchased one. */
    public int getPurchaseState() {
        return json().optInt("purchaseState") == 4 ? PurchaseState.PENDING : PurchaseState.PURCHASED;
    }

    /**
     * Lacks the library's UNSPECIFIED_STATE (0).
     */
    public static final class PurchaseState {
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;

        private PurchaseState() {
        }
    }

    public static class PurchasesResult {
        private final BillingResult billingResult;
        private final List<Purchase> purchases;

        public PurchasesResult(BillingResult billingResult, List<Purchase> purchases) {
            this.billingResult = billingResult;
            this.purchases = purchases;
        }

        public int getResponseCode() {
            return billingResult.getResponseCode();
        }

        public List<Purchase> getPurchasesList() {
            return purchases;
        }
    }
}
