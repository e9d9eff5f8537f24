/* Stand-in for the Facebook SDK's video share content (obfuscated name com.facebook.share.b.z); z.a_2 is its
   builder: a(video), a() builds. */
package com.facebook.share.b;

import android.content.Intent;

public class z extends f {
    private final y video;

    private z(y video) {
        this.video = video;
    }

    @Override
    public void putExtras(Intent intent) {
        intent.putExtra("type", "video").putExtra("url", video == null ? null : String.valueOf(video.localUrl));
    }

    public static class a_2 {
        private y video;

        public a_2 a(y video) {
            this.video = video;
            return this;
        }

        public z a() {
            return new z(video);
        }
    }
}
