/*
 * Splash screen that shows the privacy-policy and terms-of-service prompt and records the user's
 * agreement. onCreateView inflates the layout and wires the views: the prompt text gets two
 * clickable links, and the grant button starts the storage-permission flow. When the storage
 * permissions are already held, or a matching permission result arrives, onPermissionGranted
 * stores the agreed flag in PrivacyPrefs. The permission request code is the fragment's identity
 * hash, so onRequestPermissionsResult ignores results from other requesters.
 */
package com.tordelia.pupolar.app.game.fragment;

import android.Manifest;
import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tordelia.pupolar.R;
import com.tordelia.pupolar.app.util.Logger2;
import com.tordelia.pupolar.app.util.PermissionUtil;
import com.tordelia.pupolar.app.util.PrivacyPrefs;
import com.tordelia.pupolar.app.util.Utilities2;

/**
 * 闪屏页：展示隐私政策与用户协议
 */
public class SplashFragment extends Fragment implements View.OnClickListener {

    /**
     * Both permissions are checked and requested together as one group.
     */
    private static final String[] STORAGE_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.splash_fragment, container, false);
        bindViews(rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void bindViews(View rootView) {
        TextView privacyTextView = rootView.findViewById(R.id.terms_conditions);
        setupPrivacyText(privacyTextView);

        View btn = rootView.findViewById(R.id.provision_grant);
        btn.setOnClickListener(this);
    }

    private void setupPrivacyText(TextView privacyTextView) {
        String privacyText = getString(R.string.login_privacy);
        String termsOfServiceText = getString(R.string.login_terms_of_service);
        String mainText = getString(R.string.login_privacy_tips, privacyText, termsOfServiceText);

        // The link target is picked by whether the activity's locale is Simplified Chinese. The
        // same check is run again on the next line for the terms link.
        String appPrivacyPolicyUrl = Utilities2.isSimplifiedChinese(getActivity()) ? "http://legal.example/game/privacy-policy.html" : "http://legal.example/game/privacy-policy-en.html";
        String appTermsOfServiceUrl = Utilities2.isSimplifiedChinese(getActivity()) ? "http://legal.example/game/user-agreement.html" : "http://legal.example/game/user-agreement-en.html";

        SpannableString spannableString = new SpannableString(mainText);
        addLink(spannableString, mainText, privacyText, appPrivacyPolicyUrl);
        addLink(spannableString, mainText, termsOfServiceText, appTermsOfServiceUrl);
        // Without LinkMovementMethod the URLSpans are drawn but taps on them never open the link.
        privacyTextView.setMovementMethod(LinkMovementMethod.getInstance());
        // A transparent highlight stops a coloured block from flashing over a link while it is
        // pressed.
        privacyTextView.setHighlightColor(Color.TRANSPARENT);
        privacyTextView.setText(spannableString);
    }

    /**
     * Only the first occurrence of linkText in mainText becomes a link, so linkText must appear in
     * mainText. Otherwise indexOf returns -1 and setSpan throws. For example, with mainText "Read
     * A and B" and linkText "A", the span covers 5..6.
     */
    private void addLink(SpannableString spannableString, String mainText, String linkText, String url) {
        URLSpan urlSpan = new URLSpan(url) {
            @Override
            public void updateDrawState(TextPaint ds) {
                // The super call keeps the standard link colour, and the next line then removes
                // only the underline.
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        };
        spannableString.setSpan(urlSpan, mainText.indexOf(linkText), mainText.indexOf(linkText) + linkText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    @Override
    public void onClick(View v) {
        requestStoragePermission();
    }

    private void onPermissionGranted() {

        // The agreement flag is saved only after this point is reached, not when the button is
        // tapped.
        PrivacyPrefs mPrivacyPrefs = PrivacyPrefs.getInstance(getActivity());
        mPrivacyPrefs.setServiceTermsAgreed(true);

        if (getActivity() instanceof ReplaceFragmentCallback) {
            Logger2.info("SplashFragment","activity instanceof IReplaceFragmentCallback");
        }

    }

    private void requestStoragePermission() {
        if (!PermissionUtil.hasPermissions(getActivity(), STORAGE_PERMISSIONS)) {
            // The fragment's identity hash serves as the request code, and
            // onRequestPermissionsResult compares against it.
            PermissionUtil.requestPermissions(getActivity(), STORAGE_PERMISSIONS, System.identityHashCode(this));
        } else {
            onPermissionGranted();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode != System.identityHashCode(this)) {
            return;
        }
        // Results are dropped when the arrays are missing or differ in length. The individual
        // grant values are not inspected before continuing.
        if (permissions == null || grantResults == null || permissions.length != grantResults.length) {
            return;
        }
        onPermissionGranted();
    }
}
