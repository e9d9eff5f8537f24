/* Stand-in for the Kochava SDK's Tracker (com.kochava.base.Tracker): configure with an app guid, send events.
   There is no Kochava server here: each call is logged and kept in `recorded`; events sent before configure
   are dropped, as the SDK drops them. Attribution is only fetched when asked for, which the callers never do,
   so the attribution listener is kept and not called. */
package com.kochava.base;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
    private static final String TAG = "Kochava";
    /** What the SDK was given, one line a call, oldest first. */
    public static final List<String> recorded = Collections.synchronizedList(new ArrayList<String>());

    private static Configuration sConfiguration;

    public static void configure(Configuration configuration) {
        sConfiguration = configuration;
        record("configure appGuid=" + configuration.appGuid + " logLevel=" + configuration.logLevel);
    }

    public static void sendEvent(Event event) {
        if (sConfiguration == null) {
            record("sendEvent " + event + " dropped: not configured");
            return;
        }
        record("sendEvent " + event);
    }

    private static void record(String line) {
        Log.i(TAG, line);
        recorded.add(line);
    }

    public static class Configuration {
        final Context context;
        String appGuid;
        int logLevel;
        AttributionUpdateListener attributionUpdateListener;

        public Configuration(Context context) {
            this.context = context;
        }

        public Configuration setAppGuid(String appGuid) {
            this.appGuid = appGuid;
            return this;
        }

        public Configuration setLogLevel(int logLevel) {
            this.logLevel = logLevel;
            return this;
        }

        public Configuration setAttributionUpdateListener(AttributionUpdateListener listener) {
            this.attributionUpdateListener = listener;
            return this;
        }
    }

    public static class Event {
        /** Standard event type (6 is purchase), 0 for a custom event. */
        final int type;
        String name;
        final Map<String, Object> data = new LinkedHashMap<>();

        public Event(String name) {
            this.type = 0;
            this.name = name;
        }

        public Event(int type) {
            this.type = type;
        }

        public Event setName(String name) {
            this.name = name;
            return this;
        }

        public Event addCustom(String key, String value) {
            data.put(key, value);
            return this;
        }

        public Event setCurrency(String currency) {
            data.put("currency", currency);
            return this;
        }

        public Event setDate(Date date) {
            data.put("date", date);
            return this;
        }

        public Event setOrderId(String orderId) {
            data.put("order_id", orderId);
            return this;
        }

        public Event setQuantity(double quantity) {
            data.put("quantity", quantity);
            return this;
        }

        public Event setPrice(double price) {
            data.put("price", price);
            return this;
        }

        @Override
        public String toString() {
            return "type=" + type + " name=" + name + " " + data;
        }
    }
}
