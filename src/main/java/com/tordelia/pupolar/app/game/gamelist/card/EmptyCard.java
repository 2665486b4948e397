/*
 * Placeholder binder: createView returns a blank View with no content and bindView ignores every
 * item, for list entries that should display nothing.
 */
package com.tordelia.pupolar.app.game.gamelist.card;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.tordelia.pupolar.app.game.gamelist.bean.BaseCardBean;

public class EmptyCard implements CardBinder<BaseCardBean>{

    @Override
    public View createView(@NonNull ViewGroup parent, LayoutInflater inflater) {
        return new View(inflater.getContext());
    }

    @Override
    public void bindView(BaseCardBean item, int position) {
    }
}
