// Stand-in for Google Mobile Ads' FullScreenContentCallback (com.google.android.gms.ads): told when a
// full-screen ad shows, fails to show or is dismissed.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdShowedFullScreenContent() {
    }
}
