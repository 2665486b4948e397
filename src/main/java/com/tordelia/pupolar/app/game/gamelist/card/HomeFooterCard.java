/*
 * Footer card for the home list. createView inflates the home_footer layout with a null parent, so
 * the root's layout params are not applied, and bindView has nothing to fill.
 */
package com.tordelia.pupolar.app.game.gamelist.card;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.tordelia.pupolar.R;
import com.tordelia.pupolar.app.game.gamelist.bean.HomeFooterBean;

/**
 * 首页底部card
 */
public class HomeFooterCard implements CardBinder<HomeFooterBean> {

  public HomeFooterCard(Context context) {
  }

  @Override
  public View createView(@NonNull ViewGroup parent, LayoutInflater inflater) {
    return inflater.inflate(R.layout.home_footer, null);
  }

  @Override
  public void bindView(HomeFooterBean footerBean, int position) {
  }
}
