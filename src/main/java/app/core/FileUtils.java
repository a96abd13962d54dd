/*
 * Static helpers for files and paths: path splitting on strings, whole-file text reads and writes,
 * asset listing, free space, and mapping CDN links to packaged or local file paths. Failures do
 * not throw; callers get false, an empty string or an empty list, with IO errors recorded to
 * Crashlytics or printed.
 */
package app.core;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;
import android.os.StatFs;

import app.context.AppContext;
import app.config.AppConfig;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.telvevel.logocore.models.config.ConfigManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

public abstract class FileUtils {
    /**
     * Returns false only when delete() throws.
     */
    public static boolean deleteFile(File file) {
        try {
            file.delete();
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    public static boolean deleteFileAt(String path) {
        return deleteFile(new File(path));
    }

    /**
     * Example: "/a/b/c.txt" gives "/a/b/", keeping the trailing separator.
     */
    public static String getParentPath(String path) {
        // root is when path == parent path
        return removeSuffix(path, getFileName(path));
    }

    public static String removeSuffix(String origin, String suffix) {
        // Cuts at the last occurrence even when it is not at the end: "a.b.c" with "b" gives "a.".
        int pos = origin.lastIndexOf(suffix);
        if (pos >= 0)
            return origin.substring(0, pos);
        else
            return origin;
    }

    public static String getFileName(String path) {
        return new File(path).getName();
    }

    public static String readFileText(String filePath) {
        if (!isFile(filePath))
            return "";
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(
                    new FileReader(filePath));
            String line = "";
            StringBuilder builder = new StringBuilder();
            // readLine drops line terminators and the lines are appended directly, so multi-line
            // text comes back joined into one line.
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
            reader.close();
            return builder.toString();
        } catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            return "";
        }
    }

    /**
     * Returns bare entry names, not full paths, in a mutable list; a failed listing gives an empty
     * list.
     */
    public static ArrayList listAssets(String path) {
        AssetManager assets = AppContext.getContext().getResources().getAssets();

        String[] files = new String[0];
        try {
            files = assets.list(path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (files != null)
            return new ArrayList(Arrays.asList(files));
        else
            return new ArrayList();

    }

    public static long getFreeStorageBytes() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());

        // Uses long arithmetic: 4096-byte blocks with 1000 available give 4,096,000 bytes.
        long bytesAvailable = stat.getBlockSizeLong() * stat.getAvailableBlocksLong();

        return bytesAvailable;
    }

    /**
     * Keeps what follows the first CDN URL match, behind "prepackaged/": with CDN URL "<cdn>/",
     * "<cdn>/logos/a.png" becomes "prepackaged/logos/a.png". Other links give an empty string.
     */
    public static String getPrepackagedPath(String source) {
        String result = "";
        if (source.contains(ConfigManager.getInstance().getCdnUrl())) {
            // build asset path from link
            result = "prepackaged/" + source.substring(
                source.indexOf(ConfigManager.getInstance().getCdnUrl())
                + ConfigManager.getInstance().getCdnUrl().length());
        }
        return result;
    }

    /**
     * Checks the main CDN, then the second CDN and the image CDN only when they are configured,
     * since contains would match any link against an empty URL. It replaces the first match with
     * the local directory, or with mp_images/ under it for the image CDN. Other links map to
     * web_images/ named by hashCode, which may be negative.
     */
    public static String toLocalImagePath(String link) {
        String baseLocal = AppConfig.getInstance().getLocalDir() + "/";
        if (link.contains(ConfigManager.getInstance().getCdnUrl())) {
            return link.replaceFirst(ConfigManager.getInstance().getCdnUrl(), baseLocal);
        } else if (!ConfigManager.getInstance().getCdnUrl2().isEmpty()
                && link.contains(ConfigManager.getInstance().getCdnUrl2())) {
            return link.replaceFirst(ConfigManager.getInstance().getCdnUrl2(), baseLocal);
        } else if (!ConfigManager.getInstance().getMpImagesHttpsCdnUrl().isEmpty()
                && link.contains(ConfigManager.getInstance().getMpImagesHttpsCdnUrl())) {
            String subBaseLocal = AppConfig.getInstance().getLocalDir() + "/mp_images/";
            return link.replaceFirst(ConfigManager.getInstance().getMpImagesHttpsCdnUrl(), subBaseLocal);
        } else {
            return baseLocal + "web_images/" + link.hashCode() + ".png";
        }
    }

    public static String getAppDataDir(Context context) {
        String path = context.getFilesDir().getParentFile().getPath();
        path = path + "/";
        return path;
    }

    public static boolean isDirectory(String path) {
        return new File(path).isDirectory();
    }

    public static boolean isFile(String path) {
        return new File(path).isFile();
    }

    public static boolean isNonEmptyFile(String path) {
        File file = new File(path);
        // Files of 50 bytes or fewer count as empty.
        return file.isFile() && file.length() > 50L;
    }

    public static boolean makeDirs(String path) {
        File dir = new File(path);
        // mkdirs also returns false when the directory already exists.
        return dir.mkdirs();
    }

    public static boolean writeFileText(String filename, String contents) {
        try {
            // Truncates any existing file and writes in the platform default charset.
            FileWriter f = new FileWriter(filename);
            BufferedWriter writer = new BufferedWriter(f);
            writer.write(contents);
            writer.close();
            return true;
        } catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            return false;
        }
    }
}
