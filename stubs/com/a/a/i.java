/* Stand-in for the Adjust SDK's event failure answer (obfuscated name com.a.a.i = AdjustEventFailure). */
package com.a.a;

public class i {
    public final String message;
    public final String eventToken;
    public final boolean willRetry;

    i(String message, String eventToken, boolean willRetry) {
        this.message = message;
        this.eventToken = eventToken;
        this.willRetry = willRetry;
    }

    @Override
    public String toString() {
        return "Event Failure msg:" + message + " eventToken:" + eventToken + " willRetry:" + willRetry;
    }
}
