/*
 * Shows the story list held by PostManager in a RecyclerView and keeps it fresh with
 * pull-to-refresh and a two-minute timer. On each tick the timer either redisplays the cached list
 * or fetches from the stories service through Retrofit, depending on the auto-update setting.
 * Every enqueued fetch is tracked in a shared list so cancelCurrentCalls can stop them all, and
 * its callback is handed the fragment, the call and a rebuild flag. setStories sorts the stories
 * off the UI thread, stores them in PostManager and then refreshes the adapter and the empty-state
 * text on the UI thread. For non-premium users an interstitial advert is loaded on resume and
 * shown once enough posts have been seen.
 */
package uk.co.renviza.footballnews.framework.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import uk.co.renviza.footballnews.framework.R;
import uk.co.renviza.footballnews.framework.Settings;
import uk.co.renviza.footballnews.framework.data.Story;
import uk.co.renviza.footballnews.framework.managers.PostManager;
import uk.co.renviza.footballnews.framework.services.NewsFeedService;

/**
 * The host activity must implement OnListFragmentInteractionListener, or onAttach throws.
 */
public class NewsFeedFragment extends Fragment {
    /**
     * Argument key written by newInstance and read back in onCreate.
     */
    private static final String ARG_COLUMN_COUNT = "column-count";
    /**
     * The in-flight calls and seen-post count are static, so they are shared across instances and
     * survive the feed being recreated. The advert holds this fragment's activity, so each feed
     * makes its own and it goes with the feed.
     */
    private InterstitialAd interstitialAd;
    /**
     * Fetches are added in getStories and removed by removeCall or cancelCurrentCalls.
     */
    private static List<Call> _currentCalls = new ArrayList<>();
    /**
     * Raised by recordSeenPost and reset to 0 only when an advert is shown.
     */
    private static int seenPostsSinceLastAdvert = 0;

    // Fragment data
    private int mColumnCount = 1;
    /**
     * Guard against overlapping fetches; it is per instance, unlike the shared call list.
     */
    private boolean refreshing = false;
    /**
     * Set by cancelCurrentCalls(true); when true, onPause also tears down the list and refresher
     * state.
     */
    private Boolean isToBeDestroyed = false;

    // Team ID for fetching stories
    private String teamId;

    // Update timed tasks
    private Timer feedUpdater;
    /**
     * The task run by feedUpdater; both are replaced on every startTasks.
     */
    private TimerTask newsFeedUpdate;

    // Callers from activity
    private OnListFragmentInteractionListener mListener;

    // Updateable views and objects
    private NewsFeedRecyclerViewAdapter adapter;
    private SwipeRefreshLayout refresher;
    private RecyclerView recyclerView;
    private TextView statusTextView;

