/*
 * Turns a File into a Uri that other apps can open, preferring a FileProvider URI under the
 * package name plus ".provider" authority.
 */
package app.core2;

import app.config.AppConfig;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;

public abstract class FileUris {

    public static Uri getFileUri(Context context, File file) {
        Uri fileUri;
        int buildSdkVersion = Build.VERSION.SDK_INT;

        String authority = AppConfig.getInstance().getPackageName() + ".provider";
        try {
            fileUri = FileProvider.getUriForFile(context, authority, file);
        }
        catch (IllegalArgumentException ex) {
            // FileProvider throws for files outside its configured paths. Below API 24 a raw file
            // Uri is used instead, while on 24 and later null is returned, so callers must handle
            // null.
            if (buildSdkVersion < 24) {
                fileUri = Uri.fromFile(file);
            }
            else {
                fileUri = null;
            }
        }
        return fileUri;
    }

}
