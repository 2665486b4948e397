/*
 * A RecyclerView subclass with only inflation constructors; SignPannel supplies its layout
 * manager, adapter and item decoration.
 */
package com.tordelia.pupolar.app.welfare.sign;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public class SignView extends RecyclerView {


    public SignView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SignView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Empty; both constructors reach it through the three-argument one.
     */
    private void init() {
    }

}
