/*
 * Wraps a SignView in a four-column grid and relays sign data to SignAdapter. setClickEnabled and
 * setSignCallBack only store values, which reach the adapter at the next setSignData call. That
 * call also marks unsigned days before today as make-up candidates.
 */
package com.tordelia.pupolar.app.welfare.sign;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tordelia.pupolar.R;
import com.tordelia.pupolar.app.util.ScreenUtil;
import com.tordelia.pupolar.app.welfare.sign.bean.SignBean;

import java.util.ArrayList;

public class SignPannel extends RelativeLayout {

    private Context context;
    private SignView signView;
    private SignAdapter adapter;
    private boolean clickEnabled = false;
    private SignAdapter.OnAddSignClickListener signCallback;

    public class SignItemDiliver extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Items after the first row get a top gap and are shifted right
            if (parent.getChildLayoutPosition(view) >= 4) {
                outRect.top = ScreenUtil.dp2px(context, 12f);
                outRect.left = ScreenUtil.dp2px(context, 40f);
                // Negating the right offset by the same amount keeps the cell width, so the cell
                // moves instead of shrinking.
                outRect.right = -outRect.left;
            }
        }
    }

    public SignPannel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SignPannel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        adapter = new SignAdapter(this.context);
    }

    public void setClickEnabled(boolean clickEnabled) {
        this.clickEnabled = clickEnabled;
    }

    public void setSignCallBack(SignAdapter.OnAddSignClickListener listener){
        this.signCallback = listener;
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The inflated layout must hold a SignView with id sign_view, or the cast fails.
        signView = (SignView) this.findViewById(R.id.sign_view);
        GridLayoutManager manager = new GridLayoutManager(getContext(), 4);
        signView.setLayoutManager(manager);
        signView.setAdapter(adapter);
        signView.addItemDecoration(new SignItemDiliver());
    }

    /**
     * Finds the first entry with isSignDay == 1. Entries before it with progress 0 get isAddSign
     * set to 1, which changes the caller's list in place. If today is index 4 and days 1 and 3
     * have progress 0, those two become make-up cells. With no isSignDay entry, position stays 0
     * and nothing is marked.
     */
    public void setSignData(ArrayList<SignBean> signList, int cycleSignCount) {
        int position = 0;
        for (int i = 0; i < signList.size(); i++) {
            if (signList.get(i).getIsSignDay() == 1) {
                position = i;
                break;
            }
        }
        for (int i = 0; i < signList.size(); i++) {
            if (i < position && signList.get(i).getProgress() == 0) {
                signList.get(i).setIsAddSign(1);
            }
        }
        adapter.setData(signList, clickEnabled,cycleSignCount,signCallback);
        adapter.notifyDataSetChanged();
    }

}
