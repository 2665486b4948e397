/*
 * Shows up to four recently played games as square icons and launches a downloaded game when its
 * icon is tapped. createView sizes the four slots from the screen width and routes icon taps to
 * onClick, and bindView keeps the bean's list and loads an icon for each of its first four
 * entries. onClick first requires a logged-in account, otherwise asking GameMainActivity to show
 * its login dialog. For a logged-in user it maps the tapped icon to the list entry at the same
 * index. When DownloadDetector has a local file for that game, it starts an ACTION_VIEW intent
 * with the file path added to the game URI.
 */
package com.tordelia.pupolar.app.game.gamelist.card;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.tordelia.pupolar.R;
import com.tordelia.pupolar.app.base.AppContext;
import com.tordelia.pupolar.app.game.GameMainActivity;
import com.tordelia.pupolar.app.game.download.DownloadDetector;
import com.tordelia.pupolar.app.game.gamelist.bean.RecentBean;
import com.tordelia.pupolar.app.login.AccountManager;
import com.tordelia.pupolar.app.model.bean.GameInfo2;
import com.tordelia.pupolar.app.util.AppInfoUtil;
import com.tordelia.pupolar.app.util.EventReporter;
import com.tordelia.pupolar.app.util.Logger2;
import com.tordelia.pupolar.app.util.ScreenUtil;

import java.util.List;

public class RecentGamesCard implements View.OnClickListener, CardBinder<RecentBean> {

    private Context context;

    private View rootView;

    // recent-1,recent-2,recent-3,recent-4
    private ImageView gameIcon1;
    private ImageView gameIcon2;
    private ImageView gameIcon3;
    private ImageView gameIcon4;

    private FrameLayout area1;
    private FrameLayout area2;
    private FrameLayout area3;
    private FrameLayout area4;

    /**
     * List from the last bindView; onClick indexes into it, so it must match the order in which
     * icons were loaded.
     */
    private List<GameInfo2> recentList;

    public RecentGamesCard(Context context) {
        this.context = context;
    }

    @Override
    public View createView(ViewGroup parent, LayoutInflater inflater) {
        rootView = inflater.inflate(R.layout.home_card_recent, null);

        // Each slot is a quarter of the screen width minus 12dp. For example, a 1080px width at
        // density 3 gives 270 - 36 = 234px square.
        int iconSize = (AppContext.screenWidth / 4) - ScreenUtil.dpToPx(context, 12);

        gameIcon1 = (ImageView) rootView.findViewById(R.id.game_icon1);
        gameIcon2 = (ImageView) rootView.findViewById(R.id.game_icon2);
        gameIcon3 = (ImageView) rootView.findViewById(R.id.game_icon3);
        gameIcon4 = (ImageView) rootView.findViewById(R.id.game_icon4);

        area1 = (FrameLayout) rootView.findViewById(R.id.ffl_area_1);
        area2 = (FrameLayout) rootView.findViewById(R.id.ffl_area_2);
        area3 = (FrameLayout) rootView.findViewById(R.id.ffl_area_3);
        area4 = (FrameLayout) rootView.findViewById(R.id.ffl_area_4);

        // area1 gets no left margin; areas 2 to 4 are offset by 8dp.
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(iconSize, iconSize);
        area1.setLayoutParams(iconParams);


        iconParams = new LinearLayout.LayoutParams(iconSize, iconSize);
        iconParams.leftMargin = ScreenUtil.dpToPx(context, 8);
        area2.setLayoutParams(iconParams);

        // area3 shares area2's params object, so it gets the same size and margin.
        area3.setLayoutParams(iconParams);


        iconParams = new LinearLayout.LayoutParams(iconSize, iconSize);
        iconParams.leftMargin = ScreenUtil.dpToPx(context, 8);
        area4.setLayoutParams(iconParams);

        // Listeners are set on the icons, not the areas, so onClick matches on the icon ids.
        gameIcon1.setOnClickListener(this);
        gameIcon2.setOnClickListener(this);
        gameIcon3.setOnClickListener(this);
        gameIcon4.setOnClickListener(this);


        return rootView;
    }

    @Override
    public void bindView(RecentBean recentRowItem, int position) {

        // Stored before the check, so a null list makes onClick return early and an empty one
        // leaves every icon tap with no entry.
        this.recentList = recentRowItem.mRecentList;

        if (recentList == null || recentList.size() <= 0) {
            Logger2.error("RecentCard", "there recent play games data is error!");
            return;
        }

        // Only indices 0 to 3 have a slot and later entries are ignored; a list of two loads icons
        // 1 and 2 only.
        for (int i = 0; i < recentList.size(); i++) {
            if (i == 0) {
                loadIcon(gameIcon1, recentList.get(i).getIconUrl());
            }

            if (i == 1) {
                loadIcon(gameIcon2, recentList.get(i).getIconUrl());
            }

            if (i == 2) {
                loadIcon(gameIcon3, recentList.get(i).getIconUrl());
            }

            if (i == 3) {
                loadIcon(gameIcon4, recentList.get(i).getIconUrl());
            }
        }
    }


    private void loadIcon(ImageView imageView, String url) {
        // The application context keeps the Glide request from being tied to the Activity; all
        // disk caching is enabled, and games_default shows until the image loads.
        Glide.with(context.getApplicationContext())
                .load(url)
                .asBitmap()
                .fitCenter()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.games_default)
                .into(imageView);
    }


    @Override
    public void onClick(View view) {
        // A logged-out tap never launches a game; it shows the login dialog only when the host is
        // GameMainActivity, then reports the click.
        if (!AccountManager.getInstance().isLoggedIn()) {
            // Casting requires the card to have been built with an Activity context.
            Activity activity = (Activity) context;
            if (activity instanceof GameMainActivity) {
                ((GameMainActivity) activity).showLoginDialog();
            }

            EventReporter.reportHomeCardClick(String.valueOf(14), "1");
            return;
        }

        // no recent data has been bound yet
        if (recentList == null) {
            return;
        }

        GameInfo2 gameInfo = null;
        switch (view.getId()) {
            case R.id.game_icon1:
                // Each index is bounds-checked, so tapping a slot past the end of the list leaves
                // gameInfo null and does nothing.
                if (recentList.size() > 0) {
                    gameInfo = recentList.get(0);
                }
                break;
            case R.id.game_icon2:
                if (recentList.size() > 1) {
                    gameInfo = recentList.get(1);
                }
                break;
            case R.id.game_icon3:
                if (recentList.size() > 2) {
                    gameInfo = recentList.get(2);
                }
                break;
            case R.id.game_icon4:
                if (recentList.size() > 3) {
                    gameInfo = recentList.get(3);
                }
                break;
            default:
                break;
        }

        if (gameInfo != null) {
            String playUrl = AppInfoUtil.buildGameUri(gameInfo).toString();
            String filePath = DownloadDetector.getInstance(context).getDownloadedPath(gameInfo.getSourceId());

            // A game with no downloaded path is not launched from this card.
            if (!TextUtils.isEmpty(filePath)) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                Uri uri = Uri.parse(playUrl);
                // Uri.Builder encodes the value, so a path such as /x/game.zip is added as
                // fileUrl=%2Fx%2Fgame.zip.
                uri = uri.buildUpon().appendQueryParameter("fileUrl", filePath).build();
                intent.setData(uri);
                context.startActivity(intent);
                EventReporter.reportHomeCardClick(String.valueOf(14), "4");
            }
        }
    }
}
