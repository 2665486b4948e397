/*
 * Drives the found-friend screen from the FriendCache singleton and location services. Requests go
 * out through refresh and loadFriends, and FriendCache answers through onFoundFriends and
 * onFriendPage, which push the list to the view and hide the loading state. loadNearFriends and
 * handlePermissionResult check location permission and a saved fix: with a fix, page 1 of 20 is
 * requested at once; without one, locationCallback waits for the first fix. The constructor
 * registers with FriendCache, so release must be called to drop the view and both registrations.
 */
package com.tordelia.pupolar.app.near;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import androidx.annotation.NonNull;

import com.tordelia.pupolar.R;
import com.tordelia.pupolar.app.friend.FriendCache;
import com.tordelia.pupolar.app.model.network.entity.FoundFriendResponse;
import com.tordelia.pupolar.app.util.LocationCallback;
import com.tordelia.pupolar.app.util.LocationManagerUtil;
import com.tordelia.pupolar.app.util.Logger2;
import com.tordelia.pupolar.app.util.PermissionUtil;

import java.util.List;

public class FoundFriendPresenterImpl implements FriendCache.FriendCacheListener,
        FoundFriendContract.FoundFriendPresenter {

    private Context context;
    private FoundFriendContract.FoundFriendView view;
    private FriendCache friendCache;
    /**
     * locationCallback clears this after its first page request, so later fixes only log. Loads
     * started from a saved fix leave it set.
     */
    private boolean needsInitialLoad = true; //first load

    private String[] permissions = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};
    private boolean permissionRequested;

    public FoundFriendPresenterImpl(Context context,FoundFriendContract.FoundFriendView view){
        this.context = context;
        this.view = view;
        this.friendCache = FriendCache.getInstance();
        friendCache.addListener(this);
    }

    @Override
    public void start() {

    }

    @Override
    public void registerListeners() {

    }

    @Override
    public void refresh() {
        friendCache.requestFoundFriends();
    }

    @Override
    public void loadFriends(int page, int size) {
        friendCache.requestFriendPage(page, size);
    }

    @Override
    public boolean canLoadMore() {
        // Reports location permission, not whether more pages exist. The context must be an
        // Activity for the cast.
        return PermissionUtil.hasPermissions((Activity) context,
                permissions);
    }

    @Override
    public void loadNearFriends() {
        // Set before the checks, so the rationale branch below depends only on what PermissionUtil
        // reports.
        this.permissionRequested = true;
        //check location permission and gps enable
        boolean gpsEnable = LocationManagerUtil.isNetworkProviderEnabled();
        Logger2.info("SharePresenter", "onCreate isGpsEnable = " + gpsEnable);
        // Only the network provider is checked. When it is off, the user is asked to enable
        // location and nothing is loaded.
        if(!gpsEnable){
            view.showConfirmDialog(context.getString(R.string.gps_enable_pls));
        }else{
            //has permission
            if(PermissionUtil.hasPermissions((Activity) context, permissions)){
                //load location
                if(LocationManagerUtil.getInstance().getSavedLatitude() != 0 &&
                LocationManagerUtil.getInstance().getSavedLongitude() != 0){
                    // A saved coordinate of exactly 0 on either axis counts as no fix. So latitude
                    // 31.2 with longitude 0 still waits for the callback.
                    loadFriends(1, 20);
                }else{
                    // The hasCallback check keeps repeated calls from registering locationCallback
                    // twice. Loading stays visible until a page arrives.
                    if(!LocationManagerUtil.getInstance().hasCallback(locationCallback)){
                        LocationManagerUtil.getInstance().addCallback(locationCallback);
                    }
                    view.showLoading();
                }
                // Runs whether the page was requested now or left to the location callback.
                view.hideNearLabel();
            }else if(permissionRequested && PermissionUtil.shouldShowRationale((Activity) context, permissions)){
                //show permission tips
                PermissionUtil.showPermissionTips(context, context.getString(R.string.pls_open_location_permission));
            }else{
                //request permission
                LocationManagerUtil.getInstance().requestLocation((Activity)context, true);
            }

        }
    }


    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 2001 && resultCode == Activity.RESULT_OK && data != null) {
            data.getLongExtra("EXTRA_THREAD_ID", -1L);
            data.getIntExtra("EXTRA_THREAD_TYPE", 1);
            data.getLongExtra("EXTRA_CHAT_USER", -1L);
            data.getStringExtra("EXTRA_RESULT_GAME_ID");
        }
    }

    @Override
    public void handlePermissionResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // LocationManagerUtil decides whether the request was granted. A denial that needs no
        // rationale does nothing further.
        boolean granted = LocationManagerUtil.getInstance().onPermissionResult((Activity) context, requestCode, permissions, grantResults);
        if(granted){
            //has permission
            //load location
            if(LocationManagerUtil.getInstance().getSavedLatitude() != 0 &&
                    LocationManagerUtil.getInstance().getSavedLongitude() != 0){
                loadFriends(1, 20);
            }else{
                if(!LocationManagerUtil.getInstance().hasCallback(locationCallback)){
                    LocationManagerUtil.getInstance().addCallback(locationCallback);
                }
            }
            // Unlike loadNearFriends, loading is shown even when saved coordinates already trigger
            // the page request. onFriendPage hides it again.
            view.showLoading();
            view.hideNearLabel();
        }else if(PermissionUtil.shouldShowRationale((Activity) context, permissions)){
            //show permission tips
            PermissionUtil.showPermissionTips(context, context.getString(R.string.pls_open_location_permission));
        }
    }

    @Override
    public void onFoundFriends(List<FoundFriendResponse> friends) {
        view.showFirstPageFriends(friends);
        view.hideLoading();
    }

    @Override
    public void onFriendPage(int page, List<FoundFriendResponse> friends) {
        view.showMoreFriends(page,friends);
        view.hideLoading();
    }

    @Override
    public void release() {
        // The view is dropped first. The removals that follow stop location fixes and FriendCache
        // results from reaching this presenter.
        this.view = null;
        LocationManagerUtil.getInstance().removeCallback(locationCallback);
        if (friendCache != null) {
            friendCache.removeListener(this);
        }
    }

    private LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationReceived(Location location) {
            if(location != null){
                Logger2.info("SharePresenter","onLocationChanged == " + location.getLatitude() + " : " + location.getLongitude());
                // Permission is checked again when the fix arrives. If it is missing, or this
                // callback has already requested the first page, the fix is only logged.
                if(needsInitialLoad && PermissionUtil.hasPermissions((Activity)context, permissions)) {
                    // 请求第一页好友
                    loadFriends(1, 20);
                    needsInitialLoad = false;
                }else {
                    Logger2.info("SharePresenter","onLocationChanged have requested ...");
                }
            }else{
                Logger2.info("SharePresenter","onLocationChanged == null");
            }

        }
    };
}
