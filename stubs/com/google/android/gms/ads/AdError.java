// Stand-in for Google Mobile Ads (not served here; no ad server is rebuilt): an ad's error.
package com.google.android.gms.ads;

public class AdError {
}
