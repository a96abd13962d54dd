/*
 * Extends the image loader's base downloader so that http and https image requests are first
 * mapped to a local path. When the app's asset index lists that path, the image is read from the
 * bundled assets. Every other URI scheme falls through to the base class unchanged.
 */
package app.core;

import android.content.Context;
import android.text.TextUtils;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class CachingDownloader extends BaseImageDownloader {
    public CachingDownloader(Context context) {
        super(context);
    }

    // Remote images that ship with the app are served from assets instead of the network.
    @Override
    public InputStream getStream(String imageUri, Object extra) throws IOException {
        switch (ImageDownloader.Scheme.ofUri(imageUri)) {
            case HTTP:
            case HTTPS:
                String prepackagedPath = FileUtils.getPrepackagedPath(imageUri);
                boolean contains = AssetIndex.getInstance().getPaths().containsKey(prepackagedPath);
                // Both checks must pass: an empty mapped path, or one missing from the index,
                // sends the request to the network.
                if (!TextUtils.isEmpty(prepackagedPath) && contains) {
                    return getStreamFromAssets("assets://" + prepackagedPath, extra);
                } else {
                    return getStreamFromNetwork(imageUri, extra);
                }
            default:
                return super.getStream(imageUri, extra);
        }
    }
}
