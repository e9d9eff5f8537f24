/* Stand-in for the Adjust SDK's session success answer. */
package com.adjust.sdk;

public class AdjustSessionSuccess {
    public final String message;
    public final String adid;

    AdjustSessionSuccess(String message, String adid) {
        this.message = message;
        this.adid = adid;
    }

    @Override
    public String toString() {
        return "Session Success msg:" + message + " adid:" + adid;
    }
}
