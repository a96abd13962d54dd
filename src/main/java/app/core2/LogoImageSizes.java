/*
 * Holds image dimensions for logos. A lazily created singleton exposes thumb, large and xlarge
 * ImageSize values, and fixed Point sizes are kept as static constants. The ImageSize values are
 * read from ConfigManager only in the constructor, so later config changes reach only a newly made
 * instance.
 */
package app.core2;

import android.graphics.Point;

import com.telvevel.logocore.models.config.ConfigManager;

import com.nostra13.universalimageloader.core.assist.ImageSize;

public class LogoImageSizes {

    public static LogoImageSizes instance;

    private ImageSize thumbSize;
    private ImageSize largeSize;
    private ImageSize xlargeSize;

    /**
     * Creates the instance on the first call; later calls return the same object.
     */
    public static LogoImageSizes getInstance() {
        if (instance == null) {
            instance = new LogoImageSizes();
        }
        return instance;
    }

    /**
     * Fixed pixel sizes with x as width and y as height; the banner, card and thumbnail sizes are
     * all close to a 16:9 ratio.
     */
    public final static Point bannerSize = new Point(630,355);
    public final static Point squareLargeSize = new Point(600, 600);
    public final static Point cardSize = new Point(400, 225);
    public final static Point squareSize = new Point(400, 400);
    public final static Point thumbnailSize = new Point(100, 56);
    public final static Point iconSize = new Point(128, 128);

    public LogoImageSizes() {
        // Each ImageSize takes its width from the configured Point's x and its height from its y.
        thumbSize = new ImageSize(ConfigManager.getInstance().getLogoImageSizeThumb().x, ConfigManager.getInstance().getLogoImageSizeThumb().y);
        largeSize = new ImageSize(ConfigManager.getInstance().getLogoImageSizeLarge().x, ConfigManager.getInstance().getLogoImageSizeLarge().y);
        xlargeSize = new ImageSize(ConfigManager.getInstance().getLogoImageSizeXlarge().x, ConfigManager.getInstance().getLogoImageSizeXlarge().y);
    }

    public ImageSize getLargeSize() {
        return largeSize;
    }

    public ImageSize getThumbSize() {
        return thumbSize;
    }

    public ImageSize getXlargeSize() {
        return xlargeSize;
    }


}
