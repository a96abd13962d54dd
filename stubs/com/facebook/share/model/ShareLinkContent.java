// Stand-in for the Facebook SDK's ShareLinkContent (com.facebook.android:facebook-share), under the obfuscated member names the code calls.
package com.facebook.share.model;

import android.net.Uri;

/** A link to share. */
public class ShareLinkContent {
    private final Uri contentUrl;

    private ShareLinkContent(Uri contentUrl) {
        this.contentUrl = contentUrl;
    }

    /** {@code h(Uri)} = setContentUrl, {@code n()} = build(). */
    public static class Builder {
        private Uri contentUrl;

        public Builder h(Uri contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        public ShareLinkContent n() {
            return new ShareLinkContent(contentUrl);
        }
    }
}
