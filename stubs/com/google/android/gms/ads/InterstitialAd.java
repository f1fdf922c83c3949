/*
 * Stand-in for the ad library's InterstitialAd (an ad service is not rebuilt here). It takes the
 * calls that Effects makes and never loads or shows an ad, so its listener is never called. a()
 * keeps the library's obfuscated name for showing the loaded ad.
 */
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    /**
     * The ID is discarded here, unlike the library, which keeps it and needs it set before loadAd.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest adRequest) {
    }

    public void setAdListener(AdListener adListener) {
    }

    public void a() {
    }
}
