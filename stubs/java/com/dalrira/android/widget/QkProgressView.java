// Stand-in for the vendor OS widget com.dalrira.android.widget.QkProgressView (part of the vendor's
// framework, not on any public repository): a plain indeterminate spinner whose type is kept.
package com.dalrira.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class QkProgressView extends ProgressBar {

    private int mType;

    public QkProgressView(Context context) {
        super(context);
        setIndeterminate(true);
    }

    public QkProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }

    public QkProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setIndeterminate(true);
    }

    public void setType(int type) {
        mType = type;
    }

    public int getType() {
        return mType;
    }
}
