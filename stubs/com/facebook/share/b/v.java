/* Stand-in for the Facebook SDK's shared photo (obfuscated name com.facebook.share.b.v): a bitmap or an image
   URI; v.a_2 is its builder: a(bitmap) / a(uri), c() builds. */
package com.facebook.share.b;

import android.graphics.Bitmap;
import android.net.Uri;

public class v {
    final Bitmap bitmap;
    final Uri imageUrl;

    private v(Bitmap bitmap, Uri imageUrl) {
        this.bitmap = bitmap;
        this.imageUrl = imageUrl;
    }

    public static class a_2 {
        private Bitmap bitmap;
        private Uri imageUrl;

        public a_2 a(Bitmap bitmap) {
            this.bitmap = bitmap;
            return this;
        }

        public a_2 a(Uri imageUrl) {
            this.imageUrl = imageUrl;
            return this;
        }

        public v c() {
            return new v(bitmap, imageUrl);
        }
    }
}
