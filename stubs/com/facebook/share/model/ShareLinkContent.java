// Stand-in for the Facebook SDK's ShareLinkContent (com.facebook.android:facebook-share).
package com.facebook.share.model;

import android.net.Uri;

/** A link to share. */
public class ShareLinkContent {
    private final Uri contentUrl;

    private ShareLinkContent(Uri contentUrl) {
        this.contentUrl = contentUrl;
    }

    /** Builds the link content. */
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
