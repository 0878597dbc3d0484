/*
 * Stand-in for the welcome-screen library's title page, which no registry here serves: an image
 * above a title.
 */
package com.stephentuso.welcome;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TitlePage extends WelcomePage {
    private final int drawable;
    private final String title;

    public TitlePage(int drawable, String title) {
        this.drawable = drawable;
        this.title = title;
    }

    @Override
    protected Fragment fragment() {
        Bundle arguments = new Bundle();
        arguments.putInt("drawable", drawable);
        arguments.putString("title", title);
        Fragment fragment = new TitleFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    public static class TitleFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            LinearLayout layout = new LinearLayout(getContext());
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setGravity(Gravity.CENTER);

            ImageView image = new ImageView(getContext());
            image.setImageResource(getArguments().getInt("drawable"));
            layout.addView(image);

            TextView text = new TextView(getContext());
            text.setText(getArguments().getString("title"));
            text.setTextColor(Color.WHITE);
            text.setTextSize(24);
            text.setGravity(Gravity.CENTER);
            layout.addView(text);
            return layout;
        }
    }
}
