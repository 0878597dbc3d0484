/*
 * Stand-in for the FlowingDrawer class of the flowing-drawer library, which no registry here serves.
 * It hands the work to the support library's DrawerLayout: the child laid out with
 * layout_gravity="start" is the menu. The menu opens and closes at once, without the library's
 * flowing animation.
 */
package com.mxn.soul.flowingdrawer_core;

import android.content.Context;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;

public class FlowingDrawer extends DrawerLayout {

    public FlowingDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 0 keeps the menu from being dragged open; any other mode lets a drag open it.
     */
    public void setTouchMode(int mode) {
        setDrawerLockMode(mode == 0 ? LOCK_MODE_LOCKED_CLOSED : LOCK_MODE_UNLOCKED);
    }

    public void toggleMenu() {
        if (isMenuVisible()) {
            closeMenu();
        } else {
            openDrawer(GravityCompat.START, false);
        }
    }

    public boolean isMenuVisible() {
        return isDrawerVisible(GravityCompat.START);
    }

    public void closeMenu() {
        closeDrawer(GravityCompat.START, false);
    }
}
