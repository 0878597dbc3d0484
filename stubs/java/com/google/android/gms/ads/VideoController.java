/*
 * Stand-in for Google's advert video controller (ad services are not rebuilt here). The
 * placeholder advert plays no video, so no callback ever comes.
 */
package com.google.android.gms.ads;

public class VideoController {

    public void setVideoLifecycleCallbacks(VideoLifecycleCallbacks callbacks) {
    }

    public abstract static class VideoLifecycleCallbacks {
        public void onVideoEnd() {
        }
    }
}
