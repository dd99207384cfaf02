/*
 * Stand-in for the ad service's banner view: no ad service can be had here. It answers each
 * request with a blank ad, reporting onAdLoaded on the main thread afterwards, so a listener set
 * just after loadAd still hears it; once destroyed it reports nothing more. See README.md.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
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

    public void loadAd(AdRequest adRequest) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) adListener.onAdLoaded();
            }
        });
    }

    public void destroy() {
        adListener = null;
    }
}
