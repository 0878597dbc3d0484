/*
 * Stand-in for Google's advert video options (ad services are not rebuilt here). The placeholder
 * advert plays no video, so the options carry nothing.
 */
package com.google.android.gms.ads;

public class VideoOptions {

    public static class Builder {
        public Builder setStartMuted(boolean startMuted) {
            return this;
        }

        public VideoOptions build() {
            return new VideoOptions();
        }
    }
}
