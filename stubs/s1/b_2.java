// Stand-in for the Fyber SDK's VirtualCurrencyResponse, under the obfuscated name the code uses.
package s1;

/** A currency-server answer; {@code c()} = getDeltaOfCoins(). */
public class b_2 {
    private final double deltaOfCoins;

    public b_2(double deltaOfCoins) {
        this.deltaOfCoins = deltaOfCoins;
    }

    public double c() {
        return deltaOfCoins;
    }
}
