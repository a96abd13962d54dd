// Stand-in for the AppLovin MAX SDK's MaxAdView (com.applovin:applovin-sdk): an empty banner view whose loads fail.
package com.applovin.mediation.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAdViewAdListener;

/** A banner view (inflated from layouts). It stays empty; each load reports "no fill". */
public class MaxAdView extends FrameLayout {
    private MaxAdViewAdListener listener;

    public MaxAdView(Context context) {
        super(context);
    }

    public MaxAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    /**
     * Always reports no fill here, whereas the SDK would request a banner.
     */
    public void loadAd() {
        NoFill.report(listener, "banner");
    }

    public void destroy() {
        listener = null;
    }
}
