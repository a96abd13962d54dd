package images;

/**
 * The resolution an unsolved logo is scrambled at: the grid thumbnails are low, the enlarged
 * image high.
 */
public class ImageResolution {

    /**
     * BitmapUtils.forResolution maps HIGH_RES to the 4 x 4 scrambler and anything else to 3 x 3.
     */
    public enum Resolution { LOW_RES, HIGH_RES }
}
