package uk.co.renviza.footballnews.framework.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.Calendar;

import uk.co.renviza.footballnews.framework.FNActivity;
import uk.co.renviza.footballnews.framework.R;
import uk.co.renviza.footballnews.framework.managers.AnalyticManager;

public class AboutFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated without attaching to the container, because the fragment manager
        // adds the returned view itself.
        View view = inflater.inflate(R.layout.fragement_about, container, false);

        TextView copyright = view.findViewById(R.id.aboutCopyrightValue);
        copyright.setText(copyright.getText().toString().replace("${YEAR}", String.valueOf(Calendar.getInstance().get(Calendar.YEAR))));

        TableRow website = view.findViewById(R.id.aboutWebsite);
        website.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When no activity can be found from the view the click does nothing at all: the
                // link is not opened and the click is not recorded.
                Activity callingActivity = FNActivity.getActivity(v);
                if (callingActivity != null) {
                    // The analytics event is recorded only after openLink has returned.
                    FNActivity.openLink(callingActivity, callingActivity.getString(R.string.websiteLink));

                    // Record the event
                    AnalyticManager.getInstance().recordClick("About - Website");
                }
            }
        });

        TableRow feedback = view.findViewById(R.id.aboutFeedback);
        feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity callingActivity = FNActivity.getActivity(v);
                if (callingActivity != null) {
                    // Same pattern as the website row, with the feedback link and its own
                    // analytics label.
                    FNActivity.openLink(callingActivity, callingActivity.getString(R.string.feedbackLink));

                    // Record the event
                    AnalyticManager.getInstance().recordClick("About - Feedback");
                }
            }
        });

        TableRow review = view.findViewById(R.id.aboutReview);
        review.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity callingActivity = FNActivity.getActivity(v);
                if (callingActivity != null) {
                    // Same pattern again, for the review link; each analytics label is distinct so
                    // the three rows can be told apart.
                    FNActivity.openLink(callingActivity, callingActivity.getString(R.string.reviewLink));

                    // Record the event
                    AnalyticManager.getInstance().recordClick("About - Review app");
                }
            }
        });

        return view;
    }
}
