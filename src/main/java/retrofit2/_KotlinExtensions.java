/*
 * Holds one private generic helper that asks Retrofit for an Object.class service.
 */
package retrofit2;

public final class _KotlinExtensions {
    private static final <T> T create(Retrofit retrofit) {
        K4.j_2.j(4, "T");
        return retrofit.create(Object.class);
    }
}
