/* Stand-in for the Adjust SDK's event (obfuscated name com.a.a.h = AdjustEvent): event token, string
   parameters in the order added, and an optional revenue with currency. */
package com.a.a;

import java.util.LinkedHashMap;
import java.util.Map;

public class h {
    public final String eventToken;
    public final Map<String, String> parameters = new LinkedHashMap<>();
    public Double revenue;
    public String currency;

    public h(String eventToken) {
        this.eventToken = eventToken;
    }

    /** addCallbackParameter(key, value). */
    public void a(String key, String value) {
        parameters.put(key, value);
    }

    /** setRevenue(revenue, currency). */
    public void a(double revenue, String currency) {
        this.revenue = revenue;
        this.currency = currency;
    }

    @Override
    public String toString() {
        return eventToken + " " + parameters + (revenue == null ? "" : " revenue=" + revenue + " " + currency);
    }
}
