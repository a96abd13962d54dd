package promo;

import ca.lanrator.crosspromote.data.EnterAdConfig;

/** The cross-promotion runtime's callbacks (the runtime itself is not here). */
public final class CrossPromo {
    private CrossPromo() {
    }

    /** Told of house-ad clicks and of the enter-ad configuration. */
    public interface Listener {
        /**
         * Called with the package name of the app whose house ad was clicked.
         */
        void onAdClicked(String packageName);

        void onAdConfigLoaded(EnterAdConfig config);
    }
}
