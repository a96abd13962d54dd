// Stand-in for Firebase Dynamic Links' DynamicLink (com.google.firebase:firebase-dynamic-links): the builder of an invite link.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/** A dynamic link: a deep link wrapped under a link domain, with Android and social-preview parameters. */
public final class DynamicLink {
    private DynamicLink() {
    }

    /**
     * Builds the link. The link-shortening service is gone, so the "short" link is the long
     * dynamic link itself: {@code <prefix>?link=<deep link>&apn=<package>&st=&sd=&si=}.
     */
    public static final class Builder {
        private String domainUriPrefix;
        private AndroidParameters androidParameters;
        private Uri link;
        private SocialMetaTagParameters social;

        Builder() {
        }

        public Builder setDomainUriPrefix(String prefix) {
            domainUriPrefix = prefix;
            return this;
        }

        public Builder setAndroidParameters(AndroidParameters parameters) {
            androidParameters = parameters;
            return this;
        }

        public Builder setLink(Uri link) {
            this.link = link;
            return this;
        }

        public Builder setSocialMetaTagParameters(SocialMetaTagParameters parameters) {
            social = parameters;
            return this;
        }

        /** Finishes at once with the long link as the short one. */
        public Task<ShortDynamicLink> buildShortDynamicLink() {
            Uri.Builder uri = Uri.parse(domainUriPrefix).buildUpon()
                    .appendQueryParameter("link", String.valueOf(link));
            if (androidParameters != null) {
                uri.appendQueryParameter("apn", androidParameters.packageName);
            }
            if (social != null) {
                uri.appendQueryParameter("st", social.title)
                        .appendQueryParameter("sd", social.description)
                        .appendQueryParameter("si", String.valueOf(social.imageUrl));
            }
            // Never fails here; the real task fails when the shortening request does.
            return Tasks.forResult(new ShortDynamicLink(uri.build()));
        }
    }

    /** The app that opens the link on Android. */
    public static final class AndroidParameters {
        final String packageName;

        AndroidParameters(String packageName) {
            this.packageName = packageName;
        }

        /** Builds AndroidParameters for a package. */
        public static final class Builder {
            private final String packageName;

            /**
             * Keeps the package only; the real builder also sets a minimum version and a fallback
             * URL.
             */
            public Builder(String packageName) {
                this.packageName = packageName;
            }

            public AndroidParameters build() {
                return new AndroidParameters(packageName);
            }
        }
    }

    /** Title, description and image of the link preview. */
    public static final class SocialMetaTagParameters {
        final String title;
        final String description;
        final Uri imageUrl;

        SocialMetaTagParameters(String title, String description, Uri imageUrl) {
            this.title = title;
            this.description = description;
            this.imageUrl = imageUrl;
        }

        /** Builds SocialMetaTagParameters. */
        public static final class Builder {
            private String title;
            private String description;
            private Uri imageUrl;

            public Builder setTitle(String title) {
                this.title = title;
                return this;
            }

            public Builder setDescription(String description) {
                this.description = description;
                return this;
            }

            public Builder setImageUrl(Uri imageUrl) {
                this.imageUrl = imageUrl;
                return this;
            }

            public SocialMetaTagParameters build() {
                return new SocialMetaTagParameters(title, description, imageUrl);
            }
        }
    }
}
