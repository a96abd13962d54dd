// Stand-in for the Facebook SDK's Sharer.Result (com.facebook.share.Sharer.Result, facebook-share), under the obfuscated names the code uses.
package com.facebook.share;

/** The result of a share; {@code a()} = getPostId(). */
public class a_2 {
    private final String postId;

    public a_2(String postId) {
        this.postId = postId;
    }

    /** getPostId(). */
    public String a() {
        return postId;
    }
}
