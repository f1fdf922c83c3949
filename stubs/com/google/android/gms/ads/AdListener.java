/*
 * Stand-in for the ad library's AdListener (an ad service is not rebuilt here). It keeps the
 * library's obfuscated name a(), the call made when an ad has loaded; the stand-in never loads one.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void a() {
    }
}
