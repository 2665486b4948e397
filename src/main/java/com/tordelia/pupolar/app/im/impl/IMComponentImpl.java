/*
 * Empty implementation of IMComponent; its constructor ignores the given context.
 */
package com.tordelia.pupolar.app.im.impl;

import android.content.Context;

import com.tordelia.pupolar.app.im.IMComponent;

/**
 * IM组件
 *
 */

public class IMComponentImpl implements IMComponent{

    public IMComponentImpl(Context context) {
    }

}
