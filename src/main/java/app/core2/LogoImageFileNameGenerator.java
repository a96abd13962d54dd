/*
 * Names disk cache files for Universal Image Loader by mapping an image URI to its local path
 * under the app image directory. It creates parent directories as needed.
 */
package app.core2;

import android.util.Log;

import app.core.FileUtils;
import app.config.AppConfig;
import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;

public class LogoImageFileNameGenerator implements FileNameGenerator {

    @Override
    public String generate(String imageUri) {
        String fullPath = FileUtils.toLocalImagePath(imageUri);
        final String dirPath = FileUtils.getParentPath(fullPath);

        if (!FileUtils.isDirectory(dirPath)) {

            if (!FileUtils.makeDirs(dirPath)) {
                Log.e("LogoImageFileNameGene", "Logo image save directory could not be created! Using hashCode() is file name!");
                // If the directory cannot be made, the URI's hash code is used as a flat file name
                // instead.
                return String.valueOf(imageUri.hashCode());
            }
        }

        final String imageDir = AppConfig.getInstance().getImageDirPath();
        // Drops as many leading characters as the image directory path has, which gives a name
        // relative to that directory when fullPath begins with it.
        final String localUri = fullPath.substring(imageDir.length());
        return localUri;
    }

}
