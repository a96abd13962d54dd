package images;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import app.core2.AppUtils;

/**
 * Shows a logo or pack image through the image loader, decoded at the given size when there is
 * one, otherwise at the view's size.
 */
public final class LogoImages {

    private LogoImages() {
    }

    public static void load(String url, ImageView imageView, ImageSize size) {
        // The last two arguments are the loading and progress listeners. With null, nobody is told
        // when the image arrives or fails.
        ImageLoader.getInstance().displayImage(url, new ImageViewAware(imageView),
                AppUtils.imageOptionsBuilder().build(), size, null, null);
    }
}
