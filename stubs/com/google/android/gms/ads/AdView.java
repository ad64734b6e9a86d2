// Stand-in for Google Mobile Ads (not served here; no ad server is rebuilt): a banner view that answers
// every request with a placeholder ad, one solid colour, and tells its listener that it loaded.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    private AdListener adListener;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Reports onAdLoaded before returning; Google Mobile Ads loads over the network and calls back
     * later.
     */
    public void loadAd(AdRequest adRequest) {
        setBackgroundColor(Color.rgb(255, 193, 7));
        if (adListener != null) {
            adListener.onAdLoaded();
        }
    }

    /** Releases the banner: its listener hears of no further loads. */
    public void destroy() {
        adListener = null;
    }
}
