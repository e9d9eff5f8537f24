/* Stand-in for the Adjust SDK's session failure answer (obfuscated name com.a.a.m = AdjustSessionFailure). */
package com.a.a;

public class m {
    public final String message;
    public final boolean willRetry;

    m(String message, boolean willRetry) {
        this.message = message;
        this.willRetry = willRetry;
    }

    @Override
    public String toString() {
        return "Session Failure msg:" + message + " willRetry:" + willRetry;
    }
}
