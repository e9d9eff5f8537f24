/* Stand-in for the Facebook SDK's link share content; ShareLinkContent.Builder is its builder:
   setContentUrl(uri) the link, build(). */
package com.facebook.share.model;

import android.content.Intent;
import android.net.Uri;

public class ShareLinkContent extends ShareContent {
    private final Uri contentUrl;

    private ShareLinkContent(Uri contentUrl) {
        this.contentUrl = contentUrl;
    }

    @Override
    public void putExtras(Intent intent) {
        intent.putExtra("type", "link").putExtra("url", String.valueOf(contentUrl));
    }

    public static class Builder {
        private Uri contentUrl;

        public Builder setContentUrl(Uri contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(contentUrl);
        }
    }
}
