/*
 * Indexes packaged asset file paths in memory by walking the asset tree, so callers can check
 * whether a CDN link has a packaged copy. The lazily created singleton starts with enabled false,
 * and while it stays false every loadAssets call walks the tree again.
 */
package app.core;

import app.context.AppContext;
import app.core2.Logger;

import java.io.IOException;
import java.util.HashMap;

public class AssetIndex {

    private boolean enabled;
    protected static final String tag = "d";

    private HashMap paths = new HashMap();

    public static AssetIndex getInstance() {
        if (AssetIndex.instance == null) {
            synchronized (AssetIndex.class) {
                if (AssetIndex.instance == null)
                    AssetIndex.instance = new AssetIndex(false);
            }
        }
        return AssetIndex.instance;
    }

    // Singleton
    private static volatile AssetIndex instance;
    public AssetIndex(boolean enabled) {
        this.enabled = enabled;
    }

    public HashMap getPaths() {
        return paths;
    }

    /**
     * Keys must be in the prepackaged form that getPrepackagedPath produces from the link.
     */
    public boolean isCached(String path) {
        path = FileUtils.getPrepackagedPath(path);
        return paths.containsKey(path);
    }

    public void loadAssets(String dir) {
        if (enabled && paths.size() > 0)
            return;
        String[] files;
        try {
            files = AppContext.getContext().getAssets().list(dir);
            if (files != null && files.length > 0) {
                for (String file : files) {
                    String path = dir + "/" + file;
                    // Names containing a dot are taken as files and stored as full paths such as
                    // "dir/sub/a.png"; other names are listed again as subdirectories.
                    if (path.contains(".")) {
                        if (!paths.containsKey(path))
                            paths.put(path, true);
                    } else {
                        loadAssets(path);
                    }
                }
                Logger.debug(tag, "loading completed!");
            }
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void setEnabled(boolean enabled) {
        AssetIndex.instance.enabled = enabled;
    }
}
