/*
 * Defines integer random draws on top of three primitives: nextBits, nextInt and nextIntUntil.
 * nextIntRange builds uniform values in [from, until) from them. DEFAULT holds no state: it
 * forwards each call to the provider-supplied default instance, and serialization maps it back to
 * DEFAULT.
 */
package app.random;

import app.jvm.DefaultConstructorMarker;
import app.platform.RandomProviders;

import java.io.Serializable;

public abstract class RandomBase {
    public static final DefaultRandom DEFAULT = new DefaultRandom(null);
    private static final RandomBase defaultInstance = RandomProviders.implementation.defaultRandom();

    public static final RandomBase getDefaultInstance() {
        return defaultInstance;
    }

    public int nextIntRange(int from, int until) {
        int next;
        int m;
        RandomUtils.checkRange(from, until);
        int difference = until - from;
        // A span equal to Integer.MIN_VALUE is a 2^31-wide range that wrapped; it still fits the
        // bit-draw path.
        if (difference > 0 || difference == Integer.MIN_VALUE) {
            // True only for powers of two, counting MIN_VALUE (8: -8 & 8 == 8; 6: -6 & 6 == 2), so
            // these spans take bits directly.
            if (((-difference) & difference) == difference) {
                m = nextBits(RandomUtils.countTrailingZeroBits(difference));
            } else {
                // next is in 0..2^31-1. A draw is rejected when its block of size difference runs
                // past the int range. Example with difference 3: next = 2147483647 gives m = 1,
                // and 2147483646 + 2 overflows, so it is redrawn.
                do {
                    next = nextInt() >>> 1;
                    m = next % difference;
                } while ((next - m) + (difference - 1) < 0);
            }
            return m + from;
        }
        // The range is wider than an int can hold: draw until a value falls inside it
        do {
            next = nextInt();
        } while (from > next || next >= until);
        return next;
    }

    public abstract int nextBits(int bitCount);

    public abstract int nextInt();

    public abstract int nextIntUntil(int until);

    public static final class DefaultRandom extends RandomBase implements Serializable {
        public DefaultRandom(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        /**
         * Serialization writes a marker, and its readResolve returns DEFAULT, so deserializing
         * yields the shared singleton.
         */
        private final Object writeReplace() {
            return DefaultRandomSerialized.INSTANCE;
        }

        @Override // app.random.RandomBase
        public int nextBits(int bitCount) {
            return RandomBase.getDefaultInstance().nextBits(bitCount);
        }

        @Override // app.random.RandomBase
        public int nextInt() {
            return RandomBase.getDefaultInstance().nextInt();
        }

        @Override // app.random.RandomBase
        public int nextIntUntil(int until) {
            return RandomBase.getDefaultInstance().nextIntUntil(until);
        }

        @Override // app.random.RandomBase
        public int nextIntRange(int from, int until) {
            return RandomBase.getDefaultInstance().nextIntRange(from, until);
        }

        private DefaultRandom() {
        }

        private static final class DefaultRandomSerialized implements Serializable {
            private static final long serialVersionUID = 0L;
            public static final DefaultRandomSerialized INSTANCE = new DefaultRandomSerialized();

            private DefaultRandomSerialized() {
            }

            private final Object readResolve() {
                return RandomBase.DEFAULT;
            }
        }
    }
}
