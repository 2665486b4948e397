/*
 * Horizontal menu bar for the H5 game page with a refresh button and a close button, inflated into
 * itself on construction. Both buttons use this view as their click listener and forward to the
 * OnMenuActionListener set through setOnItemClickListener; with no listener set, clicks do
 * nothing.
 */
package com.cmcm.cmgame.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.cmcm.cmgame.R;

/**
 * H5游戏页菜单组件，含刷新和关闭按钮
 *
 * */
public class FixedMenuView extends LinearLayout implements View.OnClickListener {

  private ImageView refreshButton;
  private ImageView closeButton;

  private OnMenuActionListener listener;

  public interface OnMenuActionListener {
    void onRefresh();
    void onClose();
  }

  public FixedMenuView(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    initView();
  }

  private void initView() {
    setOrientation(HORIZONTAL);

    setBackgroundResource(R.drawable.cmgame_sdk_h5_game_refresh_bg);
    setGravity(Gravity.CENTER);
    LayoutInflater.from(getContext()).inflate(R.layout.cmgame_sdk_fixed_menu, this, true);

    refreshButton = findViewById(R.id.cmgame_sdk_refresh_button);
    refreshButton.setOnClickListener(this);

    closeButton = findViewById(R.id.cmgame_sdk_close_button);
    closeButton.setOnClickListener(this);
  }

  public void updateRefreshIcon(boolean shouldShowExpand, boolean isExpand) {
    // The refresh button shows the "more" icon only when both flags are true; any other
    // combination restores the refresh icon.
    boolean showextend = shouldShowExpand && isExpand;
    if (showextend) {
      refreshButton.setImageResource(R.drawable.cmgame_sdk_ic_more);
    } else {
      refreshButton.setImageResource(R.drawable.cmgame_sdk_h5_refresh);
    }
  }

  @Override
  public void onClick(View v) {
    // The two buttons are told apart by comparing the clicked view with the stored references.
    if (v == refreshButton) {
      if (listener!=null) {
        listener.onRefresh();
      }
    } else if (v == closeButton) {
      if (listener!=null){
        listener.onClose();
      }
    }

  }

  public void setOnItemClickListener(OnMenuActionListener listener) {
    this.listener = listener;
  }

}
