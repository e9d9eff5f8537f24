/* Stand-in for the Adjust SDK's event success listener: called with the answer to a tracked request. */
package com.adjust.sdk;

public interface OnEventTrackingSucceededListener {
    void onFinishedEventTrackingSucceeded(AdjustEventSuccess eventSuccessResponseData);
}
