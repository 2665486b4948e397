/*
 * Runs paged account searches on the network executor and delivers the results through a handler
 * bound to the constructing thread. search either starts a new keyword or continues the current
 * one. SearchTask requests page pageIndex, updates pageIndex and totalPages, removes the signed-in
 * user's own account, and posts the page, which the handler appends to friends before showing the
 * whole accumulated list. pageIndex, totalPages, keyword and loading are read and written from
 * both the network thread and the caller's thread. start must run before search, resetSearch or
 * any result message, because it creates the friends list.
 */
package com.tordelia.pupolar.app.share;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.tordelia.pupolar.R;
import com.tordelia.pupolar.app.model.dao.ProfileUtil;
import com.tordelia.pupolar.app.model.network.ServerRequest;
import com.tordelia.pupolar.app.model.network.ServerResultParser;
import com.tordelia.pupolar.app.share.search.SearchResult;
import com.tordelia.pupolar.app.share.search.SearchResultInfos;
import com.tordelia.pupolar.app.util.AppExecutors2;
import com.tordelia.pupolar.app.util.Logger2;
import com.tordelia.pupolar.app.util.ToastUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SearchFriendPresenter implements SearchFriendContract.Presenter {

    /**
     * Codes handled by SearchHandler: append a page, clear the list, and report that no pages
     * remain.
     */
    private final static int MESSAGE_SEARCH_RESULT = 1001;

    private final static int MESSAGE_RESET_RESULT = 1002;

    private final static int MESSAGE_SHOW_NO_MORE = 1003;

    /**
     * Holds every page received for the current keyword. It stays null until start runs.
     */
    private List<SearchResult> friends;

    /**
     * The next page to request. Paging is finished once it reaches totalPages.
     */
    private int pageIndex;

    /**
     * Page count reported by the server. It is set to 1 on start and on reset, so the first
     * request is allowed because 0 < 1.
     */
    private int totalPages;

    private ProfileUtil accountManager;

    private Context context;

    private String keyword = "";

    private SearchHandler handler = new SearchHandler(this);

    /**
     * Set while a request for the current keyword is outstanding, so repeated searches do not send
     * duplicate page requests.
     */
    private boolean loading = false;

    private SearchFriendContract.View2 view;

    private static class SearchHandler extends Handler {
        WeakReference<SearchFriendPresenter> presenterRef;

        public SearchHandler(SearchFriendPresenter presenter) {
            presenterRef = new WeakReference<SearchFriendPresenter>(presenter);
        }

        @Override
        public void handleMessage(Message msg) {
            SearchFriendPresenter presenter = presenterRef.get();
            if (presenter == null) {
                Logger2.error("SearchFriendPresenter", "WeakReferenceHandler presenter ==  null");
                return;
            }
            switch (msg.what) {
                case MESSAGE_SEARCH_RESULT:
                    SearchResultInfos infos = (SearchResultInfos) msg.obj;
                    if (infos != null) {
                        List<SearchResult> result = infos.getInfos();
                        // getInfos returns the list that SearchTask already pruned of the user's
                        // own account, so only other accounts are appended.
                        presenter.friends.addAll(result);
                        presenter.view.showSearchResults(presenter.friends);
                    } else {
                        // A failed or empty page shows null and leaves the accumulated list
                        // untouched.
                        presenter.view.showSearchResults(null);
                    }
                    break;
                //重置搜索结果
                case MESSAGE_RESET_RESULT: {
                    presenter.friends.clear();
                    presenter.view.showSearchResults(presenter.friends);
                    break;
                }
                //搜索完毕
                case MESSAGE_SHOW_NO_MORE: {
                    presenter.view.showNoMoreResults();
                    break;
                }
            }
            super.handleMessage(msg);
        }
    }

    public SearchFriendPresenter(Context context, SearchFriendContract.View2 view) {
        this.context = context;
        this.view = view;
        this.accountManager = ProfileUtil.getInstance(context);
    }

    @Override
    public void start() {
        pageIndex = 0;
        totalPages = 1;
        friends = new ArrayList<>();
    }

    @Override
    public void registerListeners() {
        // Focuses the input after 500 ms through the handler. release removes this runnable if it
        // is still pending.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.focusSearchInput();
            }
        }, 500);
    }

    @Override
    public void resetSearch() {
        pageIndex = 0;
        totalPages = 1;
        // Clears the paging state and the list, but keeps keyword and loading as they are and
        // sends nothing to the view.
        friends.clear();
    }

    @Override
    public void search(String query) {
        if (TextUtils.isEmpty(query)) {
            ToastUtil.showToast(context, R.string.pls_input_content, 1);
            return;
        }

        // A different keyword restarts paging at page 0, and a request still out for the old one
        // no longer holds it back. The very first search skips this because keyword is still empty.
        if(!TextUtils.isEmpty(keyword) && !keyword.equals(query)) {
            pageIndex = 0;
            totalPages = 1;
            loading = false;
            view.clearResults();
            handler.sendEmptyMessage(MESSAGE_RESET_RESULT);
        }

        keyword = query;

        // For example, after a reply with index 2 and length 3, pageIndex is 3. The next search
        // for the same keyword only reports that no pages remain.
        if (pageIndex >= totalPages) {
            handler.sendEmptyMessage(MESSAGE_SHOW_NO_MORE);
            return;
        }
        //loading
        if (loading) {
            return;
        }

        // Set before the task is queued, so a second call arriving before the reply returns early.
        loading = true;
        SearchTask searchTask = new SearchTask(query);
        AppExecutors2.getNetworkExecutor().execute(searchTask);
    }

    /**
     * Not static, so it reads and writes the presenter's fields directly and keeps the presenter
     * reachable while it runs.
     */
    private class SearchTask implements Runnable {
        private String keyword;

        public SearchTask(String keyword) {
            this.keyword = keyword;
        }

        @Override
        public void run() {
            // pageIndex is read when the task runs, not when it was created.
            String result = ServerRequest.requestInputResult(keyword, pageIndex);
            SearchResultInfos infos = ServerResultParser.parseAccountDetail(result);
            // The answer for a keyword that has since been replaced is dropped.
            if (!keyword.equals(SearchFriendPresenter.this.keyword)) {
                return;
            }
            loading = false;
            if(infos != null) {
                // For example, index 0 and length 1 give pageIndex 1 and totalPages 1, so the
                // no-more message is queued ahead of this page's results.
                pageIndex = infos.getIndex() + 1;
                totalPages = infos.getLength();
                if (pageIndex >= totalPages) {
                    handler.sendEmptyMessage(MESSAGE_SHOW_NO_MORE);
                }
                List<SearchResult> searchResults = infos.getInfos();
                if (searchResults != null) {
                    //过滤自己
                    Iterator<SearchResult> iterator = searchResults.iterator();
                    while (iterator.hasNext()) {
                        SearchResult item = iterator.next();
                        // Compares each result with the current profile's account id, removing it
                        // in place through the iterator.
                        if (item.getId() == accountManager.getCurrentProfile().getAccountId()) {
                            iterator.remove();
                        }
                    }
                    // A page that held only the user's own account ends up empty and is reported
                    // as null.
                    if(searchResults.size() > 0){
                        handler.sendMessage(handler.obtainMessage(MESSAGE_SEARCH_RESULT, infos));
                    }else{
                        Logger2.info("SearchFriendPresenter", "searchResults == 0");
                        handler.sendMessage(handler.obtainMessage(MESSAGE_SEARCH_RESULT, null));
                    }
                }else{
                    Logger2.info("SearchFriendPresenter", "searchResults == null");
                    handler.sendMessage(handler.obtainMessage(MESSAGE_SEARCH_RESULT, null));
                }
            }else{
                handler.sendMessage(handler.obtainMessage(MESSAGE_SEARCH_RESULT, null));
            }
        }
    }

    @Override
    public void release() {
        if (handler != null) {
            // Also cancels the delayed focus runnable queued by registerListeners.
            handler.removeCallbacksAndMessages(null);
        }
    }
}
