/*
 * Handles the result of a story-list request made for the news feed fragment. A successful
 * response, while the fragment is still attached, is stored in the shared PostManager, and the
 * fragment is then given PostManager's stories, with the rebuild flag passed on. Failed responses
 * stop the refresh indicator, and non-cancelled failures make the fragment update its stories.
 */
package uk.co.renviza.footballnews.framework.fragments;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.co.renviza.footballnews.framework.data.Story;
import uk.co.renviza.footballnews.framework.managers.PostManager;

public class NewsFeedStoryCallback implements Callback<List<Story>> {
    private NewsFeedFragment _fragment;
    private Call<List<Story>> _call;
    /**
     * Passed to the fragment's setStories to choose whether its display is rebuilt.
     */
    private Boolean _rebuild = false;

    public NewsFeedStoryCallback(NewsFeedFragment fragment, Call<List<Story>> call, Boolean rebuild) {
        _fragment = fragment;
        _call = call;
        _rebuild = rebuild;
    }

    public void onResponse(Call<List<Story>> call, Response<List<Story>> response) {

        // An unsuccessful status or a detached fragment ends the request here, leaving
        // PostManager's stories unchanged.
        if (!response.isSuccessful() || _fragment.getActivity() == null || !_fragment.isAdded()) {
            _fragment.setRefreshing(false);
            _fragment.removeCall(_call);
            return;
        }

        List<Story> newStories = response.body();

        try {
            if (_fragment.getActivity() == null || !_fragment.isAdded())
                return;

            PostManager.getInstance().setStories(newStories, true);
            _fragment.removeCall(_call);
        } catch (Exception e) {
            // An error while storing is handled as a failed request, so the fragment asks for its
            // stories again.
            onFailure(_call, e);
            _fragment.removeCall(_call);
            return;
        }

        _fragment.setRefreshing(false);
        _fragment.setStories(PostManager.getInstance().getStories(), _rebuild);
        _fragment.removeCall(_call);
    }

    public void onFailure(Call<List<Story>> call, Throwable t) {
        // A cancelled call is ignored: nothing is logged, and the refresh indicator and the
        // fragment's tracked calls are left untouched.
        if (!call.isCanceled()) {
            t.printStackTrace();
            _fragment.setRefreshing(false);
            _fragment.updateStories(true);
            _fragment.removeCall(call);
        }
    }
}
