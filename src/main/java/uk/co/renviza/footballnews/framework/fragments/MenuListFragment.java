/*
 * Drives the navigation drawer menu: each item selection swaps the main fragment container to the
 * news feed, settings or about screen and sets the page title. The fragment on show is kept in
 * currentFragment. Settings and about fragments are created once and reused, while the news feed
 * is cancelled, removed and built anew each time it is chosen. Before each swap the whole back
 * stack is cleared, so the chosen screen becomes the only one.
 */
package uk.co.renviza.footballnews.framework.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.mxn.soul.flowingdrawer_core.FlowingDrawer;

import uk.co.renviza.footballnews.framework.FNActivity;
import uk.co.renviza.footballnews.framework.R;
import uk.co.renviza.footballnews.framework.managers.AnalyticManager;

public class MenuListFragment extends Fragment {
    /**
     * Fragment now in the container; null until the first menu selection.
     */
    private Fragment currentFragment;

    /**
     * Overwritten by each feed selection, unlike the two fields below which hold one reused
     * instance each.
     */
    private Fragment _newsFeedFragment;
    private Fragment _settingsFragment;
    private Fragment _aboutFragment;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_menu, container, false);
        NavigationView nav = view.findViewById(R.id.vNavigation);
        nav.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
                // The drawer is looked up from the hosting activity on each selection, so the menu
                // must live inside an activity whose layout has this id.
                FlowingDrawer drawer = getActivity().findViewById(R.id.activity_main);

                // Stop continuing if the current title is the same as the selected item
                if (getActivity().getTitle().toString().equalsIgnoreCase(FNActivity.getPageTitles().get(menuItem.getTitle()))) {
                    // Reselecting the current page only closes the drawer. Returning false tells
                    // NavigationView not to mark the item as selected, which every path here does.
                    drawer.closeMenu();
                    return false;
                }

                // If it currently is the news feed, cancel any calls associated with the fragment and mark it to be destroyed
                if (currentFragment instanceof NewsFeedFragment) {
                    ((NewsFeedFragment) currentFragment).cancelCurrentCalls(true);
                    // Leaving the news feed cancels its in-flight story calls and marks it for
                    // teardown, so its onPause clears the list and refresher state; the fragment
                    // is then removed.
                    getFragmentManager().beginTransaction().remove(currentFragment).commitAllowingStateLoss();
                }

                // Cache the previous fragment
                Fragment previousFragment = currentFragment;

                // An item matching none of the three ids leaves currentFragment as it was.
                if (menuItem.getItemId() == R.id.menu_feed) {
                    // A new feed fragment on every selection means its views, adapter and timer
                    // all start afresh; the feed that was showing was already cancelled and
                    // removed above.
                    _newsFeedFragment = new NewsFeedFragment();
                    currentFragment = _newsFeedFragment;

                    // Track the screen change
                    AnalyticManager.getInstance().recordScreenChange("All News");
                } else if (menuItem.getItemId() == R.id.menu_settings) {
                    // Settings and about fragments are made lazily once and then reused on later
                    // selections.
                    if (_settingsFragment == null) {
                        _settingsFragment = new SettingsFragment();
                    }
                    currentFragment = _settingsFragment;

                    // Track the screen change
                    AnalyticManager.getInstance().recordScreenChange("Settings");
                } else if (menuItem.getItemId() == R.id.menu_about) {
                    if (_aboutFragment == null) {
                        _aboutFragment = new AboutFragment();
                    }
                    currentFragment = _aboutFragment;

                    // Track the screen change
                    AnalyticManager.getInstance().recordScreenChange("About");
                }

                // Get rid of the back stack
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                // popBackStack is asynchronous, so the entry count stays the same while this loop
                // runs and one pop is queued per entry.
                for (int i = 0; i < fragmentManager.getBackStackEntryCount(); ++i) {
                    fragmentManager.popBackStack();
                }
                // A null name with the inclusive flag pops every entry on the stack as well.
                fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                // Replace and commit the changes
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.fragment_container, currentFragment);
                // commitNow runs the replace at once instead of queuing it, and allowing state
                // loss lets it go ahead even after the activity has saved its state.
                fragmentTransaction.commitNowAllowingStateLoss();

                // Update the activity information
                drawer.closeMenu();
                // The page title comes from the same menu-title map used for the reselection
                // check, so the two stay in step.
                FNActivity.getMainActivity().setPageTitle(FNActivity.getPageTitles().get(menuItem.getTitle()));
                return false;
            }
        });
        return view;
    }
}
