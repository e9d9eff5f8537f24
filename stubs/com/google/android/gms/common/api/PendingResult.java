/* Stand-in for Google Play services' PendingResult (com.google.android.gms.common.api): the result is
   already there, so the callback is called as soon as it is set. */
package com.google.android.gms.common.api;

public class PendingResult<R> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(ResultCallback<? super R> callback) {
        callback.onResult(result);
    }
}
