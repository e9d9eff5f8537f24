/* Stand-in for Google Play Billing's SkuDetails (com.android.billingclient.api): a product's details as JSON.
   There is no catalogue: the details of a product id are built from the id itself: "productId" and "type" as
   asked, "title" and "description" = the id, the price = the id's last run of digits (at most 6) in whole units
   of the default locale's currency (1 when the id has no digit; US dollars when the locale has no currency),
   e.g. "gem_60" -> "price":"$60.00","price_amount_micros":60000000,"price_currency_code":"USD". */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SkuDetails {
    private final String originalJson;
    private final String sku;

    public SkuDetails(String originalJson) throws JSONException {
        this.originalJson = originalJson;
        this.sku = new JSONObject(originalJson).optString("productId");
    }

    static SkuDetails forProduct(String sku, String type) throws JSONException {
        Matcher digits = Pattern.compile("(\\d{1,6})\\D*$").matcher(sku);
        long units = digits.find() ? Long.parseLong(digits.group(1)) : 1;
        Locale locale = Locale.getDefault();
        Currency currency = null;
        try {
            currency = Currency.getInstance(locale);
        } catch (IllegalArgumentException e) {
            // no country in the locale
        }
        if (currency == null) currency = Currency.getInstance("USD");
        NumberFormat format = NumberFormat.getCurrencyInstance(locale);
        format.setCurrency(currency);
        JSONObject json = new JSONObject()
                .put("productId", sku)
                .put("type", type)
                .put("title", sku)
                .put("description", sku)
                .put("price", format.format(units))
                .put("price_amount_micros", units * 1000000L)
                .put("price_currency_code", currency.getCurrencyCode());
        return new SkuDetails(json.toString());
    }

    public String getSku() {
        return sku;
    }

    public String getOriginalJson() {
        return originalJson;
    }
}
