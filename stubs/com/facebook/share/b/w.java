/* Stand-in for the Facebook SDK's photo share content (obfuscated name com.facebook.share.b.w); w.a_2 is its
   builder: a(photo) adds a photo, a() builds. On the share Intent, "url" is the first photo's image URI
   ("bitmap" for a photo given as a bitmap). */
package com.facebook.share.b;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class w extends f {
    private final List<v> photos;

    private w(List<v> photos) {
        this.photos = photos;
    }

    @Override
    public void putExtras(Intent intent) {
        intent.putExtra("type", "photo");
        if (!photos.isEmpty()) {
            v photo = photos.get(0);
            intent.putExtra("url", photo.imageUrl != null ? photo.imageUrl.toString() : "bitmap");
        }
    }

    public static class a_2 {
        private final List<v> photos = new ArrayList<>();

        public a_2 a(v photo) {
            photos.add(photo);
            return this;
        }

        public w a() {
            return new w(new ArrayList<>(photos));
        }
    }
}
