/*
 * Backs a RecyclerView of share-platform rows, where each row shows a ShareItem's icon and name
 * and a tap sends a share through ShareUtil. Call setShareItems before the user taps, because it
 * fills the title, link and target package list that the click handler reads; until then these are
 * empty strings and an empty list. A row with no package name shares to every collected package.
 * The WeChat package gets its own share call plus a welfare counter and task update, and any other
 * package gets a direct share. After every tap, ShareHelper reports the chosen package.
 */
package com.tordelia.pupolar.app.share.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tordelia.pupolar.R;
import com.tordelia.pupolar.app.model.dao.TaskDao;
import com.tordelia.pupolar.app.share.search.ShareItem;
import com.tordelia.pupolar.app.share.helper.ShareHelper;
import com.tordelia.pupolar.app.util.AppInfoUtil;
import com.tordelia.pupolar.app.util.ShareUtil;
import com.tordelia.pupolar.app.welfare.TaskBasicPresenter;
import com.tordelia.pupolar.app.welfare.WelfareConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 邀请好友界面的列表
 */
public class AddFriendShareAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<ShareItem> shareItems;
    private TaskBasicPresenter presenter;

    private LayoutInflater inflater;
    private String title;
    private String link;
    /**
     * Packages of all current items, built by ShareHelper from the list; they are the targets when
     * a row has no package of its own.
     */
    private ArrayList<String> packageNames;


    /**
     * Created here and used only by the WeChat branch to raise the add-friend count.
     */
    private WelfareConfig welfareConfig;

    public AddFriendShareAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        shareItems = new ArrayList<>();

        packageNames = new ArrayList<>();
        title = "";
        link = "";
        welfareConfig = new WelfareConfig();
    }

    /**
     * Keeps the caller's list by reference instead of copying it, and recomputes the title, link
     * and package list in the same call so they always match the items shown.
     */
    public void setShareItems(List<ShareItem> shareItems) {
        this.shareItems = shareItems;
        title = context.getString(R.string.share);
        link = ShareUtil.getShareLink(context);

        packageNames = ShareHelper.getTargetPackageNames(shareItems);
        notifyDataSetChanged();
    }

    public void setWelfareHelper(TaskBasicPresenter presenter) {
        this.presenter = presenter;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        if (viewType == 1) {
            return new TipsViewHolder(inflater.inflate(R.layout.share_add_andshare_tips_item, viewGroup, false));
        } else {
            return new NormalItemViewHolder(inflater.inflate(R.layout.share_friends_icon_item, viewGroup, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof NormalItemViewHolder) {
            // Final so the listener keeps the item bound at this moment; a later rebind installs a
            // new listener for the new item.
            final ShareItem item = shareItems.get(position);
            NormalItemViewHolder normalItem = (NormalItemViewHolder) viewHolder;
            normalItem.icon.setImageResource(item.getIcon());
            normalItem.name.setText(item.getName());
            normalItem.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String pkg = item.getPackageName();
                    // An empty or null package name marks the share-everything row, which makes
                    // one share to all collected packages.
                    if (TextUtils.isEmpty(pkg)) {
                        ShareUtil.shareToPackages(context, title, link, packageNames);
                    } else {
                        if ("com.tencent.mm".equals(pkg)) {
                            // 分享到微信
                            welfareConfig.incrementAddFriendNumber(context);
                            // Gets a freshly computed link instead of the cached one, and passes
                            // no title.
                            ShareUtil.shareToWeChat(context, ShareUtil.getShareLink(context));
                            // The task status changes only when the package is installed on the
                            // device, while the counter above is raised either way.
                            if (AppInfoUtil.isPackageInstalled(context, pkg)) {
                                TaskDao.updateTaskStatus(context, String.valueOf(30), 1);
                            }
                        } else {
                            ShareUtil.shareToPackage(context, title, link, pkg);
                        }
                    }
                    // Runs after all three branches, so pkg may be empty here.
                    ShareHelper.reportInviteType(pkg);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // One row per item, with no extra header row added to the count.
        return shareItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        return 2;
    }

    public class NormalItemViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout container;
        private ImageView icon;
        private TextView name;

        public NormalItemViewHolder(@NonNull View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.llt_container);
            icon = itemView.findViewById(R.id.img_icon);
            name = itemView.findViewById(R.id.txt_share_platform_name);
        }
    }


    public class TipsViewHolder extends RecyclerView.ViewHolder {
        private TextView tipsText;

        public TipsViewHolder(@NonNull View itemView) {
            super(itemView);
            tipsText = itemView.findViewById(R.id.txt_might_know_tips);
        }

    }
}
