/*
 * A process-wide singleton that caches the signed-in user's ProfileInfo. The constructor loads the
 * profile and registers a ProfileObserver on the profile URI and its descendants. Each change
 * reloads the profile on the disk I/O executor and then calls every ContentChangedListener on that
 * executor thread. getCurrentProfile reloads on the caller's thread when the cache looks empty.
 * The class also holds a mode value and a has-games flag that is computed once.
 */
package com.tordelia.pupolar.app.model.dao;

import android.content.Context;
import android.util.Log;

import com.tordelia.pupolar.app.base.AppContext;
import com.tordelia.pupolar.app.model.bean.GameInfo2;
import com.tordelia.pupolar.app.model.bean.ProfileInfo;
import com.tordelia.pupolar.app.util.AppExecutors2;
import com.tordelia.pupolar.app.util.Logger2;
import com.tordelia.pupolar.data.GameContract;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ProfileUtil {

    private Context appContext;
    private ProfileInfo profile;
    private ProfileObserver observer;
    /**
     * The list is synchronized because listeners are added and removed on callers' threads while
     * notification runs on the executor.
     */
    private List<ContentChangedListener> listeners = Collections.synchronizedList(new ArrayList<>());
    private static volatile ProfileUtil instance;
    /**
     * Holds -1 until setMode is called; the value is only stored and returned here.
     */
    private int mode = -1;

    private ProfileUtil(Context context) {
        try {
            appContext = context.getApplicationContext();
            // With a null Handler, onChange arrives on a binder thread, so the reload and the
            // listener calls are handed off to the disk I/O executor.
            observer = new ProfileObserver(null, new ProfileObserver.ChangeListener() {
                @Override
                public void onChanged() {
                    Log.i("ProfileUtil", "onContentChanged: ");
                    AppExecutors2.getDiskIoExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            profile = ProfileDao.getProfile(appContext);
                            // Iterating over an array snapshot lets a listener add or remove
                            // listeners during notification without a
                            // ConcurrentModificationException.
                            for (ContentChangedListener listener : listeners.toArray(new ContentChangedListener[0])) {
                                listener.onContentChanged();
                            }
                        }
                    });
                }
            });
            profile = ProfileDao.getProfile(context);
            context.getContentResolver().registerContentObserver(GameContract.ProfileInfoContract.CONTENT_URI, true, observer);
        }catch (Exception e){

        }
    }

    /**
     * Only the first caller's context is used, converted to the application context; contexts
     * passed later are ignored.
     */
    public static synchronized ProfileUtil getInstance(Context context){
        if(instance == null){
            synchronized (ProfileUtil.class){
                if(instance == null){
                    instance = new ProfileUtil(context);
                }
            }
        }
        return instance;
    }

    /**
     * Reloads synchronously when nothing is cached or the cached account id is 0, so this call can
     * hit the provider on the caller's thread.
     */
    public ProfileInfo getCurrentProfile(){
        if(profile == null || profile.getAccountId() == 0){
            Logger2.info("ProfileUtil", "getCurrentProfile: mProfileInfo == null");
            profile = ProfileDao.getProfile(appContext);
            Logger2.info("ProfileUtil", " mProfileInfo account id = " + profile.getAccountId());
        }
        Log.i("ProfileUtil", "getCurrentProfile: mProfileInfo != null");
        return profile;
    }

    public void addListener(ContentChangedListener notifyChanged) {
        if (notifyChanged == null) {
            Logger2.error("ProfileUtil", "addOnContentChangedListener notifyChanged == null");
            return;
        }

        listeners.add(notifyChanged);
    }

    public void removeListener(ContentChangedListener notifyChanged) {
        if (notifyChanged == null) {
            Logger2.error("ProfileUtil", "removeOnContentChangedListener notifyChanged == null");
            return;
        }

        listeners.remove(notifyChanged);
    }

    /**
     * Reloads in the background without notifying listeners, so a read right after this call can
     * still return the old profile.
     */
    public void refreshProfile() {
        AppExecutors2.getDiskIoExecutor().execute(new Runnable() {
            @Override
            public void run() {
                profile = ProfileDao.getProfile(AppContext.application);
            }
        });
    }

    public interface ContentChangedListener {
        void onContentChanged();
    }

    private boolean hasGames = false;
    private boolean gamesChecked = false;

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Computed once: the first call queries GameDao, and the answer is kept for the life of the
     * singleton even if games are added later. Returns "1" when at least one game was found,
     * otherwise "0".
     */
    public String getHasGamesFlag(){
        if(!gamesChecked){
            List<GameInfo2> games = GameDao.getGamesSortByLastPlayTime();
            if(games != null && games.size() > 0){
                hasGames = true;
            }
            gamesChecked = true;
        }
        return hasGames ? "1" : "0";
    }
}
