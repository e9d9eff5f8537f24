/* Stand-in for the Adjust SDK's session success listener: called with the answer to a tracked request. */
package com.adjust.sdk;

public interface OnSessionTrackingSucceededListener {
    void onFinishedSessionTrackingSucceeded(AdjustSessionSuccess sessionSuccessResponseData);
}
