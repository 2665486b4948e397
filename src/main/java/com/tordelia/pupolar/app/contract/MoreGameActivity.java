/*
 * Shows a four-column grid of game cards and returns the tapped game to the activity that opened
 * it. start launches it for a result with thread and chat extras, which readIntent stores and
 * onGameClick hands back together with the chosen game. The presenter loads the cards and passes
 * them to showCards, which gives them to the adapter. Resume, pause and destroy events are
 * forwarded to the adapter's cards, and the welfare callbacks have empty bodies.
 */
package com.tordelia.pupolar.app.contract;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tordelia.pupolar.R;
import com.tordelia.pupolar.app.base.AppContext;
import com.tordelia.pupolar.app.base.BaseMVPActivity;
import com.tordelia.pupolar.app.base.BasePresenter2;
import com.tordelia.pupolar.app.base.BaseView2;
import com.tordelia.pupolar.app.game.gamelist.bean.BaseCardBean;
import com.tordelia.pupolar.app.game.gamelist.bean.GameBean;
import com.tordelia.pupolar.app.model.dao.TaskDao;
import com.tordelia.pupolar.app.util.StatusBarUtil2;
import com.tordelia.pupolar.app.util.ScreenUtil;
import com.tordelia.pupolar.app.view.RedLabelTextView;
import com.tordelia.pupolar.app.welfare.TaskBasicPresenter;
import com.tordelia.pupolar.app.welfare.WelfareCallbacks;
import com.tordelia.pupolar.app.welfare.WelfareConfig;
import com.tordelia.pupolar.app.welfare.sign.bean.CoinBean;
import com.tordelia.pupolar.app.welfare.sign.bean.SignBean;
import com.tordelia.pupolar.app.welfare.welfaretask.TaskSection;
import com.tordelia.pupolar.app.welfare.welfaretask.bean.TaskBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own MoreGameView and as the welfare data callback; the single empty onLoadFailed
 * serves both interfaces, so a repository that reports no cards leaves the grid with zero items
 * and shows nothing.
 */
