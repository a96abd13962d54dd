/*
 * Works out how much to downsample decoded images. It combines the requested size and fit mode
 * with the GPU's maximum texture size. calculateInSampleSize finds an integer sample size and then
 * passes it through fitSampleSize, so the result never leaves an image larger than the texture
 * limit. The other methods give a float scale factor, a texture-only sample size, and a target
 * size with fallback to defaults.
 */
package app.imaging;

import android.opengl.GLES10;

import app.image.ImageSource;

import io.Dimensions;
import io.FitMode;

public abstract class BitmapSampler {

    // Maximum texture size used to limit decoded images
    private static Dimensions maxTextureSize;

    static {

        // Get max available openGlRenderer texture size
        final int[] maxSize = new int[1];
        // The query depends on the current GL context. A result below 2048, including 0, is raised
        // to 2048.
        GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxSize, 0);
        int max_size = Math.max(maxSize[0], 2048); // at least 2K
        maxTextureSize = new Dimensions(max_size, max_size);
    }

    public static int calculateInSampleSize(Dimensions srcSize, Dimensions dstSize, FitMode imageScaleType, boolean powerOf2Scale) {

        // For 4000x3000 into 1000x1000: FIT_INSIDE gives 2 with powers of two and 4 without, while
        // CROP gives 2 and 3. The non-power-of-two branches divide by the target sizes, so those
        // must be positive.
        final int srcWidth = srcSize.getWidth();
        final int srcHeight = srcSize.getHeight();
        final int targetWidth = dstSize.getWidth();
        final int targetHeight = dstSize.getHeight();
        int scale = 1;

        switch (imageScaleType) {

            case FIT_INSIDE:
                if (powerOf2Scale) {

                    final int halfWidth = srcWidth / 2;
                    final int halfHeight = srcHeight / 2;

                    // FIT_INSIDE keeps doubling while either half-dimension still exceeds its
                    // target. CROP below stops as soon as either half reaches its target.
                    while ((halfWidth / scale) > targetWidth || (halfHeight / scale) > targetHeight) {
                        scale *= 2;
                    }

                } else {
                    scale = Math.max(srcWidth / targetWidth, srcHeight / targetHeight);
                }
                break;
            case CROP:
                if (powerOf2Scale) {

                    final int halfWidth = srcWidth / 2;
                    final int halfHeight = srcHeight / 2;

                    while ((halfWidth / scale) > targetWidth && (halfHeight / scale) > targetHeight) {
                        scale *= 2;
                    }

                } else {
                    scale = Math.min(srcWidth / targetWidth, srcHeight / targetHeight);
                }
                break;
        }

        // Integer division yields 0 when the source is smaller than the target, and this check
        // raises that to 1.
        if (scale < 1) {
            scale = 1;
        }

        scale = fitSampleSize(srcWidth, srcHeight, scale, powerOf2Scale);
        return scale;
    }

    public static float calculateScaleFactor(Dimensions srcSize, Dimensions dstSize, FitMode imageScaleType, boolean powerOf2Scale) {

        final int srcWidth = srcSize.getWidth();
        final int srcHeight = srcSize.getHeight();
        final int targetWidth = dstSize.getWidth();
        final int targetHeight = dstSize.getHeight();

        // For 4000x3000 into 1000x1000 with FIT_INSIDE, widthScale 4 is at least heightScale 3,
        // giving 1000x750 and returning 0.25. CROP gives 1333x1000 and returns about 0.333.
        final float widthScale = (float) srcWidth / targetWidth;
        final float heightScale = (float) srcHeight / targetHeight;

        final int width;
        final int height;
        if ((imageScaleType == FitMode.FIT_INSIDE && widthScale >= heightScale) || (imageScaleType == FitMode.CROP && widthScale < heightScale)) {
            width = targetWidth;
            height = (int) (srcHeight / widthScale);
        } else {
            width = (int) (srcWidth / heightScale);
            height = targetHeight;
        }

        // Without power-of-two scaling only shrinking is returned. Any case that would enlarge the
        // image returns 1.
        if ((!powerOf2Scale && width < srcWidth && height < srcHeight) || (powerOf2Scale && width != srcWidth && height != srcHeight)) {
            return (float) width / srcWidth;
        }

        return 1;
    }

    public static int calculateTextureSampleSize(Dimensions srcSize) {

        final int srcWidth = srcSize.getWidth();
        final int srcHeight = srcSize.getHeight();
        final int maxWidth = maxTextureSize.getWidth();
        final int maxHeight = maxTextureSize.getHeight();

        // Each axis is rounded up separately. With a 4096 limit, 5000x3000 gives the larger of 2
        // and 1, which is 2.
        return Math.max((int) Math.ceil((float) srcWidth / maxWidth), (int) Math.ceil((float) srcHeight / maxHeight));
    }

    private static int fitSampleSize(int srcWidth, int srcHeight, int scale, boolean powerOf2) {

        final int maxWidth = maxTextureSize.getWidth();
        final int maxHeight = maxTextureSize.getHeight();

        // Power-of-two mode doubles the scale and keeps it a power of two, while the other mode
        // steps by one.
        while (srcWidth / scale > maxWidth || srcHeight / scale > maxHeight) {

            if (powerOf2) {
                scale *= 2;
            } else {
                scale += 1;
            }
        }
        return scale;
    }

    public static Dimensions getTargetSize(ImageSource imageSource, Dimensions defaultSize) {

        // Each axis falls back to the default on its own, so a source with only a width keeps that
        // width and takes the default height.
        int targetWidth = imageSource.getWidth();
        if (targetWidth <= 0) targetWidth = defaultSize.getWidth();
        int targetHeight = imageSource.getHeight();
        if (targetHeight <= 0) targetHeight = defaultSize.getHeight();

        return new Dimensions(targetWidth, targetHeight);
    }
}
