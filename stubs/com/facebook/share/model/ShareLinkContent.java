// Stand-in for the Facebook SDK's ShareLinkContent: a link with an optional quote, and the title,
// description and picture of its preview.
package com.facebook.share.model;

import android.net.Uri;

/**
 * No getters for its fields here, unlike the SDK's class; only problem() reads the link and the
 * picture.
 */
public class ShareLinkContent extends ShareContent {
    private final Uri contentUrl;
    private final String quote;
    private final String contentTitle;
    private final String contentDescription;
    private final Uri imageUrl;

    private ShareLinkContent(Builder builder) {
        contentUrl = builder.contentUrl;
        quote = builder.quote;
        contentTitle = builder.contentTitle;
        contentDescription = builder.contentDescription;
        imageUrl = builder.imageUrl;
    }

    @Override
    public String problem() {
        if (contentUrl == null) {
            return "no link to share";
        }
        if (imageUrl != null && !"http".equals(imageUrl.getScheme()) && !"https".equals(imageUrl.getScheme())) {
            return "Image Url must be an http:// or https:// url";
        }
        return null;
    }

    public static class Builder {
        private Uri contentUrl;
        private String quote;
        private String contentTitle;
        private String contentDescription;
        private Uri imageUrl;

        public Builder setContentUrl(Uri contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        public Builder setQuote(String quote) {
            this.quote = quote;
            return this;
        }

        public Builder setContentTitle(String contentTitle) {
            this.contentTitle = contentTitle;
            return this;
        }

        public Builder setContentDescription(String contentDescription) {
            this.contentDescription = contentDescription;
            return this;
        }

        public Builder setImageUrl(Uri imageUrl) {
            this.imageUrl = imageUrl;
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(this);
        }
    }
}
