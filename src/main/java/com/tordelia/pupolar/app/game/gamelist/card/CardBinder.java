/*
 * Two-step contract for list cards: createView inflates the card's view, then bindView fills it
 * with a bean and its list position, possibly repeatedly.
 */
package com.tordelia.pupolar.app.game.gamelist.card;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.tordelia.pupolar.app.game.gamelist.bean.BaseCardBean;

public interface CardBinder<T extends BaseCardBean> {

  /**
   * 只创建视图
   */
  View createView(@NonNull ViewGroup parent, LayoutInflater inflater);

  /**
   * 绑定数据
   */
  void bindView(T data, int position);
}
