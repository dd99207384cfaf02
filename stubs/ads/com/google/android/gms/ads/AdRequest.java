/*
 * Stand-in for the ad service's AdRequest: no ad service can be had here, and the stand-in's blank
 * ads need nothing from a request. See README.md.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
