/*
 * Searches for a friend by typed account id and pages through the results. Each keystroke toggles
 * a delete button and an inflated-on-demand hint row that repeats the query with a two-colour
 * highlight. Pressing the keyboard's search action or tapping the hint calls submitSearch, which
 * refuses the user's own id, opens a loading dialog and passes the trimmed text to the presenter.
 * The presenter answers through showSearchResults, showNoMoreResults and clearResults. The last
 * two set mCanLoadMore, which decides whether reaching the list bottom reissues the search.
 */
package com.tordelia.pupolar.app.share;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.CharacterStyle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tordelia.pupolar.R;
import com.tordelia.pupolar.app.base.AppContext;
import com.tordelia.pupolar.app.base.BasePresenter2;
import com.tordelia.pupolar.app.base.BaseMVPActivity;
import com.tordelia.pupolar.app.base.BaseView2;
import com.tordelia.pupolar.app.model.dao.ProfileUtil;
import com.tordelia.pupolar.app.near.LoadMoreOnScrollListener;
import com.tordelia.pupolar.app.share.adapter.SearchResultRcyAdapter;
import com.tordelia.pupolar.app.share.search.SearchResult;
import com.tordelia.pupolar.app.util.ActivityUtil;
import com.tordelia.pupolar.app.util.AppExecutors2;
import com.tordelia.pupolar.app.util.ConnectivityMonitor;
import com.tordelia.pupolar.app.util.InputMethodUtil;
import com.tordelia.pupolar.app.util.StatusBarUtil2;
import com.tordelia.pupolar.app.util.ToastUtil;
import com.tordelia.pupolar.app.view.ProgressAlertDialog;

import java.util.List;

