/* Stand-in for the Adjust SDK's event success answer (obfuscated name com.a.a.j = AdjustEventSuccess). */
package com.a.a;

public class j {
    public final String message;
    public final String eventToken;
    public final String adid;

    j(String message, String eventToken, String adid) {
        this.message = message;
        this.eventToken = eventToken;
        this.adid = adid;
    }

    @Override
    public String toString() {
        return "Event Success msg:" + message + " eventToken:" + eventToken + " adid:" + adid;
    }
}
