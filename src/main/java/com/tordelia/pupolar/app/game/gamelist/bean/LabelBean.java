/*
 * Label card of type 4 holding text, a resource id, an optional icon and a show-point flag.
 */
package com.tordelia.pupolar.app.game.gamelist.bean;

import android.graphics.drawable.Drawable;

public class LabelBean  extends BaseCardBean{

  public String mLabelText;
  public int mLabelRes;
  public boolean mShowPoint;
  public Drawable mLabelIcon;
  public LabelBean() {
    super(4);
  }
}
