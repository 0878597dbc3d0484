/*
 * A view holder for a standard story row. Like the featured and video holders, it fills the
 * inherited fields from its own standard_post views and fonts. It tints the like and share buttons
 * with the labelTint colour rather than white, and it has no video overlay.
 */
package uk.co.renviza.footballnews.framework.views;

import android.support.v4.content.ContextCompat;
import android.view.View;

import uk.co.renviza.footballnews.framework.R;
import uk.co.renviza.footballnews.framework.managers.FontManager;

public class StandardStoryItemViewHolder extends StoryViewHolder {


    public StandardStoryItemViewHolder(View itemView) {
        super(itemView);
        this.view = itemView;

        postTitle = view.findViewById(R.id.standard_post_title);
        postTitle.setTypeface(FontManager.getInstance().getFjallaOne());
        postThumbnail = view.findViewById(R.id.standard_post_thumbnail);
        details = view.findViewById(R.id.standard_post_details);
        details.setTypeface(FontManager.getInstance().getOpenSans());
        likes = view.findViewById(R.id.standard_post_like_counter);
        likes.setTypeface(FontManager.getInstance().getOpenSans());
        likeButton = view.findViewById(R.id.standard_post_like);
        likeButton.setOnClickListener(getLikeClickListener());
        // The colour is resolved from resources through the item view's context. It is stored so
        // the like handler can reapply it after an unlike.
        regularColorFilter = ContextCompat.getColor(view.getContext(), R.color.labelTint);
        likeButton.setColorFilter(regularColorFilter);
        shareButton = view.findViewById(R.id.standard_post_share);
        shareButton.setOnClickListener(getShareClickListener());
        shareButton.setColorFilter(ContextCompat.getColor(view.getContext(), R.color.labelTint));
    }

}
