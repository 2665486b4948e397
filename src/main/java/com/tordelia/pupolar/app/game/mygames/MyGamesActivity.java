/*
 * Screen that lists the user's games and lets them delete a selection. onCreate builds the adapter
 * with a callback that shows or hides the bottom delete bar, then asks the presenter for the
 * remote list. The presenter answers through showGames or showEmpty, which post message 100 or 101
 * to the handler, and the handler updates the views. The first empty answer triggers a reload from
 * local storage before the empty page is shown. A delete sends the checked games to the presenter,
 * and on success DeleteCallbackImpl removes them locally and reloads the list.
 */
package com.tordelia.pupolar.app.game.mygames;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.airbnb.lottie.LottieAnimationView;
import com.tordelia.pupolar.R;
import com.tordelia.pupolar.app.base.BaseActivity;
import com.tordelia.pupolar.app.model.bean.MyGameBundle;
import com.tordelia.pupolar.app.model.dao.MyGameDao;
import com.tordelia.pupolar.app.model.network.entity.MyGameResponse;
import com.tordelia.pupolar.app.model.repository.GamesRepositoryContract;
import com.tordelia.pupolar.app.util.StatusBarUtil2;
import com.tordelia.pupolar.app.util.EventReporter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MyGamesActivity extends BaseActivity implements MyGamesContract.MyGamesView, View.OnClickListener
{
    private RecyclerView gameList;

    private LottieAnimationView loadingView;

    private TextView loadingText;

    private RelativeLayout emptyLayout;

    private RelativeLayout bottomLayout;

    private MyGameGridAdapter adapter;

    private MyGamesPresenterImpl presenter;

    /**
     * The application context, used for the adapter, the presenter, toasts and the refresh
     * broadcast.
     */
    private Context appContext;

    /**
     * Set at the end of onCreate, and read by onDestroy to report how long the page was open.
     */
    private long startTime;

    /**
     * Message 100 carries the game list in obj, and message 101 means no data.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);

            if (msg.what == 100) // loaded games
            {
                List<MyGameResponse> arrayList = (List<MyGameResponse>) msg.obj;
                loadingView.cancelAnimation();
                // A 100 message with a null or empty list only stops the animation and leaves the
                // views as they were.
                if (arrayList != null && arrayList.size() > 0)
                {
                    adapter.setGames(arrayList);
                    // Setting the adapter after setGames makes the RecyclerView read the new rows.
                    gameList.setAdapter(adapter);
                    emptyLayout.setVisibility(View.GONE);
                    gameList.setVisibility(View.VISIBLE);
                }
            }
            else if (msg.what == 101) // no data
            {
                loadingView.cancelAnimation();
                emptyLayout.setVisibility(View.VISIBLE);
                gameList.setVisibility(View.GONE);
                loadingText.setText(getString(R.string.no_data_tips));
            }
        }
    };

    protected @Override
    void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        StatusBarUtil2.setStatusBarMode(this, true);

        appContext = getApplicationContext();
        setContentView(R.layout.activity_my_games);

        gameList = findViewById(R.id.recycler_app_list);
        emptyLayout = findViewById(R.id.empty_list_layout);
        loadingView = findViewById(R.id.lottie_animation);
        loadingText = findViewById(R.id.txt_loading);
        bottomLayout = findViewById(R.id.layout_bottom);

        loadingView.setAnimation("loading_motion.json");
        loadingView.playAnimation();

        findViewById(R.id.back_arrow).setOnClickListener(this);
        findViewById(R.id.txt_delete_game).setOnClickListener(this);
        findViewById(R.id.txt_cancel).setOnClickListener(this);

        adapter = new MyGameGridAdapter(appContext, new GamesRepositoryContract.BooleanCallback()
        {
            @Override
            public void onResult(boolean result)
            {
                if (result)
                {
                    bottomLayout.setVisibility(View.VISIBLE);
                }
                else
                {
                    bottomLayout.setVisibility(View.GONE);
                }
            }
        });

        adapter.setLongPressEnabled(true);
        // A staggered grid with one span lays the rows out as a single vertical column.
        gameList.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        gameList.setHasFixedSize(true);
        // With no item animator, the notifyDataSetChanged rebinds during selection happen without
        // animation.
        gameList.setItemAnimator(null);

        presenter = new MyGamesPresenterImpl(appContext, null, this);
        // start2 requests the remote list. The overridden start method is empty.
        presenter.start2();

        startTime = System.currentTimeMillis();
    }

    /**
     * presenter.stop asks the repository for the locally stored games, so this call reloads the
     * list from local storage.
     */
    private void onFragmentAction()
    {
        presenter.stop();
    }

    @Override
    public void showGames(MyGameBundle result)
    {
        // result.games is non-empty here, because the presenter calls showGames only in that case.
        Message msg = handler.obtainMessage();
        msg.what = 100;
        msg.obj = result.games;
        handler.sendMessage(msg);
    }

    @Override
    public void showEmpty()
    {
        // the first empty result triggers one more load before showing the empty page
        if (!loadRequested)
        {
            // loadRequested is never reset, so after one local reload every later empty result
            // goes straight to the empty page.
            loadRequested = true;
            onFragmentAction();
        }
        else
        {
            handler.sendEmptyMessage(101);
        }
    }

    public static void launch(Context context)
    {
        Intent intent = new Intent(context, MyGamesActivity.class);
        context.startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The back key is always consumed. It leaves selection mode if that mode is on, and
        // otherwise closes the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            if (adapter != null)
            {
                if (adapter.isSelectionMode())
                {
                    adapter.clearSelection();
                }
                else
                {
                    finish();
                }
            }
            else
            {
                finish();
            }

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.back_arrow:
                // onBackPressed also sends the refresh broadcast before finish is called.
                onBackPressed();
                finish();
                break;
            case R.id.txt_delete_game:
                if (adapter != null)
                {
                    ArrayList<MyGameResponse> deleteGames = adapter.getSelectedGames();
                    if (deleteGames != null && deleteGames.size() > 0)
                    {
                        DeleteCallbackImpl callBack = new DeleteCallbackImpl(MyGamesActivity.this);
                        // A copy is taken because the selected list belongs to the adapter, and
                        // clearSelection empties it before the delete result may arrive.
                        callBack.games = new ArrayList<>(deleteGames);
                        presenter.deleteGames(callBack, deleteGames);
                    }
                    else
                    {
                        Toast.makeText(appContext, getString(R.string.str_game_need_select), Toast.LENGTH_LONG).show();
                    }
                }
                // Sent on every delete tap, whether or not a delete was requested, and before any
                // delete result comes back.
                sendRefreshBroadcast();
                break;
            case R.id.txt_cancel:
                if (adapter != null && adapter.isSelectionMode())
                {
                    adapter.clearSelection();
                }
                break;
            default:
                break;
        }
    }

    boolean loadRequested = false;

    private class DeleteCallbackImpl implements GamesRepositoryContract.DeleteCallback
    {
        private WeakReference<MyGamesActivity> activityRef;

        private ArrayList<MyGameResponse> games;

        public DeleteCallbackImpl(MyGamesActivity activity)
        {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onDeleted(boolean success)
        {
            if (success)
            {
                Toast.makeText(appContext, getString(R.string.str_game_delete_success), Toast.LENGTH_LONG).show();
                // The local rows are removed using the games sent in the delete request. The
                // list is then reloaded from local storage.
                MyGameDao.deleteGames(appContext, games);
                onFragmentAction();
            }
            else
            {
                Toast.makeText(appContext, getString(R.string.str_game_delete_faild), Toast.LENGTH_LONG).show();
            }

            // The selection is cleared after success or failure alike. This also hides the bottom
            // bar through the adapter's listener.
            if (adapter != null && adapter.isSelectionMode())
            {
                adapter.clearSelection();
            }
        }
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        sendRefreshBroadcast();
    }

    private void sendRefreshBroadcast()
    {
        if (appContext != null)
        {
            Intent broadcastIntent = new Intent("com.refresh.my.game.receiver");
            appContext.sendBroadcast(broadcastIntent);
        }
    }

    @Override
    protected void onDestroy()
    {
        // Integer division truncates to whole seconds, so 2999 ms is reported as 2.
        long timeCount = (System.currentTimeMillis() - startTime) / 1000;
        EventReporter.reportPageView("my_game", timeCount + "");
        super.onDestroy();
    }
}
