/*
 * Stand-in for the ad library's AdRequest (an ad service is not rebuilt here): a request that
 * carries nothing.
 */
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    /**
     * Unlike the library's Builder, this one has no targeting setters; build() always gives an
     * empty request.
     */
    public static final class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
