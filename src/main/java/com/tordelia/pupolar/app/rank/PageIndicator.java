/*
 * A page indicator here is only a ViewPager page-change listener; the interface adds no methods.
 */
package com.tordelia.pupolar.app.rank;

import androidx.viewpager.widget.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {

}
