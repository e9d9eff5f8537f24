/* Stand-in for the Adjust SDK's session success answer (obfuscated name com.a.a.n = AdjustSessionSuccess). */
package com.a.a;

public class n {
    public final String message;
    public final String adid;

    n(String message, String adid) {
        this.message = message;
        this.adid = adid;
    }

    @Override
    public String toString() {
        return "Session Success msg:" + message + " adid:" + adid;
    }
}
