/*
 * Returns one fixed image URL to use as a default avatar.
 */
package app.core2;

public abstract class DefaultAvatar {

    public static String getUrl() {
        return "https://avatars.example/isl-profile-pic/image/person.png";
    }

}
