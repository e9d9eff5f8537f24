/* Stand-in for the Adjust SDK's event failure answer. */
package com.adjust.sdk;

public class AdjustEventFailure {
    public final String message;
    public final String eventToken;
    public final boolean willRetry;

    /**
     * Never built here, since no request fails.
     */
    AdjustEventFailure(String message, String eventToken, boolean willRetry) {
        this.message = message;
        this.eventToken = eventToken;
        this.willRetry = willRetry;
    }

    @Override
    public String toString() {
        return "Event Failure msg:" + message + " eventToken:" + eventToken + " willRetry:" + willRetry;
    }
}
