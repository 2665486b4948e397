/*
 * Shows a small focusable popup menu with rank, share and my-game entries and reports the tapped
 * view to a single MenuItemClickListener. The constructor inflates the layout and sizes the
 * window. toggle either shows it near the top of the screen or dismisses it.
 */
package com.tordelia.pupolar.app.game.layout;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.tordelia.pupolar.R;
import com.tordelia.pupolar.app.util.ScreenUtil;

public class GameMenuPopup extends PopupWindow implements View.OnClickListener {

    private Context context;
    private View contentView;

    // 添加点击事件监听器
    public interface MenuItemClickListener {
        /**
         * Receives the clicked entry view itself, so callers tell items apart by its id.
         */
        void onItemClick(View view);
    }

    private MenuItemClickListener listener;

    private View rankView;
    private View shareView;
    private View myGameView;

    public GameMenuPopup(Context context) {
        super(context);
        this.context = context;
        initViews(context);
        setupWindow();
    }

    private void initViews(Context context) {
        contentView = LayoutInflater.from(context).inflate(R.layout.popview_item_layout, null);

        rankView = contentView.findViewById(R.id.tv_popview_rank);
        shareView = contentView.findViewById(R.id.tv_popview_share);
        myGameView = contentView.findViewById(R.id.tv_popview_mygame);

        rankView.setOnClickListener(this);
        shareView.setOnClickListener(this);
        myGameView.setOnClickListener(this);
    }

    private void setupWindow() {
        setContentView(contentView);
        // The 164 dp width is also used by toggle to centre the window.
        setWidth(ScreenUtil.dpToPx(context, 164));
        setHeight(ScreenUtil.dpToPx(context, 68));
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 所有触摸事件都被消费
                return true;
            }
        });
    }

    public void toggle(View anchorView) {
        if (!isShowing()) {
            // x centres the 164 dp window and then shifts it 28 dp left. On a 1080 px wide screen
            // at 3 px per dp that is 540 - 246 - 84 = 210 px. y is 60 dp, or 180 px, from the top.
            showAtLocation(anchorView, Gravity.TOP, ScreenUtil.getScreenWidth(context.getResources().getDisplayMetrics()) / 2 - ScreenUtil.dpToPx(context, 164)/2 - ScreenUtil.dpToPx(context,28),
                    ScreenUtil.dpToPx(context, 60));
        } else {
            dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks before setListener is called are dropped.
        if (listener != null) {
            listener.onItemClick(v);
        }
    }

    //---------------setter---------------

    public void setListener(MenuItemClickListener listener){
        this.listener = listener;
    }
}
