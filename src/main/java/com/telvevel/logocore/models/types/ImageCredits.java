package com.telvevel.logocore.models.types;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * Attribution of one image of a logo: its title, author, source, licence and link.
 */
public class ImageCredits implements Serializable {
    private String title;
    private String author;
    private String source;
    private String license;
    private String link;

    /**
     * HTML attribution text. The title names the logo, so it is left out while the logo is not
     * solved.
     */
    public String getLargeAttributionText(boolean isLogoSolved) {
        // Each part is added only when set, so the result is "" when every field is empty.
        StringBuilder text = new StringBuilder();
        if (isLogoSolved && !TextUtils.isEmpty(title)) {
            text.append("<b>").append(title).append("</b><br/>");
        }
        if (!TextUtils.isEmpty(author)) {
            text.append("By ").append(author).append("<br/>");
        }
        if (!TextUtils.isEmpty(source)) {
            // The source is a link only when a link is given; otherwise it is plain text.
            text.append("Source: ").append(TextUtils.isEmpty(link) ? source
                    : "<a href=\"" + link + "\">" + source + "</a>").append("<br/>");
        }
        if (!TextUtils.isEmpty(license)) {
            // Last part, so it takes no trailing line break.
            text.append("License: ").append(license);
        }
        return text.toString();
    }
}
