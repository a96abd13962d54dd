/*
 * Immutable pair of long lower and upper values, built through BoundsBuilder, whose fields default
 * to 0. Nothing checks that lower is at most upper.
 */
package app.model;

public final class Bounds {
    private static final Bounds DEFAULT = newBuilder().build();
    private final long lower;
    private final long upper;

    Bounds(long lower, long upper) {
        this.lower = lower;
        this.upper = upper;
    }

    public static BoundsBuilder newBuilder() {
        return new BoundsBuilder();
    }

    public long getUpper() {
        return this.upper;
    }

    public long getLower() {
        return this.lower;
    }

    public static final class BoundsBuilder {
        private long lower = 0;
        private long upper = 0;

        BoundsBuilder() {
        }

        /**
         * Each build yields a new Bounds from the builder's current values, so one builder can
         * produce several instances.
         */
        public Bounds build() {
            return new Bounds(this.lower, this.upper);
        }

        /**
         * Setters return the builder itself so calls can be chained before build.
         */
        public BoundsBuilder setUpper(long upper) {
            this.upper = upper;
            return this;
        }

        public BoundsBuilder setLower(long lower) {
            this.lower = lower;
            return this;
        }
    }
}
