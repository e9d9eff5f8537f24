/* Stand-in for the Facebook SDK's video share content; ShareVideoContent.Builder is its builder:
   setVideo(video), build(). */
package com.facebook.share.model;

import android.content.Intent;

public class ShareVideoContent extends ShareContent {
    private final ShareVideo video;

    private ShareVideoContent(ShareVideo video) {
        this.video = video;
    }

    @Override
    public void putExtras(Intent intent) {
        intent.putExtra("type", "video").putExtra("url", video == null ? null : String.valueOf(video.localUrl));
    }

    public static class Builder {
        private ShareVideo video;

        public Builder setVideo(ShareVideo video) {
            this.video = video;
            return this;
        }

        public ShareVideoContent build() {
            return new ShareVideoContent(video);
        }
    }
}
