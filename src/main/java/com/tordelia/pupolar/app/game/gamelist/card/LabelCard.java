/*
 * Binds a section-label card whose height depends on the data. With a label resource or a usable
 * label text, the card wraps its content with fixed padding; otherwise it is collapsed to zero
 * height. createView must run first, because bindView writes into the views it stores.
 */
package com.tordelia.pupolar.app.game.gamelist.card;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.tordelia.pupolar.R;
import com.tordelia.pupolar.app.game.gamelist.bean.LabelBean;

public class LabelCard implements CardBinder<LabelBean> {
    private Context context;
    LinearLayout rootLayout;
    private View pointView;
    private TextView labelNameView;
    private TextView labelTagView;

    public LabelCard(Context context) {
        this.context = context;

    }

    @Override
    public void bindView(LabelBean data, int position) {


        // A string resource id wins over mLabelText. labelTagView is cleared on this path, so it
        // shows no subtitle.
        if (data.mLabelRes > 0) {
            labelNameView.setText(data.mLabelRes);
            labelTagView.setText("");


        } else if (!com.g.a.b.b.a.d.a_2.a(data.mLabelText)) {
            labelNameView.setText(data.mLabelText);
            // An exact text match picks game_change_sub_title as the subtitle; any other text gets
            // game_pk_sub_title.
            if ("\u6311\u6218\u8d5b".equals(data.mLabelText)) {

                labelTagView.setText(context.getResources().getString(R.string.game_change_sub_title));
            } else {
                labelTagView.setText(context.getResources().getString(R.string.game_pk_sub_title));
            }

        } else {
            // no label text: collapse the card
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, 0);
            // Returns before padding is set, so a collapsed card keeps whatever padding an earlier
            // bind gave the reused view.
            rootLayout.setLayoutParams(params);
            return;
        }
        // Params are reset on every visible bind because an earlier bind may have collapsed the
        // reused view to zero height.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        rootLayout.setLayoutParams(params);
        // Sets 12 dp left, 4 dp top and 8 dp bottom padding, each converted to pixels for the
        // screen density.
        rootLayout.setPadding(com.tordelia.pupolar.app.view.DimensionUtils.dp2px(context, 12.0F), com.tordelia.pupolar.app.view.DimensionUtils.dp2px(context, 4.0F), 0, com.tordelia.pupolar.app.view.DimensionUtils.dp2px(context, 8.0F));

    }

    @Override
    public View createView(@NonNull ViewGroup parent, LayoutInflater inflater) {
        // Inflated with no parent, and bindView supplies the LinearLayout params itself.
        rootLayout = (LinearLayout) inflater.inflate(R.layout.home_card_label, null);
        pointView = rootLayout.findViewById(R.id.point);
        labelNameView = (TextView) rootLayout.findViewById(R.id.lable_name);
        labelTagView = (TextView) rootLayout.findViewById(R.id.lable_name_tag);
        return rootLayout;
    }
}
