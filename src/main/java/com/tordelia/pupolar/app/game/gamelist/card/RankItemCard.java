/*
 * Builds and fills one row of a ranking list from a RankItem. createView must run first: it
 * inflates either the platform layout or the regular layout and caches the child views that bind
 * writes into. bind resets the divider and tints the row when the item is the current user. It
 * then shows a medal image for ranks 1 to 3 or the numeric rank otherwise, and sets the score and
 * avatar.
 */
package com.tordelia.pupolar.app.game.gamelist.card;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tordelia.pupolar.R;
import com.tordelia.pupolar.app.rank.RankItem;
import com.tordelia.pupolar.app.util.ImageUtil;
import com.tordelia.pupolar.app.util.ScreenUtil;

/**
 * Not a CardBinder; callers pick the layout through createView's flag and call bind directly.
 */
public class RankItemCard {
    private RelativeLayout rootView;

    private TextView nameText;
    private TextView scoreText;
    private TextView serialText;
    private ImageView avatar;
    private ImageView topBadge;

    private Context context;
    private View divider;

    public RankItemCard(Context context) {
        this.context = context;
    }

    public void bind(RankItem rankItem) {
        // Hidden first, so a null item, or one without a divider, never keeps a divider left by an
        // earlier bind.
        divider.setVisibility(View.GONE);
        if (rankItem == null) {
            return;
        }

        if (rankItem.hasDivider()) {
            divider.setVisibility(View.VISIBLE);
        }

        // A background is set in both branches because the row may be reused for another item.
        if (rankItem.isSelf()) {
            rootView.setBackgroundColor(context.getColor(R.color.rank_self_color));
        } else {
            rootView.setBackgroundColor(context.getColor(R.color.translate_bg));
        }

        if (!TextUtils.isEmpty(rankItem.getNickName())) {
            nameText.setText(rankItem.getNickName());
        } else {
            nameText.setText("");
        }

        serialText.setText(String.valueOf(rankItem.getRank()));
        // For example, rank 2 shows ic_ranking_top2 and hides the number, while rank 4 hides the
        // badge and shows "4" in serialText.
        if (1 == rankItem.getRank()) {
            topBadge.setImageResource(R.drawable.ic_ranking_top1);
            topBadge.setVisibility(View.VISIBLE);
            serialText.setVisibility(View.GONE);
        } else if (2 == rankItem.getRank()) {
            topBadge.setImageResource(R.drawable.ic_ranking_top2);
            topBadge.setVisibility(View.VISIBLE);
            serialText.setVisibility(View.GONE);
        } else if (3 == rankItem.getRank()) {
            topBadge.setImageResource(R.drawable.ic_ranking_top3);
            topBadge.setVisibility(View.VISIBLE);
            serialText.setVisibility(View.GONE);
        } else {
            serialText.setBackground(null);
            // getDimension returns pixels, which are converted to sp because the one-argument
            // setTextSize takes sp.
            serialText.setTextSize(ScreenUtil.pxToSp(context, context.getResources().getDimension(R.dimen.txt_medium_size)));
            serialText.setTextColor(context.getColor(R.color.rank_serial_color));

            serialText.setVisibility(View.VISIBLE);
            topBadge.setVisibility(View.GONE);
        }

        scoreText.setText(rankItem.getScore());

        ImageUtil.loadImage(context, rankItem.getAvatarUrl(), avatar, R.drawable.profile_avatar_female);
    }

    /**
     * isPlatformMode only chooses the layout; both layouts must contain every id looked up below.
     */
    public View createView(LayoutInflater inflater, boolean isPlatformMode) {
        if (isPlatformMode) {
            rootView = (RelativeLayout) inflater.inflate(R.layout.layout_platform_rank_item, null);
        } else {
            rootView = (RelativeLayout) inflater.inflate(R.layout.layout_rank_item, null);
        }
        nameText = (TextView) rootView.findViewById(R.id.txt_name);
        avatar = (ImageView) rootView.findViewById(R.id.img_head);
        serialText = (TextView) rootView.findViewById(R.id.txt_serial);
        scoreText = (TextView) rootView.findViewById(R.id.txt_score);
        divider = rootView.findViewById(R.id.divider);
        topBadge = rootView.findViewById(R.id.img_top3);


        return rootView;
    }
}
