/* Stand-in for the Adjust SDK's session failure answer. */
package com.adjust.sdk;

public class AdjustSessionFailure {
    public final String message;
    public final boolean willRetry;

    /**
     * Never built, since no session fails here.
     */
    AdjustSessionFailure(String message, boolean willRetry) {
        this.message = message;
        this.willRetry = willRetry;
    }

    @Override
    public String toString() {
        return "Session Failure msg:" + message + " willRetry:" + willRetry;
    }
}
