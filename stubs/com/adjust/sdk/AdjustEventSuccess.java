/* Stand-in for the Adjust SDK's event success answer. */
package com.adjust.sdk;

public class AdjustEventSuccess {
    public final String message;
    public final String eventToken;
    /**
     * Holds the Android id, not an Adjust-assigned id.
     */
    public final String adid;

    AdjustEventSuccess(String message, String eventToken, String adid) {
        this.message = message;
        this.eventToken = eventToken;
        this.adid = adid;
    }

    @Override
    public String toString() {
        return "Event Success msg:" + message + " eventToken:" + eventToken + " adid:" + adid;
    }
}
