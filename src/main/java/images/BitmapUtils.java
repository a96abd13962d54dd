package images;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.LruCache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * Hides an unsolved logo so its image does not give the answer away: the image is cut into tiles
 * that are put back in an order drawn from the logo id, so the same logo always looks the same.
 */
public final class BitmapUtils {

    /**
     * LOW cuts 3 x 3 = 9 tiles and HIGH cuts 4 x 4 = 16. Each has its own cache, so one logo at
     * both resolutions keeps two entries.
     */
    private static final Scrambler LOW = new Scrambler(3);
    private static final Scrambler HIGH = new Scrambler(4);

    private BitmapUtils() {
    }

    /** The scrambler of one resolution. */
    public static Scrambler forResolution(ImageResolution.Resolution resolution) {
        return resolution == ImageResolution.Resolution.HIGH_RES ? HIGH : LOW;
    }

    public static Bitmap processBitmap(Bitmap source, int lid, ImageResolution.Resolution resolution) {
        return forResolution(resolution).process(source, lid);
    }

    public static Bitmap processLogo(Bitmap source, int lid, ImageResolution.Resolution resolution) {
        return processBitmap(source, lid, resolution);
    }

    /** Cuts an image into tiles x tiles pieces and keeps the last results by logo id. */
    public static class Scrambler {
        private final int tiles;
        /**
         * Holds one image until setCount is called.
         */
        private LruCache<Integer, Bitmap> cache = new LruCache<>(1);

        Scrambler(int tiles) {
            this.tiles = tiles;
        }

        /** Keeps as many scrambled images as the list shows logos. */
        public void setCount(int count) {
            // Replacing the cache drops every image held so far. A count of 0 or less still gives
            // size 1, since LruCache rejects a size below 1.
            cache = new LruCache<>(Math.max(1, count));
        }

        public Bitmap process(Bitmap source, int lid) {
            Bitmap cached = cache.get(lid);
            // Reused only at the same size; a differently sized source is scrambled again and
            // replaces the entry.
            if (cached != null && cached.getWidth() == source.getWidth() && cached.getHeight() == source.getHeight()) {
                return cached;
            }
            // Integer division: width 100 with 3 tiles gives 33, so the last pixel column is never
            // drawn and stays transparent.
            int tileW = source.getWidth() / tiles;
            int tileH = source.getHeight() / tiles;
            // A side shorter than the tile count gives no tiles; the original is shown unscrambled
            // and not cached.
            if (tileW == 0 || tileH == 0) {
                return source;
            }
            List<Integer> order = new ArrayList<>();
            for (int i = 0; i < tiles * tiles; i++) {
                order.add(i);
            }
            // Seeding with the logo id makes the order repeat on every call and every run.
            Collections.shuffle(order, new Random(lid));

            Bitmap out = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(out);
            for (int i = 0; i < order.size(); i++) {
                int from = order.get(i);
                // Tile n is column n % tiles, row n / tiles. With 3 tiles, tile 5 is column 2, row
                // 1; it is drawn at position i.
                Rect src = new Rect((from % tiles) * tileW, (from / tiles) * tileH, (from % tiles + 1) * tileW, (from / tiles + 1) * tileH);
                Rect dst = new Rect((i % tiles) * tileW, (i / tiles) * tileH, (i % tiles + 1) * tileW, (i / tiles + 1) * tileH);
                canvas.drawBitmap(source, src, dst, null);
            }
            cache.put(lid, out);
            return out;
        }
    }
}
