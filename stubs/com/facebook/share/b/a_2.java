/* Stand-in for the Facebook SDK's app invite content (obfuscated name com.facebook.share.b.a_2); a_2.a_3 is its
   builder: a(appLinkUrl), b(previewImageUrl), a() builds. */
package com.facebook.share.b;

public class a_2 {
    private final String appLinkUrl;
    private final String previewImageUrl;

    private a_2(String appLinkUrl, String previewImageUrl) {
        this.appLinkUrl = appLinkUrl;
        this.previewImageUrl = previewImageUrl;
    }

    public String getAppLinkUrl() {
        return appLinkUrl;
    }

    public String getPreviewImageUrl() {
        return previewImageUrl;
    }

    public static class a_3 {
        private String appLinkUrl;
        private String previewImageUrl;

        public a_3 a(String appLinkUrl) {
            this.appLinkUrl = appLinkUrl;
            return this;
        }

        public a_3 b(String previewImageUrl) {
            this.previewImageUrl = previewImageUrl;
            return this;
        }

        public a_2 a() {
            return new a_2(appLinkUrl, previewImageUrl);
        }
    }
}
