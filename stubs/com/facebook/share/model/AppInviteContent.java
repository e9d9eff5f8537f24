/* Stand-in for the Facebook SDK's app invite content; AppInviteContent.Builder is its builder:
   setApplinkUrl(appLinkUrl), setPreviewImageUrl(previewImageUrl), build(). */
package com.facebook.share.model;

public class AppInviteContent {
    private final String appLinkUrl;
    private final String previewImageUrl;

    private AppInviteContent(String appLinkUrl, String previewImageUrl) {
        this.appLinkUrl = appLinkUrl;
        this.previewImageUrl = previewImageUrl;
    }

    public String getApplinkUrl() {
        return appLinkUrl;
    }

    public String getPreviewImageUrl() {
        return previewImageUrl;
    }

    public static class Builder {
        private String appLinkUrl;
        private String previewImageUrl;

        public Builder setApplinkUrl(String appLinkUrl) {
            this.appLinkUrl = appLinkUrl;
            return this;
        }

        public Builder setPreviewImageUrl(String previewImageUrl) {
            this.previewImageUrl = previewImageUrl;
            return this;
        }

        public AppInviteContent build() {
            return new AppInviteContent(appLinkUrl, previewImageUrl);
        }
    }
}
