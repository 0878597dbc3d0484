/*
 * A LinearLayout with only the single-context constructor, so it can be built in code but cannot
 * be inflated from XML.
 */
package uk.co.renviza.footballnews.framework.views;

import android.content.Context;
import android.widget.LinearLayout;

public class ContentMain extends LinearLayout {

    public ContentMain(Context context) {
        super(context);
    }

}
