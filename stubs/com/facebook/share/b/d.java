/* Stand-in for the Facebook SDK's game request content (obfuscated name com.facebook.share.b.d): the request's
   message; d.b_2 is its builder: a(message), a() builds. */
package com.facebook.share.b;

public class d {
    private final String message;

    private d(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public static class b_2 {
        private String message;

        public b_2 a(String message) {
            this.message = message;
            return this;
        }

        public d a() {
            return new d(message);
        }
    }
}
