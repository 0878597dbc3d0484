/*
 * A view holder for advert rows in the story list. The constructor marks the holder as an advert
 * and finds the native express ad view. It makes video ads start muted and hooks a video-end
 * callback that only defers to the default. It then starts loading an ad request at once, so each
 * holder created issues its own ad load.
 */
package uk.co.renviza.footballnews.framework.views;

import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;

import uk.co.renviza.footballnews.framework.R;

public class AdStoryItemViewHolder extends StoryViewHolder {

    private NativeExpressAdView adView;
    private VideoController adViewController;

    public AdStoryItemViewHolder(View v) {
        super(v);
        this.view = v;
        // isAdvert is set here, while story fields such as postTitle and likeButton are never
        // assigned in this class and stay null.
        this.isAdvert = true;

        adView = view.findViewById(R.id.adView);
        adView.setVideoOptions(new VideoOptions.Builder()
                .setStartMuted(true)
                .build());
        adViewController = adView.getVideoController();
        adViewController.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice("BB1A313D6FE972152FC8A630B17D8E14")
                .build();
        adView.loadAd(adRequest);
    }

}
