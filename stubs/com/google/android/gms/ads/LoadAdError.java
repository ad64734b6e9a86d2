// Stand-in for Google Mobile Ads (not served here; no ad server is rebuilt): an error in loading an ad.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
}
