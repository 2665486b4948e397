/*
 * Card of type 15 wrapping a GameInfo2 list that stays null until assigned.
 */
package com.tordelia.pupolar.app.game.gamelist.bean;

import com.tordelia.pupolar.app.model.bean.GameInfo2;

import java.util.List;

public class MineGameBean  extends BaseCardBean{
  //玩过的游戏数据
  public List<GameInfo2> mMineGameList;
  public MineGameBean() {
    super(15);
  }
}
