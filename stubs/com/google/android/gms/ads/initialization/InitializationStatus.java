// Stand-in for Google Mobile Ads (not served here; no ad server is rebuilt): the status that
// initialization reports.
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
