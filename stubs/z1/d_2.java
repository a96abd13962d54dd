// Stand-in for the Fyber SDK's RequestError, under the obfuscated name the code uses.
package z1;

/** A failed Fyber request; {@code f()} = getDescription(). */
public class d_2 {
    private final String description;

    public d_2(String description) {
        this.description = description;
    }

    /** getDescription(). */
    public String f() {
        return description;
    }
}
