// Stand-in for Google Mobile Ads (not served here; no ad server is rebuilt): a banner's listener.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }
}
