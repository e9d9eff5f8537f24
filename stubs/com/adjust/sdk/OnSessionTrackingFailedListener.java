/* Stand-in for the Adjust SDK's session failure listener: called with the answer to a tracked request. */
package com.adjust.sdk;

public interface OnSessionTrackingFailedListener {
    void onFinishedSessionTrackingFailed(AdjustSessionFailure sessionFailureResponseData);
}
