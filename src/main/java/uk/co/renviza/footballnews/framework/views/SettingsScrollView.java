/*
 * A scroll view for the settings screen that wires its controls once its XML children exist.
 * onFinishInflate runs after inflation, so the lookups in setupSettingsHandlers can find the eight
 * switch views and the premium button; the same lookups in a constructor would find no children
 * yet. Each switch is handed to the shared Settings instance, and the button starts a premium
 * purchase through BillingManager.
 */
package uk.co.renviza.footballnews.framework.views;

import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;

import uk.co.renviza.footballnews.framework.R;
import uk.co.renviza.footballnews.framework.Settings;
import uk.co.renviza.footballnews.framework.managers.BillingManager;

public class SettingsScrollView extends ScrollView {

    public SettingsScrollView(Context context) {
        super(context);
    }

    public SettingsScrollView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingsScrollView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * This constructor needs API 21, where ScrollView gained the four-argument form with a style
     * resource.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public SettingsScrollView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setupSettingsHandlers();
    }

    private void setupSettingsHandlers() {
        // The views are passed as found, and the same setSwitchUp call serves the source, video,
        // notification and auto-update switches alike.
        Settings.getInstance().setSwitchUp(findViewById(R.id.settingsFanBlogSourceSelector));
        Settings.getInstance().setSwitchUp(findViewById(R.id.settingsLocalPressSourceSelector));
        Settings.getInstance().setSwitchUp(findViewById(R.id.settingsNationalPressSelector));
        Settings.getInstance().setSwitchUp(findViewById(R.id.settingsVideosSelector));
        Settings.getInstance().setSwitchUp(findViewById(R.id.settingsLatestNewsNotificationSelector));
        Settings.getInstance().setSwitchUp(findViewById(R.id.settingsConfirmedLineupsNotificationSelector));
        Settings.getInstance().setSwitchUp(findViewById(R.id.settingsScoresNotificationSelector));
        Settings.getInstance().setSwitchUp(findViewById(R.id.settingsAutoUpdateFeedsSelector));

        // The layout must contain this id, because a missing button makes findViewById return null
        // and the next line throw.
        Button button = findViewById(R.id.settingsPurchasePremiumSelector);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                BillingManager.getInstance().purchasePremium();
            }
        });
    }
}