    /**
     * A fragment built with new and no arguments, as the menu does, keeps the default of one
     * column.
     */
    public static NewsFeedFragment newInstance(int columnCount) {
        NewsFeedFragment fragment = new NewsFeedFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mColumnCount = getArguments().getInt(ARG_COLUMN_COUNT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_news_feed, container, false);
        recyclerView = view.findViewById(R.id.news_feed_list);
        statusTextView = view.findViewById(R.id.news_feed_status);

        // Set the adapter
        if (recyclerView != null) {
            Context context = view.getContext();
            // A count of 0 or 1 gives a single list; a count of 3, for example, gives a grid three
            // columns wide.
            if (mColumnCount <= 1) {
                recyclerView.setLayoutManager(new LinearLayoutManager(context));
            } else {
                recyclerView.setLayoutManager(new GridLayoutManager(context, mColumnCount));
            }

            // Get the team's ID
            teamId = getResources().getString(R.string.teamId);

            // Add the adapter to the RecyclerView
            adapter = buildAdapter();
            // All later work here depends on recyclerView; if the layout lacks it, no adapter,
            // refresher or timer is set up.
            recyclerView.setAdapter(adapter);

            refresher = view.findViewById(R.id.news_feed_refresher);
            refresher.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // A pull while a fetch is in flight does nothing, since getStories checks the
                    // refreshing flag.
                    getStories();
                }
            });

            // Start the fragment's tasks
            startTasks();
        }
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Runs before onCreateView, so the listener is already set when the first adapter is
        // built.
        if (context instanceof OnListFragmentInteractionListener) {
            mListener = (OnListFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    public void rebuildAdapter() {
        if (getActivity() != null && isAdded()) {
            // Passing true recycles the views already shown, so no old rows outlive the old
            // adapter.
            recyclerView.swapAdapter(buildAdapter(), true);
        }
    }

    public NewsFeedRecyclerViewAdapter buildAdapter() {
        // The adapter starts with PostManager's current list and the activity as listener;
        // mListener is null after onDetach.
        return new NewsFeedRecyclerViewAdapter(this, PostManager.getInstance().getStories(), mListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The timer stops while the feed is off screen; onResume starts it again.
        cancelTasks();

        if (isToBeDestroyed) {
            if (recyclerView != null) {
                recyclerView.destroyDrawingCache();
                recyclerView.clearAnimation();
            }

            if (refresher != null) {
                // Stops a refresh spinner that may still be running for a cancelled fetch.
                refresher.setRefreshing(false);
                refresher.destroyDrawingCache();
                refresher.clearAnimation();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The view is going away, so the timer must not fire into its missing views.
        cancelTasks();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The timer's first run is immediate, so each resume triggers a refresh;
        // updateStories(false) meanwhile shows cached stories, or the loading text if there are
        // none.
        startTasks();
        updateStories(false);

        // Determine whether to display the advert or not
        if (!Settings.getInstance().isPremium()) {
            displayAdvert();
        }
    }

    private void displayAdvert() {
        // The advert is made once per fragment instance; reloading when it closes keeps the next
        // one ready.
        if (interstitialAd == null) {
            interstitialAd = new InterstitialAd(getActivity());
            interstitialAd.setAdUnitId(getString(R.string.googleInterstital));
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    requestAdvert();
                }
            });
        }
        // An unloaded advert is requested and nothing is shown this time. Once loaded, it shows
        // only at a nonzero multiple of four: a count of 4 shows it and resets to 0, a count of 5
        // waits until 8.
        if (!interstitialAd.isLoaded()) {
            requestAdvert();
        } else if (seenPostsSinceLastAdvert != 0 && seenPostsSinceLastAdvert % 4 == 0) {
            interstitialAd.show();
            seenPostsSinceLastAdvert = 0;
        }
    }

    private void requestAdvert() {
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    private void cancelTasks() {
        if (feedUpdater != null) {
            // A cancelled Timer cannot be scheduled again, which is why startTasks always builds a
            // new one.
            feedUpdater.cancel();
        }

        if (newsFeedUpdate != null) {
            newsFeedUpdate.cancel();
        }
    }

    private void startTasks() {
        // Stop any current timed tasks
        cancelTasks();

        // Get the calling activity reference for timed tasks
        final Activity callingActivity = getActivity();

        // Create the news feed update timed task
        feedUpdater = new Timer();
        newsFeedUpdate = new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the timer's own thread, so view work is posted to the activity
                // captured when the tasks were started.
                callingActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isAdded()) {
                            // With auto updates off, the cached list is sorted and shown again
                            // with no network call; with them on, a full fetch is made.
                            if (!Settings.getInstance().hasAutoFeedUpdatesEnabled()) {
                                setStories(PostManager.getInstance().getStories(), false);
                            } else {
                                getStories();
                            }
                        } else {
                            // A fragment that is no longer added stops its own timer from inside
                            // the task.
                            feedUpdater.cancel();
                        }
                    }
                });
            }
        };
        // First run at once, then every 120000 ms, that is two minutes, measured from the start of
        // the previous run.
        feedUpdater.schedule(newsFeedUpdate, 0, 120000);
    }

    /**
     * Performs a full refresh of stories
     */
    public void getStories() {
        // Without rebuild, the existing adapter is given the new list rather than being replaced.
        getStories(false);
    }

    /**
     * Call the Retrofit API for stories
     */
    public void getStories(boolean rebuild) {
        // Only one fetch runs at a time. The flag must be reset with setRefreshing(false) before
        // another can start.
        if (!isRefreshing()) {
            setRefreshing(true);

            // Create the GSON deserialiser
            Gson gson = new GsonBuilder()
                    .setDateFormat("EEE, dd MMM yyyy HH:mm:ss")
                    .create();

            // Create the Retrofit builder
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(getString(R.string.storiesUrl))
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .build();

            // Get the stories
            NewsFeedService service = retrofit.create(NewsFeedService.class);
            // The team id is read from resources in onCreateView; the Gson instance above parses
            // dates only in its given pattern.
            Call<List<Story>> storiesCall = service.getStories(teamId, getString(R.string.authorizationToken));

            // Add the call to the list of current calls and enqueue
            _currentCalls.add(storiesCall);
            // Tracking the call before enqueueing lets cancelCurrentCalls stop it even before any
            // response arrives.
            storiesCall.enqueue(new NewsFeedStoryCallback(this, storiesCall, rebuild));
        }
    }

    protected void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        // When the fragment is no longer attached, the spinner is left alone and every tracked
        // call is cancelled instead.
        if (getActivity() != null && isAdded()) {
            refresher.setRefreshing(refreshing);
        } else {
            cancelCurrentCalls();
        }
    }

    protected boolean isRefreshing() {
        return refreshing;
    }

    protected void setStories(final List<Story> stories, final boolean rebuild) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // A new cached pool is made on each call to do the sort and store off the UI
                // thread.
                PostManager.getInstance().setStories(PostManager.getInstance().getStoriesSorted(stories));

                // The fragment may have been detached while the stories were sorted
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again because the fragment may detach between posting and
                        // running.
                        if (getActivity() != null && isAdded()) {
                            updateStories(true, rebuild);
                        }
                    }
                });
            }
        };
        Executors.newCachedThreadPool().submit(runnable);
    }

    public void updateStories(boolean updateStatus) {
        updateStories(updateStatus, false);
    }

    public void updateStories(boolean updateStatus, boolean rebuild) {
        if (getActivity() != null && isAdded()) {
            // Update the story adapter lists
            if (rebuild) {
                rebuildAdapter();
            } else {
                // Without rebuild, the adapter keeps its scroll position and only its list
                // changes.
                adapter.setStories(PostManager.getInstance().getStories());
            }

            // Display the status message if no posts present, else show the list
            boolean hasPosts = PostManager.getInstance().getStories().size() != 0;
            recyclerView.setVisibility(hasPosts ? View.VISIBLE : View.INVISIBLE);
            statusTextView.setVisibility(hasPosts ? View.INVISIBLE : View.VISIBLE);
            // The no-posts message appears only when the list is empty and updateStatus is true;
            // an empty list on resume (false) shows the loading text.
            statusTextView.setText(getString(hasPosts || !updateStatus ? R.string.news_feed_loading : R.string.news_feed_no_posts));
        }
    }

    public void recordSeenPost() {
        // Static, so the count carries over to the next feed instance and its advert check.
        ++seenPostsSinceLastAdvert;
    }

    protected void removeCall(Call call) {
        // Calls are removed by equality; a call already cleared by cancelCurrentCalls is skipped.
        if (_currentCalls.contains(call)) {
            _currentCalls.remove(call);
        }
    }

    public void cancelCurrentCalls() {
        cancelCurrentCalls(false);
    }

    public void cancelCurrentCalls(boolean isToBeDestroyed) {
        if (isToBeDestroyed) setToBeDestroyed(true);

        // A copy is iterated because the loop removes from the shared list it walks.
        for (Call call : new ArrayList<Call>(_currentCalls)) {
            if (!call.isCanceled()) {
                call.cancel();
            }
            _currentCalls.remove(call);
        }

        // Only remove the fragment while it is still attached to an activity
        if (getActivity() != null) {
            // The fragment also removes itself; commitNow applies this before the method returns.
            getActivity().getSupportFragmentManager().beginTransaction().remove(this).commitNowAllowingStateLoss();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Adapters built after detach receive a null listener.
        mListener = null;
    }

    public Boolean getToBeDestroyed() {
        return isToBeDestroyed;
    }

    public void setToBeDestroyed(Boolean toBeDestroyed) {
        // Boolean object, so onPause unboxes it; passing null would throw there.
        this.isToBeDestroyed = toBeDestroyed;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnListFragmentInteractionListener {
        /**
         * Called with the story the user chose so the host activity can act on it.
         */
        void onListFragmentInteraction(Story item);
    }
}
