/* Stand-in for the Facebook SDK's link share content (obfuscated name com.facebook.share.b.h); h.a_2 is its
   builder: a(uri) the link, a() builds. */
package com.facebook.share.b;

import android.content.Intent;
import android.net.Uri;

public class h extends f {
    private final Uri contentUrl;

    private h(Uri contentUrl) {
        this.contentUrl = contentUrl;
    }

    @Override
    public void putExtras(Intent intent) {
        intent.putExtra("type", "link").putExtra("url", String.valueOf(contentUrl));
    }

    public static class a_2 {
        private Uri contentUrl;

        public a_2 a(Uri contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        public h a() {
            return new h(contentUrl);
        }
    }
}
