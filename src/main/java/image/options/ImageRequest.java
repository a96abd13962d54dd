/*
 * Immutable set of options for one image load: placeholders for the empty, loading and failed
 * states, memory and disk caching flags, EXIF handling, scaling and decoding options, animation
 * duration, pre- and post-processors, a displayer and a handler. Instances are made only through
 * the nested builder, whose field initializers supply the defaults. build copies every builder
 * field into the private constructor, so reassigning builder fields afterwards leaves a built
 * request unchanged. copyFrom goes the other way, seeding a builder from an existing request so a
 * variant can be built with a few setters. Placeholder lookups prefer a nonzero resource id over a
 * stored drawable.
 */
package image.options;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;

import io.ImageScaleType;

import display.ImageDisplayer;

import process.ImageProcessor;

public final class ImageRequest {

    /**
     * Zero means no resource id; a nonzero id wins over the matching drawable field in the
     * get...Drawable methods below.
     */
    private final int emptyResId;
    private final int loadingResId;
    private final int failResId;

    private final Drawable emptyDrawable;
    private final Drawable loadingDrawable;
    private final Drawable failDrawable;
    private final boolean cacheInMemory;
    private final boolean cacheOnDisk;
    private final boolean considerExifParams;
    private final ImageScaleType imageScaleType;
    /**
     * Held by reference, so copyFrom hands the same Options object to the new builder and changes
     * to that object reach both requests.
     */
    private final BitmapFactory.Options decodingOptions;
    private final int animationDuration;
    private final boolean resetViewBeforeLoading;
    private final Object extraData;
    private final ImageProcessor preProcessor;
    private final ImageProcessor postProcessor;
    private final ImageDisplayer displayer;
    private final Handler handler;
    private final boolean syncLoading;


    /**
     * Uses every builder default: no placeholders, no caching, IN_SAMPLE_POWER_OF_2 scaling, a
     * fresh Options object and the displayer from ImageDefaults.
     */
    public static ImageRequest createDefault() {
        return new ImageRequestBuilder().build();
    }

    private ImageRequest(ImageRequestBuilder builder) {
        this.emptyResId = builder.emptyResId;
        this.loadingResId = builder.loadingResId;
        this.failResId = builder.failResId;
        this.emptyDrawable = builder.emptyDrawable;
        this.loadingDrawable = builder.loadingDrawable;
        this.failDrawable = builder.failDrawable;
        this.cacheInMemory = builder.cacheInMemory;
        this.cacheOnDisk = builder.cacheOnDisk;
        this.considerExifParams = builder.considerExifParams;
        this.imageScaleType = builder.imageScaleType;
        this.decodingOptions = builder.decodingOptions;
        this.animationDuration = builder.animationDuration;
        this.resetViewBeforeLoading = builder.resetViewBeforeLoading;
        this.extraData = builder.extraData;
        this.preProcessor = builder.preProcessor;
        this.postProcessor = builder.postProcessor;
        this.displayer = builder.displayer;
        this.handler = builder.handler;
        this.syncLoading = builder.syncLoading;
    }

    /**
     * True when either form of placeholder is set; the fail and empty checks follow the same
     * drawable-or-id rule.
     */
    public boolean hasLoadingImage() {
        return loadingDrawable != null || loadingResId != 0;
    }

    public boolean hasFailImage() {
        return failDrawable != null || failResId != 0;
    }

    public boolean hasEmptyImage() {
        return emptyDrawable != null || emptyResId != 0;
    }

    public boolean hasPreProcessor() {
        return preProcessor != null;
    }

    public boolean hasPostProcessor() {
        return postProcessor != null;
    }

    /**
     * Zero or a negative value both mean no animation.
     */
    public boolean hasAnimationDuration() {
        return animationDuration > 0;
    }

    public boolean isCacheInMemory() {
        return cacheInMemory;
    }

    public boolean isCacheOnDisk() {
        return cacheOnDisk;
    }

    public boolean isConsiderExifParams() {
        return considerExifParams;
    }

    public boolean isResetViewBeforeLoading() {
        return resetViewBeforeLoading;
    }

    public BitmapFactory.Options getDecodingOptions() {
        return decodingOptions;
    }

    public int getAnimationDuration() {
        return animationDuration;
    }

    public ImageDisplayer getDisplayer() {
        return displayer;
    }

    public Object getExtraData() {
        return extraData;
    }

    public Handler getHandler() {
        return handler;
    }

    public ImageScaleType getImageScaleType() {
        return imageScaleType;
    }

    public ImageProcessor getPostProcessor() {
        return postProcessor;
    }

    public ImageProcessor getPreProcessor() {
        return preProcessor;
    }

    /**
     * Package-private, so only code in image.options can read it.
     */
    boolean isSyncLoading() {
        return syncLoading;
    }


