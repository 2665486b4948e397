/*
 * Feeds a ListView of share platforms and, as its item click listener too, handles taps itself.
 * Title, content, link, target packages and share type are fixed in the constructor, while
 * setPlatforms supplies the rows. A tap first needs a logged-in account; if there is none, it asks
 * a ShareActivity host to set up its presenter and stops. A logged-in tap shares the content to
 * one package, to WeChat, or to all packages when the row has none, and then reports according to
 * shareType. setListViewHeight sets a ListView's height to the sum of all its rows and dividers.
 */
package com.tordelia.pupolar.app.share.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tordelia.pupolar.R;
import com.tordelia.pupolar.app.login.AccountManager;
import com.tordelia.pupolar.app.share.ShareActivity;
import com.tordelia.pupolar.app.share.helper.ShareHelper;
import com.tordelia.pupolar.app.share.search.ShareItem;
import com.tordelia.pupolar.app.util.ShareUtil;

import java.util.ArrayList;
import java.util.List;

public class SharePlatformAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
    private Context context;
    //        分享主题
    private String title = "";
    //        分享内容
    private String content = "";
    //    分享链接
    private String link = "";

    private List<ShareItem> platforms;
    private ArrayList<String> packageNames;
    /**
     * Value 1 reports the invite type after a share and value 2 reports the share together with
     * the link; other values report nothing.
     */
    private int shareType;

    public SharePlatformAdapter(Context context, String title, String content, String link,
                                ArrayList<String> packageNames, int shareType) {
        this.context = context;
        this.title = title;
        this.content = content;
        this.link = link;
        this.packageNames = packageNames;
        this.platforms = new ArrayList<>();
        this.shareType = shareType;

    }

    public void setPlatforms(List<ShareItem> platforms) {
        this.platforms = platforms;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return platforms.size();
    }

    @Override
    public Object getItem(int position) {
        return platforms.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        if (getItemViewType(position) == 1) {
            PlatformViewHolder holder;
            // Row views are inflated once and reused through convertView, with the holder kept in
            // the view's tag.
            if (convertView == null) {
                view = LayoutInflater.from(context).inflate(R.layout.list_item, null);
                holder = new PlatformViewHolder(view);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (PlatformViewHolder) view.getTag();
            }
            ShareItem item = platforms.get(position);
            holder.icon.setImageResource(item.getIcon());
            holder.name.setText(item.getName());
        } else {
            view = convertView;
        }
        return view;
    }

    class PlatformViewHolder {
        private ImageView icon;
        private TextView name;

        public PlatformViewHolder(View view) {
            icon = (ImageView) view.findViewById(R.id.icon);
            name = (TextView) view.findViewById(R.id.name);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // When logged out, the share is skipped; the presenter is set up only if the host is a
        // ShareActivity. The cast requires context to be an Activity.
        if (!AccountManager.getInstance().isLoggedIn()){
            Activity activity = (Activity)context;
            if (activity instanceof ShareActivity){
                ((ShareActivity)activity).initPresenter();
            }
            return;
        }
        String pkg = platforms.get(position).getPackageName();
        if (TextUtils.isEmpty(pkg)) {
            // Shares the content text, not the link, to every package given to the constructor.
            ShareUtil.shareToPackages(context, title, content, packageNames);
        } else {
            if ("com.tencent.mm".equals(pkg)) {
                // 分享到微信
                ShareUtil.shareToWeChat(context, ShareUtil.getShareLink(context));
            } else {
                ShareUtil.shareToPackage(context, title, content, pkg);
            }
        }

        // Runs after the share, and pkg may be empty for the all-packages row.
        if (shareType == 1) {
            ShareHelper.reportInviteType(pkg);
        } else if (shareType == 2) {
            ShareHelper.shareToApp(pkg, link);
        }
    }

    /**
     * 根据各子项高度设置ListView高度
     */
    public void setListViewHeight(ListView listView) {
        if (listView == null) {
            return;
        } // 获取listview的适配器
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int count = listAdapter.getCount();// 获取listview的item个数
        int height = 0;// 设置控件的高度
        for (int i = 0; i < count; i++) {
            // Each row is built fresh, without a convertView, so every row is measured and not
            // just the visible ones.
            View listItem = listAdapter.getView(i, null, listView);
            // measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural height.
            listItem.measure(0, 0); // 测量每个listItem的高度
            height += listItem.getMeasuredHeight(); // 获取到每个listItem的高度相加即为控件的高度
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Adds one divider between each pair of rows; 3 rows of 100 px with a 2 px divider give
        // 300 + 2 × 2 = 304. With no rows, max(count - 1, 0) keeps the divider term at 0.
        params.height = height + (listView.getDividerHeight() * Math.max(count - 1, 0)); // listView.getDividerHeight()获取子项间分隔符占用的高度
        listView.setLayoutParams(params);
    }
}
