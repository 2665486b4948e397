// Stand-in for the vendor OS widget com.dalrira.android.widget.QkCheckBox (part of the vendor's
// framework, not on any public repository): a plain CheckBox.
package com.dalrira.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

public class QkCheckBox extends CheckBox {

    public QkCheckBox(Context context) {
        super(context);
    }

    public QkCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QkCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
