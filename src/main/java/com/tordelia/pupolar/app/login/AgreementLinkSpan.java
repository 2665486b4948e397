/*
 * Makes a clickable text link that opens its URL in WebviewActivity, drawn without an underline.
 * The constructor stores a context, a link type and the URL. onClick uses the link type to choose
 * the page title and the analytics value, and updateDrawState restyles the link each time it is
 * drawn.
 */
package com.tordelia.pupolar.app.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.view.View;

import androidx.annotation.NonNull;

import com.tordelia.pupolar.R;
import com.tordelia.pupolar.app.util.AnalyticsUtil;
import com.tordelia.pupolar.app.webpage.WebviewActivity;

public class AgreementLinkSpan extends URLSpan {
    private Context context;
    /**
     * Picks the title and tracking value in onClick; only 1, 2 and 3 are handled, so any other
     * value makes a click do nothing.
     */
    private int linkType;
    private String url;

    /**
     * Constructs a {@code URLSpan} from a url string.
     *
     * @param url the URL string
     */
    public AgreementLinkSpan(Context context, int linkType, String url) {
        super(url);
        this.context = context;
        this.linkType = linkType;
        this.url = url;
    }

    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        // The base styling runs first, so the color, underline and shadow set below override it.
        super.updateDrawState(ds);
        ds.setColor(Color.parseColor("#007AFF"));
        ds.setUnderlineText(false);
        ds.clearShadowLayer();
    }

    @Override
    public void onClick(View widget) {
        Intent intent = new Intent(context, WebviewActivity.class);
        // The stored context may not be an Activity, and Android requires this flag when an
        // activity is started from a non-Activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("EXTR_URL", url);
        switch (linkType) {
            case 1:{
                intent.putExtra("EXTRA_TITLE",
                        context.getString(R.string.login_privacy));
                context.startActivity(intent);
                trackAgreementClick(1);
                break;
            }
            case 2: {
                intent.putExtra("EXTRA_TITLE",
                        context.getString(R.string.user_agreement));
                context.startActivity(intent);
                trackAgreementClick(2);
                break;
            }
            case 3: {
                intent.putExtra("EXTRA_TITLE",
                        context.getString(R.string.individuation_title));
                context.startActivity(intent);
                trackAgreementClick(3);
            }
        }
    }

    private void trackAgreementClick(int type) {
        Bundle bundle = new Bundle();
        // The type is sent as a string; for example, a click on link type 2 logs agreement_click
        // with type "2".
        bundle.putString("type", String.valueOf(type));
        AnalyticsUtil.logEvent("agreement_click", bundle);
    }
}
