/*
 * Text view whose default movement method is LinkMovementMethod, so clickable spans such as links
 * in its text respond to taps without callers setting one.
 */
package com.tordelia.pupolar.app.view;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

public class LinkTextView extends AppCompatTextView {
    public LinkTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected MovementMethod getDefaultMovementMethod() {
        //可实现文本超链接
        return LinkMovementMethod.getInstance();
    }
}
