/*
 * Feeds a RecyclerView of found-friend entries where each FoundFriendResponse carries its own view
 * type, so title rows, top-god cards, nearby cards and the footer all come from one list.
 * getItemViewType reads that type, onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder picks a bind path from the holder's class. The card holders are inner classes
 * and size themselves from the adapter's cardHeight, which the constructor computes once from the
 * screen width. A card tap opens the profile screen only for a logged-in account; otherwise it
 * asks FoundFriendActivity to call initPresenter.
 */
package com.tordelia.pupolar.app.near;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.tordelia.pupolar.R;
import com.tordelia.pupolar.app.login.AccountManager;
import com.tordelia.pupolar.app.me.PersonProfileActivity;
import com.tordelia.pupolar.app.model.network.entity.FoundFriendResponse;
import com.tordelia.pupolar.app.util.DistanceUtils;
import com.tordelia.pupolar.app.util.EventReporter;
import com.tordelia.pupolar.app.util.ScreenUtil;
import com.tordelia.pupolar.app.view.ZoomSelectorFrameLayout;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class FoundFriendAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Held by reference exactly as passed to setItems. A null entry is allowed and shows as an
     * empty row. The list itself must not be null, because getItemCount and every bind path call
     * into it.
     */
    private List<FoundFriendResponse> items;
    /**
     * Supplied by the owner and attached only to the title row's change text; card taps use their
     * own listeners.
     */
    private View.OnClickListener clickListener;
    /**
     * Pixel height shared by both card layouts. It is set in the constructor, before RecyclerView
     * can create any holder that reads it.
     */
    private int cardHeight;

    public FoundFriendAdapter(Context context, View.OnClickListener clickListener){
        this.context = context;
        this.clickListener = clickListener;
        this.inflater = LayoutInflater.from(this.context);
        items = new ArrayList<>();
        calculateCardHeight();
    }

    /**
     * Half of the screen width left after the total card margins, plus one card margin. For
     * example, a 1080 px screen with 60 px total margin and a 20 px card margin gives (1080 - 60)
     * * 0.5 + 20 = 530, truncated to int.
     */
    private void calculateCardHeight(){
        cardHeight = (int)(( ScreenUtil.getScreenWidth(context.getResources().getDisplayMetrics())
                - context.getResources().getDimensionPixelSize(R.dimen.found_card_total_margin))
                * 0.5f + context.getResources().getDimensionPixelSize(R.dimen.game_card_margin));
    }

    /**
     * Swaps in the new list and redraws every row; no item-range notifications are sent, so row
     * animations do not run.
     */
    public void setItems(List<FoundFriendResponse> items){
        this.items = items;
        this.notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is whatever getItemViewType returned: 0 top-god label, 1 nearby title, 2 nearby
        // card, 3 top-god card, 4 footer. Any other value, including the 5 used for null entries,
        // gets a bare View.
        if(viewType == 0){
            return new TitleViewHolder(this.inflater.inflate(R.layout.itme_top_god_label, parent, false));
        }else if(viewType == 1){
            return new NearTitleViewHolder(this.inflater.inflate(R.layout.itme_found_friend_title, parent, false));
        }else if(viewType == 2) {
            return new NearCardViewHolder(this.inflater.inflate(R.layout.item_found_friend, parent, false));
        }else if(viewType == 4){
            return new FooterViewHolder(inflater.inflate(R.layout.home_footer, parent, false));
        }else if(viewType == 3){
            return new TopGodCardViewHolder(this.inflater.inflate(R.layout.item_top_god, parent, false));
        }else{
            return new DefaultViewHolder(new View(context));
        }
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Null entries bind nothing, matching the empty DefaultViewHolder they were given.
        // NearTitleViewHolder and DefaultViewHolder match no branch, so those rows show only what
        // their view already holds.
        FoundFriendResponse response = items.get(position);
        if(response != null){
            if(holder instanceof TitleViewHolder){
                ((TitleViewHolder) holder).changeText.setOnClickListener(clickListener);
            }else if(holder instanceof TopGodCardViewHolder){
                bindTopGodCard(holder, position);
            }else if(holder instanceof NearCardViewHolder){
                bindNearCard(holder, position);
            }else if(holder instanceof FooterViewHolder){
                FooterViewHolder footerViewHolder = (FooterViewHolder)holder;
                footerViewHolder.tipsText.setText(context.getString(R.string.footer_tips));
            }

        }
    }

    private void bindTopGodCard(RecyclerView.ViewHolder holder, int position) {
        TopGodCardViewHolder topGodCardViewHolder = (TopGodCardViewHolder)holder;

        final FoundFriendResponse friend = items.get(position);

        // Loading through the application context ties the request to the app rather than to this
        // screen. The default profile drawable shows while the image loads and stays if the load
        // fails.
        Glide.with(this.context.getApplicationContext())
                .load(friend.getHeaderImg())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(context.getDrawable(R.drawable.porfile_default))
                .error(context.getDrawable(R.drawable.porfile_default))
                .into(topGodCardViewHolder.headerImage);

        // 用户名
        if(!TextUtils.isEmpty(friend.getNickName())){
            topGodCardViewHolder.nameText.setText(friend.getNickName());
        }else{
            // Cleared rather than skipped so a recycled holder does not keep showing the previous
            // user's name.
            topGodCardViewHolder.nameText.setText("");
        }

        // top达人标签
        Drawable masterDrawable = null;
        // godType 2 picks the super-master tag and 1 the master tag. Any other value leaves
        // masterDrawable null, which clears a background that a recycled holder may still carry.
        if (2 == friend.getGodType()) {
            masterDrawable = context.getDrawable(R.drawable.super_master_tag);
        } else if (1 == friend.getGodType()) {
            masterDrawable = context.getDrawable(R.drawable.master_tag);
        }
        topGodCardViewHolder.godTypeText.setBackground(masterDrawable);

        //性别
        Drawable draw = context.getResources().getDrawable(
                friend.getSex() == 2 ?
                        R.drawable.ic_pk_gender_male :
                        R.drawable.ic_pk_gender_female
        );
        topGodCardViewHolder.ageImage.setImageDrawable(draw);
        // The drawable is set for every value: sex 2 gets the male icon and any other value the
        // female one, then sex 0 hides it. Visibility is set in both branches because holders are
        // reused.
        if (friend.getSex() == 0) {
            topGodCardViewHolder.ageImage.setVisibility(View.GONE);
        } else {
            topGodCardViewHolder.ageImage.setVisibility(View.VISIBLE);
        }

        // 总场次:
        topGodCardViewHolder.totalCountText.setText("" + friend.getTotalCnt());
        // 胜率:
        DecimalFormat df = new DecimalFormat("#.##");
        // winPersent is a fraction. 0.5678 becomes 56.78 and shows as "56.78%", while 0.5 shows as
        // "50%" because the pattern drops trailing zeros.
        String ratePercent = df.format(friend.getWinPersent() * 100.0);
        topGodCardViewHolder.winRateText.setText(ratePercent + "%");

        // Each bind attaches a fresh listener so that the listener captures this row's friend.
        topGodCardViewHolder.contentFrame.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // 判断是否登陆
                if (!AccountManager.getInstance().isLoggedIn()) {
                    // Needs the adapter to have been built with an Activity context. When logged
                    // out, the tap only asks FoundFriendActivity to re-create its presenter and
                    // returns without opening a profile.
                    Activity activity = (Activity) context;
                    if (activity instanceof FoundFriendActivity) {
                        ((FoundFriendActivity) activity).initPresenter();
                    }
                    return;
                }

                PersonProfileActivity.launch(context, String.valueOf(friend.getAccountId()));
                // Only the top-god card reports this profile-view event; the nearby card's tap
                // does not.
                EventReporter.reportEvent("found_friend_see_user_page");
            }
        });

    }

    /**
     * Follows bindTopGodCard for the avatar, name and gender icon, but shows the formatted
     * distance instead of the god tag and match stats.
     */
    private void bindNearCard(RecyclerView.ViewHolder holder, int position) {
        NearCardViewHolder nearCardViewHolder = (NearCardViewHolder)holder;

        final FoundFriendResponse friend = items.get(position);

        Glide.with(this.context.getApplicationContext())
                 .load(friend.getHeaderImg())
                 .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(context.getDrawable(R.drawable.porfile_default))
                .error(context.getDrawable(R.drawable.porfile_default))
                 .into(nearCardViewHolder.headerImage);

        // 用户名
        if(!TextUtils.isEmpty(friend.getNickName())){
            nearCardViewHolder.nameText.setText(friend.getNickName());
        }else{
            nearCardViewHolder.nameText.setText("");
        }

        //性别
        Drawable draw = context.getResources().getDrawable(
                friend.getSex() == 2 ?
                        R.drawable.ic_pk_gender_male :
                        R.drawable.ic_pk_gender_female
        );
        nearCardViewHolder.ageImage.setImageDrawable(draw);
        if (friend.getSex() == 0) {
            nearCardViewHolder.ageImage.setVisibility(View.GONE);
        } else {
            nearCardViewHolder.ageImage.setVisibility(View.VISIBLE);
        }

        // 距离
        nearCardViewHolder.locationText.setText(DistanceUtils.formatDistance(friend.getDistance()));

        nearCardViewHolder.contentFrame.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // 判断是否登陆
                if (!AccountManager.getInstance().isLoggedIn()) {
                    Activity activity = (Activity) context;
                    if (activity instanceof FoundFriendActivity) {
                        ((FoundFriendActivity) activity).initPresenter();
                    }
                    return;
                }

                PersonProfileActivity.launch(context, String.valueOf(friend.getAccountId()));
            }
        });

    }


    @Override
    public int getItemViewType(int position) {
        // The row type comes straight from the data. A null entry maps to 5, which
        // onCreateViewHolder turns into an empty view.
        FoundFriendResponse response = items.get(position);
        if(response == null){
            return 5;
        }
        return response.getType();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class TitleViewHolder extends RecyclerView.ViewHolder {
        private TextView titleText;
        private TextView changeText;

        public TitleViewHolder(@NonNull View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.txt_title);
            changeText = itemView.findViewById(R.id.txt_change);
        }
    }

    public class NearTitleViewHolder extends RecyclerView.ViewHolder {

        public NearTitleViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    public class TopGodCardViewHolder extends RecyclerView.ViewHolder {

        private ImageView headerImage;
        private TextView godTypeText;
        private TextView voiceText;
        private TextView nameText;
        private TextView totalCountText;
        private TextView winRateText;
        private ImageView ageImage;
        private ZoomSelectorFrameLayout contentFrame;

        public TopGodCardViewHolder(@NonNull View itemView) {
            super(itemView);
            contentFrame = itemView.findViewById(R.id.frame_content);
            headerImage =  itemView.findViewById(R.id.frame_header);
            headerImage = itemView.findViewById(R.id.frame_header);
            // Both the header image and the outer frame take cardHeight, so the card's size
            // follows the screen width rather than the layout file.
            headerImage.getLayoutParams().height = cardHeight;
            FrameLayout heightLayout = itemView.findViewById(R.id.frame_parent);
            heightLayout.getLayoutParams().height = cardHeight;
            godTypeText = itemView.findViewById(R.id.txt_god_type);
            voiceText = itemView.findViewById(R.id.txt_voice);
            nameText = itemView.findViewById(R.id.txt_name);
            totalCountText = itemView.findViewById(R.id.txt_total_count);
            winRateText = itemView.findViewById(R.id.txt_win_rate);
            ageImage = itemView.findViewById(R.id.txt_age_six);
        }

    }

    public class NearCardViewHolder extends RecyclerView.ViewHolder {
        private ImageView headerImage;
        private TextView voiceText;
        private TextView nameText;
        private TextView locationText;
        private ImageView ageImage;
        private ZoomSelectorFrameLayout contentFrame;

        public NearCardViewHolder(@NonNull View itemView) {
            super(itemView);
            contentFrame = itemView.findViewById(R.id.frame_content);
            // In nearby cards only the content frame is resized to cardHeight.
            contentFrame.getLayoutParams().height = cardHeight;
            headerImage = itemView.findViewById(R.id.frame_header);
            voiceText = itemView.findViewById(R.id.txt_voice);
            nameText = itemView.findViewById(R.id.txt_name);
            locationText = itemView.findViewById(R.id.txt_location);
            ageImage = itemView.findViewById(R.id.txt_age_six);
        }
    }

    public class FooterViewHolder extends RecyclerView.ViewHolder {

        private TextView tipsText;

        public FooterViewHolder(@NonNull View itemView) {
            super(itemView);
            tipsText = itemView.findViewById(R.id.txt_tips);
        }
    }


    /**
     * Wraps a plain View for unknown types and null entries, so those rows have no content.
     */
    public class DefaultViewHolder extends RecyclerView.ViewHolder {


        public DefaultViewHolder(@NonNull View itemView) {
            super(itemView);

        }
    }

}
