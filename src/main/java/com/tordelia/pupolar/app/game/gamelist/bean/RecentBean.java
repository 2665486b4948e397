/*
 * Card of type 14 wrapping a GameInfo2 list, null until assigned.
 */
package com.tordelia.pupolar.app.game.gamelist.bean;

import com.tordelia.pupolar.app.model.bean.GameInfo2;

import java.util.List;

public class RecentBean  extends BaseCardBean{
  //最近游戏数据
  public List<GameInfo2> mRecentList;
  public RecentBean() {
    super(14);
  }
}