public class SearchFriendActivity extends BaseMVPActivity implements View.OnClickListener, SearchFriendContract.View2 {
    private SearchFriendContract.Presenter mPresenter;
    private Context mContext;
    private LinearLayout mSearchGoSearchBtn;
    private EditText mSearchInputEdt;
    private ImageView mCloseBtn;
    private RecyclerView mResultRecycleView;
    private View mSearchTextBtn;
    private TextView mSearchDesc;
    private SearchResultRcyAdapter mResultRecycleViewAdapter;
    private View mNoSearchDataView;
    private View mCustomDeleteButton;
    private ProgressAlertDialog mLoadingDialog;
    /**
     * Starts true, becomes false in showNoMoreResults and true again in clearResults. It is
     * checked only when the list scrolls to the bottom.
     */
    private boolean mCanLoadMore = true;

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
        mContext = this;
        StatusBarUtil2.setStatusBarMode(this, true);
        getWindow().setBackgroundDrawable(null);
        setContentView(R.layout.activity_search_friend);
        mSearchGoSearchBtn = findViewById(R.id.btn_go_search);
        mSearchInputEdt = findViewById(R.id.edt_input);
        mCloseBtn = findViewById(R.id.img_close_btn);
        mCustomDeleteButton = findViewById(R.id.btn_text_delete);
        mResultRecycleView = findViewById(R.id.recycle_view);
        // Registered before any text is entered, so the delete button and hint react from the
        // first keystroke.
        mSearchInputEdt.addTextChangedListener(mTextWatcher);
        mSearchInputEdt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent) {
                // Only the keyboard's search action submits. Returning false leaves the event
                // unconsumed, so the editor's default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    submitSearch();
                }
                return false;
            }
        });
        mResultRecycleViewAdapter = new SearchResultRcyAdapter(mContext);
        mResultRecycleView.setAdapter(mResultRecycleViewAdapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mResultRecycleView.setLayoutManager(linearLayoutManager);
        mCloseBtn.setOnClickListener(this);
        mCustomDeleteButton.setOnClickListener(this);
        mResultRecycleView.addOnScrollListener(new LoadMoreOnScrollListener() {
            @Override
            public void onReachBottom() {
                // Once the presenter reports no more results, further bottom-reach events are
                // ignored until clearResults resets the flag.
                if (mCanLoadMore) {
                    loadMore();
                }
            }
        });
        mLoadingDialog = new ProgressAlertDialog(mContext);
        mLoadingDialog.setCancelable(true);
        mLoadingDialog.setMessage(getString(R.string.please_waiting));
        // Needs mPresenter to be set already; it is assigned only through setPresenter.
        mPresenter.registerListeners();
    }

    protected SearchFriendContract.Presenter initPresenter() {
        return new SearchFriendPresenter(this, this);
    }

    protected SearchFriendContract.View2 initView() {
        return this;
    }

    public void setPresenter(SearchFriendContract.Presenter presenter) {
        this.mPresenter = presenter;
    }

    /**
     * A ViewStub can be inflated only once. The first call inflates it, which makes the hint
     * visible, and caches the view in mSearchTextBtn; later calls only make it visible again.
     */
    private void showSearchHint() {
        if (mSearchTextBtn == null) {
            ViewStub searchViewStub = findViewById(R.id.btn_search_vs);
            mSearchTextBtn = searchViewStub.inflate();
            mSearchDesc = mSearchTextBtn.findViewById(R.id.txt_search_content);
            mSearchTextBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When the connectivity check fails, the tap ends here and no search or
                    // loading dialog starts.
                    boolean connected = ConnectivityMonitor.getInstance(mContext).checkNetwork(v);
                    if (!connected) {
                        return;
                    }
                    submitSearch();
                }
            });
        } else {
            mSearchTextBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Does nothing before the hint has ever been inflated.
     */
    private void hideSearchHint() {
        if (mSearchTextBtn != null) {
            mSearchTextBtn.setVisibility(View.GONE);
        }
    }

    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Empty text hides both the delete button and the hint. Any other text shows them,
            // inflating the hint on its first use.
            if (TextUtils.isEmpty(s)) {
                mCustomDeleteButton.setVisibility(View.GONE);
                hideSearchHint();
            } else {
                mCustomDeleteButton.setVisibility(View.VISIBLE);
                showSearchHint();
            }

            // mSearchDesc stays null until the hint is inflated. showSearchHint runs just above,
            // so the first non-empty keystroke already fills in the text.
            if (mSearchDesc != null) {
                String fullHint = String.format(getString(R.string.game_box_search), s + "");
                SpannableString ss = new SpannableString(fullHint);
                // The last s.length() characters are treated as the query and get the second
                // colour, and everything before them gets the first. For example, with "Search
                // abc" (10 chars) and s = "abc", the spans are 0–7 and 7–10. This relies on the
                // formatted resource ending with the query.
                ss.setSpan(new TextColorSpan(Color.parseColor("#E6000000")), 0, fullHint.length() - s.length(), Spannable
                        .SPAN_EXCLUSIVE_EXCLUSIVE);
                ss.setSpan(new TextColorSpan(Color.parseColor("#FFFFB700")), fullHint.length() - s.length(), fullHint
                        .length(), Spannable
                        .SPAN_EXCLUSIVE_EXCLUSIVE);
                mSearchDesc.setText(ss);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * The trimmed input is compared with the current profile's account id as a string. A match
     * shows a toast, hides the hint and returns without searching or showing the loading dialog.
     */
    private void submitSearch() {
        if (mSearchInputEdt.getText().toString().trim().equals(String.valueOf(ProfileUtil.getInstance(AppContext
                .application).getCurrentProfile().getAccountId()))) {
            ToastUtil.show(mContext, R.string.pls_input_others_id, Toast.LENGTH_SHORT);
            hideSearchHint();
            return;
        }
        showLoading();
        // The text is trimmed again here, so "  123 " is searched as "123".
        mPresenter.search(mSearchInputEdt.getText().toString().trim());
        hideSearchHint();
    }

    /**
     * Only sets the paint colour, leaving every other text attribute unchanged.
     */
    private class TextColorSpan extends CharacterStyle {
        int mColor;

        public TextColorSpan(int color) {
            mColor = color;
        }

        @Override
        public void updateDrawState(@NonNull TextPaint textPaint) {
            textPaint.setColor(mColor);
        }
    }

    /**
     * Always closes the loading dialog first. The empty-state stub is inflated on the first call,
     * which shows it, and later calls only make it visible again.
     */
    private void showNoDataView() {
        hideLoading();
        if (mNoSearchDataView != null) {
            mNoSearchDataView.setVisibility(View.VISIBLE);
        } else {
            ViewStub noDataViewStub = findViewById(R.id.no_search_data_vs);
            mNoSearchDataView = noDataViewStub.inflate();
        }
    }

    private void hideNoDataView() {
        if (mNoSearchDataView != null) {
            mNoSearchDataView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_close_btn) {
            finish();
        } else if (id == R.id.btn_text_delete) {
            // Clearing the text fires the TextWatcher, which hides the delete button and the hint.
            // The extra calls also hide the empty state and the result list and reset the
            // presenter's search.
            mSearchInputEdt.setText("");
            hideNoDataView();
            hideSearchHint();
            mResultRecycleView.setVisibility(View.GONE);
            mPresenter.resetSearch();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mPresenter.release();
    }

    /**
     * A null list shows the empty state, while any non-null list, even an empty one, shows the
     * result list. The soft keyboard is hidden either way.
     */
    @Override
    public void showSearchResults(List<SearchResult> searchResultList) {
        Log.i("SearchFriendActivity", "refreshSearchResultView: searchResults = " + searchResultList);
        hideLoading();
        InputMethodUtil.hideSoftInput(mContext, mSearchInputEdt);
        if (searchResultList == null) {
            showNoDataView();
            mResultRecycleView.setVisibility(View.GONE);
        } else {
            hideNoDataView();
            mResultRecycleView.setVisibility(View.VISIBLE);
            mResultRecycleViewAdapter.setSearchResults(searchResultList);
        }

    }

    @Override
    public void showNoMoreResults() {
        mCanLoadMore = false;
    }

    @Override
    public void clearResults() {
        mCanLoadMore = true;
    }

    @Override
    public void focusSearchInput() {
        InputMethodUtil.showSoftInput(mContext, mSearchInputEdt);
    }

    /**
     * 非重新搜索的时候加载更多
     */
    public void loadMore() {
        // Sends the same trimmed text again without the loading dialog or the own-id check. Any
        // paging happens inside the presenter.
        mPresenter.search(mSearchInputEdt.getText().toString().trim());
    }

    public void showLoading() {
        // The work is posted to AppExecutors2's main-thread executor. The dialog is shown only if
        // it exists, is not already showing and ActivityUtil reports the activity alive.
        AppExecutors2.getMainThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                if (mLoadingDialog != null && !mLoadingDialog.isShowing() && ActivityUtil.isActivityAlive(SearchFriendActivity
                        .this)) {
                    mLoadingDialog.show();
                }
            }
        });
    }

    public void hideLoading() {
        AppExecutors2.getMainThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Mirrors showLoading: it dismisses only a showing dialog, and only while the
                // activity is alive.
                if (mLoadingDialog != null && mLoadingDialog.isShowing() && ActivityUtil.isActivityAlive(SearchFriendActivity.this)) {
                    mLoadingDialog.dismiss();
                }
            }
        });
    }
}
