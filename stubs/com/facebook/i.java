/* Stand-in for the Facebook SDK's exception (obfuscated name com.facebook.i). */
package com.facebook;

public class i extends RuntimeException {
    public i(String message) {
        super(message);
    }
}