public class MoreGameActivity extends BaseMVPActivity implements View.OnClickListener,
        MoreGameAdapter.OnGameClickListener, MoreGameView, WelfareCallbacks.WelfareDataCallback {

    private RecyclerView gameList;
    private ImageView backButton;
    private TextView backText;
    private RedLabelTextView redLabel;
    private List<BaseCardBean> cards;
    private MoreGameAdapter adapter;
    private MoreGamePresenter presenter;

    private TaskBasicPresenter welfarePresenter;
    private WelfareConfig welfareHelper;

    /**
     * These stay -1 until readIntent copies the launch extras, and they are used only to fill the
     * result intent.
     */
    private long threadId = -1L;
    private int threadType = -1;
    private long chatUser = -1L;

    @Override
    protected BasePresenter2 onFragmentAction() {
        return initPresenter();
    }

    @Override
    protected BaseView2 createView() {
        return initView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil2.setLightStatusBar(this, true);

        setContentView(R.layout.activity_more_game);

        initViews();
        readIntent();

        // The welfare presenter reports back through this activity's WelfareDataCallback methods,
        // all of which ignore their data.
        welfarePresenter = new TaskBasicPresenter(getApplicationContext(), this);
        // presenter is assigned only by setPresenter, so that must have run before this line or
        // the call throws NullPointerException; the load started here ends in showCards.
        presenter.registerListeners();
        welfareHelper = new WelfareConfig();
    }


    private void initViews() {

        backButton = findViewById(R.id.img_back);
        backText = findViewById(R.id.txt_back);
        redLabel =  findViewById(R.id.txt_red_label);
        gameList = findViewById(R.id.list_contact);

        cards = new ArrayList<>();

        adapter = new MoreGameAdapter(this, this);
        // MoreGameItemDecoration reads this span count on every offset pass, so changing the
        // column count here also changes its spacing math.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
        gameList.setLayoutManager(layoutManager);
        gameList.setAdapter(adapter);
        // Uses 13dp gaps and outer insets, a 16dp margin above the first row only, and
        // includeEdges on; this constructor leaves the strip colour at 0.
        gameList.addItemDecoration(new MoreGameItemDecoration(this,
                ScreenUtil.dpToPx(this, 13.0F),
                ScreenUtil.dpToPx(this, 16.0F), true));
        gameList.setItemAnimator(new DefaultItemAnimator());
        backText.setVisibility(View.VISIBLE);
        backText.setText(getString(R.string.more_game_title));
        backButton.setImageDrawable(getDrawable(R.drawable.back_select));
        backButton.setOnClickListener(this);
        redLabel.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reaches every card the adapter has created, not only the visible ones.
        adapter.resumeCards();
    }

    @Override
    protected void onPause() {
        super.onPause();
        adapter.pauseCards();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        adapter.destroyCards();
    }

    private void readIntent() {
        Intent intent = getIntent();
        threadId = intent.getLongExtra("EXTRA_THREAD_ID", -1L);
        // Falls back to 1 rather than -1 when the extra is missing; start always supplies it.
        threadType = intent.getIntExtra("EXTRA_THREAD_TYPE", 1);
        chatUser = intent.getLongExtra("EXTRA_CHAT_USER", -1L);
    }

    @Override
    public void onGameClick(GameBean item) {
        if (item == null) {
            return;
        }

        // Before building the result, bumps the counter kept by WelfareConfig and writes status 1
        // for task id "30" through TaskDao.
        welfareHelper.incrementAddFriendNumber(AppContext.application);
        TaskDao.updateTaskStatus(AppContext.application, String.valueOf(30), 1);

        Intent intent = new Intent();
        // The three launch values go back unchanged, so the caller gets its own values back
        // alongside the game id and the whole serialized GameBean.
        intent.putExtra("EXTRA_THREAD_ID", threadId);
        intent.putExtra("EXTRA_THREAD_TYPE", threadType);
        intent.putExtra("EXTRA_CHAT_USER", chatUser);
        intent.putExtra("EXTRA_RESULT_GAME_ID", item.mSourceId);

        Bundle bundle = new Bundle();
        bundle.putSerializable("EXTRA_RESULT_BEAN", item);

        intent.putExtras(bundle);
        // RESULT_OK plus finish delivers this intent to the caller's onActivityResult under
        // request code 2001 from start.
        setResult(RESULT_OK, intent);
        finish();
    }

    protected MoreGamePresenter initPresenter() {
        // This activity is both the Context and the MoreGameView that receives the loaded cards.
        return new MoreGamePresenterImpl(this, this);
    }

    public void setPresenter(MoreGamePresenter presenter) {
        this.presenter = presenter;
    }

    protected MoreGameView initView() {
        return this;
    }

    @Override
    public void showCards(List<BaseCardBean> cards) {
        // Keeps the list and hands the same reference to the adapter, which redraws the whole
        // grid.
        this.cards = cards;
        adapter.setCards(cards);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_back){
            finish();
        }
    }

    public static void start(Activity activity, long threadId, int threadType, long chatUser) {
        Intent intent = new Intent(activity, MoreGameActivity.class);
        intent.putExtra("EXTRA_THREAD_ID", threadId);
        intent.putExtra("EXTRA_THREAD_TYPE", threadType);
        intent.putExtra("EXTRA_CHAT_USER", chatUser);
        activity.startActivityForResult(intent, 2001);
    }

    /**
     * These welfare callbacks are required by the interface, but their data is not used on this
     * screen.
     */
    @Override
    public void onTaskListLoaded(ArrayList<TaskSection> tasks) {

    }

    @Override
    public void onSignListLoaded(ArrayList<SignBean> signlist, int progress, int todayCombo) {

    }

    @Override
    public void onTaskMapLoaded(Map<Integer, TaskBean> taskMap) {

    }

    @Override
    public void onSignResult(boolean success, CoinBean coin) {

    }

    @Override
    public void onLoadFailed() {

    }
}
