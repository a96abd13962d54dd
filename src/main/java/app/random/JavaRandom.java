/*
 * Supplies a java.util.Random held by a per-instance RandomStorage, passing it through
 * Intrinsics.checkNotNullExpressionValue before returning it.
 */
package app.random;

import app.jvm.Intrinsics;

import java.util.Random;

public final class JavaRandom extends JavaRandomBase {
    private final RandomStorage storage = new RandomStorage();

    @Override // app.random.JavaRandomBase
    public Random getRandom() {
        Random random = this.storage.get();
        Intrinsics.checkNotNullExpressionValue(random, "implStorage.get()");
        return random;
    }
}
