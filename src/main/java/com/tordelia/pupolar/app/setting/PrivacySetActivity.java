/*
 * Screen that lets the user turn personalized ad recommendations on or off. The switch starts from
 * a boolean stored in the "com.tordelia.pupolar" preferences, which defaults to true. Each toggle
 * is written back at once. Below the switch, a notice text shows a clickable span over the ad
 * clause, which opens a locale-specific policy page.
 */
package com.tordelia.pupolar.app.setting;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.tordelia.pupolar.R;
import com.tordelia.pupolar.app.base.BaseActivity;
import com.tordelia.pupolar.app.model.network.ApiUrl;
import com.tordelia.pupolar.app.login.AgreementLinkSpan;
import com.tordelia.pupolar.app.util.StatusBarUtil2;
import com.tordelia.pupolar.app.util.Utilities2;

public class PrivacySetActivity extends BaseActivity {

    /**
     * Holds the value read when the views were built; later toggles write to preferences but do
     * not update this field.
     */
    private boolean adPersonalized;
    private TextView adSummary;
    private Switch adSwitch;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        StatusBarUtil2.setStatusBarStyle(this, true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_set);
        getWindow().setBackgroundDrawable(null);
        initViews();

    }

    public void initViews() {

        findViewById(R.id.privacy_set_back_arrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Defaults to true when the preference has never been written.
        adPersonalized = isPersonalizedAdEnabled();
        adSwitch = (Switch) findViewById(R.id.item_switch);
        adSwitch.setChecked(adPersonalized);
        adSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Persists each change immediately, so leaving the screen needs no save step.
                setPersonalizedAdEnabled(isChecked);
            }
        });

        adSummary = (TextView) findViewById(R.id.task_summary);
        String adClause = getString(R.string.privacy_setting_ads);
        String adNotice = getString(R.string.privacy_setting_ads_describe);

        // The clause must appear verbatim inside the notice string. indexOf returns -1 otherwise,
        // and setSpan then rejects the negative start.
        int start = adNotice.indexOf(adClause);
        SpannableString spannableString = new SpannableString(adNotice);

        // Simplified Chinese locales get the Chinese page; every other locale gets the "-en" page.
        String url = Utilities2.isSimplifiedChinese(this) ? ApiUrl.BASE_URL + "/games/personalized-ad.html" : ApiUrl.BASE_URL + "/games/personalized-ad-en.html";
        // The span covers exactly the clause. For example, a clause found at index 10 with length
        // 6 spans characters 10 to 16, exclusive at both ends.
        spannableString.setSpan(new AgreementLinkSpan(this, 3, url), start, start + adClause.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        adSummary.setText(spannableString);
        // LinkMovementMethod is needed for the click span to receive taps.
        adSummary.setMovementMethod(LinkMovementMethod.getInstance());
        // The transparent highlight stops the link area from being tinted while it is pressed.
        adSummary.setHighlightColor(getResources().getColor(android.R.color.transparent));
    }

    private boolean isPersonalizedAdEnabled() {
        return getSharedPreferences("com.tordelia.pupolar", MODE_PRIVATE).getBoolean("personalized_ad_recommendations", true);
    }

    private void setPersonalizedAdEnabled(boolean isEnabled) {
        // commit writes synchronously, so the new value is on disk before the listener returns.
        getSharedPreferences("com.tordelia.pupolar", MODE_PRIVATE).edit().putBoolean("personalized_ad_recommendations", isEnabled).commit();
    }

}
