/*
 * Binds a card with one text view that shows the bound LetterBean's letter. createView must run
 * before bindView, which writes into the stored view.
 */
package com.tordelia.pupolar.app.game.gamelist.card;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.tordelia.pupolar.R;
import com.tordelia.pupolar.app.game.gamelist.bean.LetterBean;

public class LetterCard implements CardBinder<LetterBean> {

    private Context context;
    private TextView txtLetter;

    public LetterCard(Context context) {
        this.context = context;
    }

    @Override
    public View createView(@NonNull ViewGroup parent, LayoutInflater inflater) {
        // Inflated against parent without attaching, so the layout's own layout params are kept.
        View convertView = inflater.inflate(R.layout.layout_letter_card, parent, false);
        txtLetter = (TextView) convertView.findViewById(R.id.txt_letter);
        return convertView;
    }

    @Override
    public void bindView(LetterBean data, int position) {
        txtLetter.setText(data.getmLetter());
    }
}
