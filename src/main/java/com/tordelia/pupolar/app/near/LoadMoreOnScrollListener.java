/*
 * Turns scrolling into a load-more signal: onScrolled records whether the list can still move
 * down, and when scrolling settles at the bottom, onReachBottom fires.
 */
package com.tordelia.pupolar.app.near;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class LoadMoreOnScrollListener extends RecyclerView.OnScrollListener {
    private boolean atBottom;

    public LoadMoreOnScrollListener(){
    }

    @Override
    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView,newState);
        if(RecyclerView.SCROLL_STATE_IDLE == newState && atBottom){
            onReachBottom();
        }
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView,dx,dy);
        if (!recyclerView.canScrollVertically(1)) {
            atBottom = true;
        } else {
            atBottom = false;
        }
    }

    /**
     * Empty hook for subclasses to override. It fires again each time the list comes to rest at
     * the bottom.
     */
    public void onReachBottom(){

    }


}
