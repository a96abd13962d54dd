/*
 * Adapts a java.util.Random to RandomBase. Random.nextInt(until) throws IllegalArgumentException
 * when until is not positive.
 */
package app.random;

import java.util.Random;

public abstract class JavaRandomBase extends RandomBase {
    public abstract Random getRandom();

    @Override // app.random.RandomBase
    public int nextBits(int bitCount) {
        return RandomUtils.takeUpperBits(getRandom().nextInt(), bitCount);
    }

    @Override // app.random.RandomBase
    public int nextInt() {
        return getRandom().nextInt();
    }

    @Override // app.random.RandomBase
    public int nextIntUntil(int until) {
        return getRandom().nextInt(until);
    }
}
