/*
 * Stand-in for the ad service's AdListener: no ad service can be had here, so this stub only keeps
 * the callbacks the app overrides. See README.md.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
