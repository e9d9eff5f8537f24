/* Stand-in for the Facebook SDK's shared video (obfuscated name com.facebook.share.b.y): the video's URI;
   y.a_2 is its builder: a(uri), a() builds. */
package com.facebook.share.b;

import android.net.Uri;

public class y {
    final Uri localUrl;

    private y(Uri localUrl) {
        this.localUrl = localUrl;
    }

    public static class a_2 {
        private Uri localUrl;

        public a_2 a(Uri localUrl) {
            this.localUrl = localUrl;
            return this;
        }

        public y a() {
            return new y(localUrl);
        }
    }
}
