/* Stand-in for Google Play services' Status (com.google.android.gms.common.api.Status): a status code,
   0 meaning success. */
package com.google.android.gms.common.api;

public class Status {
    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public boolean isSuccess() {
        return statusCode == 0;
    }
}
