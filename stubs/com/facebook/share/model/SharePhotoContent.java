/* Stand-in for the Facebook SDK's photo share content; SharePhotoContent.Builder is its builder:
   addPhoto(photo) adds a photo, build(). On the share Intent, "url" is the first photo's image URI
   ("bitmap" for a photo given as a bitmap). */
package com.facebook.share.model;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class SharePhotoContent extends ShareContent {
    private final List<SharePhoto> photos;

    private SharePhotoContent(List<SharePhoto> photos) {
        this.photos = photos;
    }

    @Override
    public void putExtras(Intent intent) {
        intent.putExtra("type", "photo");
        if (!photos.isEmpty()) {
            SharePhoto photo = photos.get(0);
            intent.putExtra("url", photo.imageUrl != null ? photo.imageUrl.toString() : "bitmap");
        }
    }

    public static class Builder {
        private final List<SharePhoto> photos = new ArrayList<>();

        public Builder addPhoto(SharePhoto photo) {
            photos.add(photo);
            return this;
        }

        public SharePhotoContent build() {
            return new SharePhotoContent(new ArrayList<>(photos));
        }
    }
}
