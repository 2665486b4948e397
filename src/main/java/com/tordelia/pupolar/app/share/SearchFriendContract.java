/*
 * Declares the view and presenter interfaces for the friend search screen: the view shows, clears
 * or ends the result list and focuses input, and the presenter searches, resets and releases.
 */
package com.tordelia.pupolar.app.share;

import com.tordelia.pupolar.app.base.BasePresenter2;
import com.tordelia.pupolar.app.base.BaseView2;
import com.tordelia.pupolar.app.share.search.SearchResult;

import java.util.List;

public class SearchFriendContract {
    interface View2 extends BaseView2<Presenter> {
        void showSearchResults(List<SearchResult> result);

        void showNoMoreResults();

        void clearResults();

        void focusSearchInput();
    }

    interface Presenter extends BasePresenter2 {
        /**
         * Called again with the same query to load the next page, or with a new query to start
         * over.
         */
        void search(String query);

        void resetSearch();

        void release();
    }
}
