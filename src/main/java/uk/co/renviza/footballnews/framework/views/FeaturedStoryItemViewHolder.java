/*
 * A view holder for a featured story row. The constructor binds the inherited StoryViewHolder
 * fields to the featured_post views and applies the app fonts. It tints the like and share buttons
 * white and wires them to the inherited like and share listeners.
 */
package uk.co.renviza.footballnews.framework.views;

import android.graphics.Color;
import android.view.View;

import uk.co.renviza.footballnews.framework.R;
import uk.co.renviza.footballnews.framework.managers.FontManager;

public class FeaturedStoryItemViewHolder extends StoryViewHolder {

    public FeaturedStoryItemViewHolder(View itemView) {
        super(itemView);
        this.view = itemView;

        postTitle = view.findViewById(R.id.featured_post_title);
        postTitle.setTypeface(FontManager.getInstance().getFjallaOne());
        postThumbnail = view.findViewById(R.id.featured_post_thumbnail);
        details = view.findViewById(R.id.featured_post_details);
        details.setTypeface(FontManager.getInstance().getOpenSans());
        likes = view.findViewById(R.id.featured_post_like_counter);
        likes.setTypeface(FontManager.getInstance().getOpenSans());
        likeButton = view.findViewById(R.id.featured_post_like);
        likeButton.setOnClickListener(getLikeClickListener());
        // The like handler restores this tint when a story is unliked, and a liked story is shown
        // in red instead.
        regularColorFilter = Color.WHITE;
        likeButton.setColorFilter(regularColorFilter);
        shareButton = view.findViewById(R.id.featured_post_share);
        shareButton.setOnClickListener(getShareClickListener());
        shareButton.setColorFilter(Color.WHITE);

        // Only the featured and video holders set videoPlayerOverlay; the standard holder leaves
        // it null.
        videoPlayerOverlay = view.findViewById(R.id.featured_post_overlay);
    }

}