    /**
     * A nonzero loadingResId is resolved from res on every call; otherwise the stored drawable is
     * returned, which is null when neither form was set.
     */
    public Drawable getLoadingDrawable(Resources res) {
        return loadingResId != 0 ? res.getDrawable(loadingResId) : loadingDrawable;
    }

    public Drawable getFailDrawable(Resources res) {
        return failResId != 0 ? res.getDrawable(failResId) : failDrawable;
    }

    public Drawable getEmptyDrawable(Resources res) {
        return emptyResId != 0 ? res.getDrawable(emptyResId) : emptyDrawable;
    }

    /**
     * Mutable builder; every setter returns this so calls can be chained before build.
     */
    public static class ImageRequestBuilder {
        private int emptyResId = 0;
        private int loadingResId = 0;
        private int failResId = 0;

        private Drawable emptyDrawable = null;
        private Drawable loadingDrawable = null;
        private Drawable failDrawable = null;

        private boolean cacheInMemory = false;
        private boolean cacheOnDisk = false;
        private boolean considerExifParams = false;

        private ImageScaleType imageScaleType = ImageScaleType.IN_SAMPLE_POWER_OF_2;
        /**
         * Each builder makes its own Options instance, so requests from separate builders don't
         * share decoding options unless copyFrom is used.
         */
        private BitmapFactory.Options decodingOptions = new BitmapFactory.Options();
        private int animationDuration = 0;
        private boolean resetViewBeforeLoading = false;
        private Object extraData = null;
        private ImageProcessor preProcessor = null;
        private ImageProcessor postProcessor = null;
        /**
         * The default displayer is created once for each builder.
         */
        private ImageDisplayer displayer = ImageDefaults.createDisplayer();
        private Handler handler = null;
        private boolean syncLoading = false;

        /**
         * Can be called more than once; each call returns a new request holding the builder's
         * current values.
         */
        public ImageRequest build() {
            return new ImageRequest(this);
        }


        public ImageRequestBuilder setCacheOnDisk(boolean cacheOnDisk) {
            this.cacheOnDisk = cacheOnDisk;
            return this;
        }

        public ImageRequestBuilder setCacheInMemory(boolean cacheInMemory) {
            this.cacheInMemory = cacheInMemory;
            return this;
        }

        public ImageRequestBuilder setConsiderExifParams(boolean considerExifParams) {
            this.considerExifParams = considerExifParams;
            return this;
        }


        /**
         * Passing 0 clears the id, so the loading drawable, if any, is used instead.
         */
        public ImageRequestBuilder setLoadingResId(int resId) {
            loadingResId = resId;
            return this;
        }

        public ImageRequestBuilder setFailResId(int resId) {
            failResId = resId;
            return this;
        }

        public ImageRequestBuilder setEmptyResId(int resId) {
            emptyResId = resId;
            return this;
        }


        /**
         * Overwrites every builder field, including handler and syncLoading, which have no setters
         * here; drawables, processors, options and extra data are shared, not duplicated.
         */
        public ImageRequestBuilder copyFrom(ImageRequest request) {
            this.emptyResId = request.emptyResId;
            this.loadingResId = request.loadingResId;
            this.failResId = request.failResId;
            this.emptyDrawable = request.emptyDrawable;
            this.loadingDrawable = request.loadingDrawable;
            this.failDrawable = request.failDrawable;
            this.cacheInMemory = request.cacheInMemory;
            this.cacheOnDisk = request.cacheOnDisk;
            this.considerExifParams = request.considerExifParams;
            this.imageScaleType = request.imageScaleType;
            this.decodingOptions = request.decodingOptions;
            this.animationDuration = request.animationDuration;
            this.resetViewBeforeLoading = request.resetViewBeforeLoading;
            this.extraData = request.extraData;
            this.preProcessor = request.preProcessor;
            this.postProcessor = request.postProcessor;
            this.displayer = request.displayer;
            this.handler = request.handler;
            this.syncLoading = request.syncLoading;
            return this;
        }


        /**
         * The only setter that rejects null; it throws IllegalArgumentException before changing
         * the field.
         */
        public ImageRequestBuilder setDisplayer(ImageDisplayer displayer) {
            if (displayer == null) {
                throw new IllegalArgumentException("displayer can't be null");
            }
            this.displayer = displayer;
            return this;
        }

        /**
         * Accepts null without a check.
         */
        public ImageRequestBuilder setImageScaleType(ImageScaleType imageScaleType) {
            this.imageScaleType = imageScaleType;
            return this;
        }

        public ImageRequestBuilder setPostProcessor(ImageProcessor postProcessor) {
            this.postProcessor = postProcessor;
            return this;
        }
    }
}
