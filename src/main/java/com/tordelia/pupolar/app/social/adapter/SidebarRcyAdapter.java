/*
 * Shows side-bar message entries as a row of shortcut labels and reports taps by position to an
 * OnCardActionListener. Each item is wrapped in SideBarMsgWrapper to get its shortcut word. The
 * last item gets its own layout params, while other rows get back the params their holder started
 * with.
 */
package com.tordelia.pupolar.app.social.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tordelia.pupolar.R;
import com.tordelia.pupolar.app.base.AppContext;
import com.tordelia.pupolar.app.social.msg.MsgBean;
import com.tordelia.pupolar.app.social.msg.MsgSideBarBean;
import com.tordelia.pupolar.app.social.msg.SideBarMsgWrapper;
import com.tordelia.pupolar.app.util.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public class SidebarRcyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<MsgBean> items;

    private LayoutInflater inflater;

    private OnCardActionListener listener;

    public SidebarRcyAdapter(Context context) {
        this.context = context;
        // Inflates through the application context's inflater service.
        inflater = (LayoutInflater) context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        items = new ArrayList<>();
    }

    /**
     * Keeps the caller's list reference and redraws everything.
     */
    public void setItems(List<MsgBean> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.item_side_bar_layout, parent, false);
        return new SidebarViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof SidebarViewHolder) {
            SidebarViewHolder sidebarViewHolder = (SidebarViewHolder) holder;
            // Every item must be a MsgSideBarBean; any other MsgBean subtype throws
            // ClassCastException here.
            MsgSideBarBean item = (MsgSideBarBean) items.get(position);
            SideBarMsgWrapper bar = new SideBarMsgWrapper(item);
            sidebarViewHolder.titleView.setText(bar.getShortCutWord());

            // The last item gets a wrap-width, 40 dp high LinearLayout param with an 8 dp left and
            // 16 dp right margin, converted to pixels for the screen density.
            if (position == items.size() - 1) {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ScreenUtil.dpToPx(AppContext.application, 40.0F));
                layoutParams.rightMargin = ScreenUtil.dpToPx(AppContext.application, 16.0F);
                layoutParams.leftMargin = ScreenUtil.dpToPx(AppContext.application, 8.0F);
                sidebarViewHolder.rootView.setLayoutParams(layoutParams);
            } else if (sidebarViewHolder.rootView.getLayoutParams() != sidebarViewHolder.defaultParams) {
                sidebarViewHolder.rootView.setLayoutParams(sidebarViewHolder.defaultParams);
            }

            sidebarViewHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // Reports the bind-time position, not the item itself.
                        listener.onItemClick(position);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setListener(OnCardActionListener listener) {
        this.listener = listener;
    }

    private static class SidebarViewHolder extends  RecyclerView.ViewHolder {

        private View rootView;
        private TextView titleView;
        /**
         * Captured once at creation so that rows other than the last can be restored after
         * recycling.
         */
        private ViewGroup.LayoutParams defaultParams;

        public SidebarViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.txt_side_bar);
            rootView = itemView.findViewById(R.id.root_view);
            defaultParams = rootView.getLayoutParams();
        }
    }
}
