/*
 * Shows a list of stories in a RecyclerView as four kinds of row: the row at position 0 is
 * featured, and every later row is an advert, a video item or a standard item depending on its
 * story. getItemViewType picks the kind, onCreateViewHolder inflates the matching layout and
 * holder, and onBindViewHolder fills that holder from the story at the same position. The story
 * list is the caller's own list object, and setStories refills it in place and then tells the
 * RecyclerView to redraw. A tap on a non-advert row goes to the fragment's listener and then to
 * the fragment's seen-post record.
 */
package uk.co.renviza.footballnews.framework.fragments;

import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import org.ocpsoft.prettytime.PrettyTime;

import uk.co.renviza.footballnews.framework.R;
import uk.co.renviza.footballnews.framework.data.Story;
import uk.co.renviza.footballnews.framework.data.StoryType;
import uk.co.renviza.footballnews.framework.tasks.DownloadImageTask;
import uk.co.renviza.footballnews.framework.views.AdStoryItemViewHolder;
import uk.co.renviza.footballnews.framework.views.FeaturedStoryItemViewHolder;
import uk.co.renviza.footballnews.framework.views.StandardStoryItemViewHolder;
import uk.co.renviza.footballnews.framework.views.StoryViewHolder;
import uk.co.renviza.footballnews.framework.views.VideoStoryItemViewHolder;

public class NewsFeedRecyclerViewAdapter extends RecyclerView.Adapter<StoryViewHolder> {
    /**
     * View-type codes that getItemViewType returns and getStoryViewHolder switches on; the
     * featured code 0 is also compared against positions, so it doubles as the index of the
     * featured row.
     */
    public static final int FEATURED_ITEM_ID = 0;
    private static final int STANDARD_ITEM_ID = 1;
    private static final int VIDEO_ITEM_ID = 2;
    private static final int ADVERT_ITEM_ID = 3;
    private final NewsFeedFragment.OnListFragmentInteractionListener mListener;
    /**
     * Assigned straight from the constructor argument, so setStories clears and refills the
     * caller's list object rather than swapping in a new one.
     */
    private List<Story> stories;
    private NewsFeedFragment fragment;

    public NewsFeedRecyclerViewAdapter(NewsFeedFragment fragment, List<Story> items, NewsFeedFragment.OnListFragmentInteractionListener listener) {
        stories = items;
        mListener = listener;
        this.fragment = fragment;
    }

    public void setStories(List<Story> stories) {
        // Copied first: the argument may be this adapter's own list, which clear() would empty.
        List<Story> newStories = new ArrayList<>(stories);
        this.stories.clear();

        for (Story story : newStories) {
            this.stories.add(story);
        }

        // No per-item change is tracked, so every row is rebound after a refill.
        notifyDataSetChanged();
    }

    @Override
    public StoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return getStoryViewHolder(parent, viewType);
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is the row's kind, taken from the story that onBindViewHolder binds, so a
        // cached holder is only reused for a row of the same kind. Type 0 remains the featured type.
        if (position == FEATURED_ITEM_ID) {
            return FEATURED_ITEM_ID;
        }
        Story story = stories.get(position);
        if (story.isAdvert()) {
            return ADVERT_ITEM_ID;
        }
        // A non-empty YouTube id makes a video row; a null or empty id gives a standard row. For
        // example, a non-advert story at position 3 with a YouTube id yields 2, and one without an
        // id yields 1.
        return story.getYouTubeId() != null && !story.getYouTubeId().equals("") ? VIDEO_ITEM_ID : STANDARD_ITEM_ID;
    }


    /**
     * Picks the layout for the row kind that getItemViewType gives.
     */
    private StoryViewHolder getStoryViewHolder(ViewGroup parent, int viewType) {
        // The standard layout is inflated first and is kept only by the final else branch; each
        // other branch replaces it with its own layout.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_news_feed_item, parent, false);

        StoryViewHolder holder;

        if (viewType == FEATURED_ITEM_ID) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_news_feed_featured_item, parent, false);

            holder = new FeaturedStoryItemViewHolder(view);
        } else if (viewType == ADVERT_ITEM_ID) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_news_feed_ad, parent, false);

            holder = new AdStoryItemViewHolder(view);
        } else if (viewType == VIDEO_ITEM_ID) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_news_feed_video_item, parent, false);

            holder = new VideoStoryItemViewHolder(view);
        } else {
            holder = new StandardStoryItemViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final StoryViewHolder holder, final int position) {

        final Story story = stories.get(position);

        // The holder keeps the story it shows, and the video overlay check below reads it from
        // there.
        holder.story = story;

        // Advert holders get only the story assignment above; the text, images, colours and click
        // listener below are set on other rows only.
        if (!holder.isAdvert)
        {
            holder.postTitle.setText(story.getTitle());
            // PrettyTime gives relative text for the publish date, so the line reads as the feed
            // title, a dash, then something like "2 hours ago".
            holder.details.setText(story.getFeedTitle() + " - " + new PrettyTime().format(story.getPublishDate()));
            if (holder.likes != null && story.getLikes() != null) {
                // A count of 1 gives "1 Like " with a trailing space, and a count of 3 gives "3
                // Likes".
                holder.likes.setText(story.getLikes() + " Like" + (story.getLikes() != 1 ? "s" : " "));
            }

            if (holder.likeButton != null) {
                holder.likeButton.setImageDrawable(ContextCompat.getDrawable(holder.likeButton.getContext(), story.isUserLiked() ? R.drawable.liked : R.drawable.unliked));
                // A holder is reused for other stories, so an unliked story gets its regular tint back.
                holder.likeButton.setColorFilter(story.isUserLiked() ? Color.RED : holder.regularColorFilter);
            }

            if (holder.postThumbnail!=null) {
                // Featured holders load the full image and other holders the thumbnail; each bind
                // starts a new download task into the holder's image view.
                new DownloadImageTask(holder.postThumbnail).execute((holder instanceof FeaturedStoryItemViewHolder ? story.getImage() : story.getThumbnail()));
            }


            if (holder.videoPlayerOverlay != null && holder.story.getType() != StoryType.VIDEO) {
                // Only non-video stories hide the overlay; video stories leave it as the holder
                // has it.
                holder.videoPlayerOverlay.setVisibility(View.INVISIBLE);
            }

            // The listener is set on every bind so the click reports the story bound now, not the
            // one the recycled holder showed before.
            holder.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != mListener) {
                        // Notify the active callbacks interface (the activity, if the fragment is attached to one) that an item has been selected.
                        mListener.onListFragmentInteraction(story);
                        // The seen-post record happens only when a listener exists, right after
                        // the listener is told.
                        fragment.recordSeenPost();
                    }
                }
            });

            if (position != FEATURED_ITEM_ID && story.getType() != StoryType.VIDEO)
            {
                // Alternating colours by position: position 4 takes the even colour and 5 the odd
                // one; the featured row and video rows are skipped here.
                holder.view.setBackgroundColor(ContextCompat.getColor(holder.view.getContext(), position % 2 == 0 ? R.color.listItemEven : R.color.listItemOdd));
            }

            if (story.getType() == StoryType.VIDEO) {
                // Video rows take the featured colour instead of the alternating ones.
                holder.view.setBackgroundColor(ContextCompat.getColor(holder.view.getContext(), R.color.listFeatured));
            }
        }
    }

    @Override
    public int getItemCount() {
        return stories.size();
    }
}
