/*
 * Stand-in for Google's ad request (ad services are not rebuilt here). Test devices matter only to
 * real ad servers, so the builder takes them and the request carries nothing.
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
