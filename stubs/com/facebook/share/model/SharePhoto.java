/* Stand-in for the Facebook SDK's shared photo: a bitmap or an image URI; SharePhoto.Builder is its builder:
   setBitmap(bitmap) / setImageUrl(uri), build(). */
package com.facebook.share.model;

import android.graphics.Bitmap;
import android.net.Uri;

public class SharePhoto {
    final Bitmap bitmap;
    final Uri imageUrl;

    private SharePhoto(Bitmap bitmap, Uri imageUrl) {
        this.bitmap = bitmap;
        this.imageUrl = imageUrl;
    }

    public static class Builder {
        private Bitmap bitmap;
        private Uri imageUrl;

        public Builder setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            return this;
        }

        public Builder setImageUrl(Uri imageUrl) {
            this.imageUrl = imageUrl;
            return this;
        }

        public SharePhoto build() {
            return new SharePhoto(bitmap, imageUrl);
        }
    }
}
