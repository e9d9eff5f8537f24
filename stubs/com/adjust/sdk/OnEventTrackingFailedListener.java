/* Stand-in for the Adjust SDK's event failure listener: called with the answer to a tracked request. */
package com.adjust.sdk;

public interface OnEventTrackingFailedListener {
    void onFinishedEventTrackingFailed(AdjustEventFailure eventFailureResponseData);
}
