/*
 * Caches three lists shown for playing with friends: recommended players, people nearby, and the
 * latest page of the paged recommendation list. Each request runs on the network executor and
 * replaces its list under the cache's lock. The nearby and paged requests then post their results
 * to the main thread for the registered listeners. The getters return copies taken under the same
 * lock, so callers can read from any thread.
 */
package com.tordelia.pupolar.app.friend;

import android.os.Handler;
import android.os.Looper;

import com.tordelia.pupolar.app.model.network.ServerRequest;
import com.tordelia.pupolar.app.model.network.ServerResultParser;
import com.tordelia.pupolar.app.model.network.entity.FoundFriendResponse;
import com.tordelia.pupolar.app.model.network.entity.FriendRecommendResponse;
import com.tordelia.pupolar.app.util.AppExecutors2;
import com.tordelia.pupolar.app.util.Logger2;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide cache of the people shown for "play with friends": the recommended players (for
 * invites), the people nearby (found friends) and the latest page of the paged recommendation
 * list. Requests run on the network executor; listeners hear the results on the main thread.
 */
public class FriendCache {
    private static final String TAG = "FriendCache";
    /**
     * Size of the single recommendation page (page 1) that requestLoad fetches.
     */
    private static final int RECOMMEND_LIMIT = 20;

    public interface FriendCacheListener {
        void onFoundFriends(List<FoundFriendResponse> friends);

        void onFriendPage(int page, List<FoundFriendResponse> friends);
    }

    private static FriendCache instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Guarded by the cache's lock; duplicates and null are refused in addListener.
     */
    private final List<FriendCacheListener> listeners = new ArrayList<>();
    private final ArrayList<FriendRecommendResponse> recommendations = new ArrayList<>();
    private final ArrayList<FoundFriendResponse> foundFriends = new ArrayList<>();
    /**
     * Holds only the most recently completed page; each request replaces it instead of appending,
     * so when two page requests overlap the later finisher wins.
     */
    private final ArrayList<FoundFriendResponse> friendPage = new ArrayList<>();

    private FriendCache() {
    }

    public static synchronized FriendCache getInstance() {
        if (instance == null) {
            instance = new FriendCache();
        }
        return instance;
    }

    public synchronized void addListener(FriendCacheListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeListener(FriendCacheListener listener) {
        listeners.remove(listener);
    }

    /**
     * Dispatch loops over a copy taken under the lock, so a listener may add or remove listeners
     * during its callback, and no callback runs while the lock is held.
     */
    private synchronized List<FriendCacheListener> listenersCopy() {
        return new ArrayList<>(listeners);
    }

    /** Refreshes the recommended players and the people nearby. */
    public void requestLoad() {
        // No listener hears about recommendations; callers read them with getRecommendations. If
        // the request or parse throws, the old list is kept, because clear is never reached.
        AppExecutors2.getNetworkExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    List<FriendRecommendResponse> list = ServerResultParser.parseFriendRecommendList(
                            ServerRequest.requestRecommendPage(1, RECOMMEND_LIMIT));
                    synchronized (FriendCache.this) {
                        recommendations.clear();
                        recommendations.addAll(list);
                    }
                } catch (Exception e) {
                    Logger2.warn(TAG, "requestLoad failed: " + e);
                }
            }
        });
        // Queued right after the recommendation task, so both requests are in flight together.
        requestFoundFriends();
    }

    /** Loads the people nearby; listeners hear onFoundFriends. */
    public void requestFoundFriends() {
        AppExecutors2.getNetworkExecutor().execute(new Runnable() {
            @Override
            public void run() {
                List<FoundFriendResponse> list;
                try {
                    list = ServerResultParser.parseFoundFriendList(ServerRequest.requestNearbyList());
                } catch (Exception e) {
                    Logger2.warn(TAG, "requestFoundFriends failed: " + e);
                    // On failure an empty list replaces the cached one and is still reported, so
                    // listeners always hear back.
                    list = new ArrayList<>();
                }
                final List<FoundFriendResponse> result = list;
                synchronized (FriendCache.this) {
                    foundFriends.clear();
                    foundFriends.addAll(result);
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (FriendCacheListener l : listenersCopy()) {
                            // Each listener gets its own copy, so one listener changing its list
                            // cannot affect another's list or the cache.
                            l.onFoundFriends(new ArrayList<>(result));
                        }
                    }
                });
            }
        });
    }

    /** Loads one page of the recommendation list; listeners hear onFriendPage. */
    public void requestFriendPage(final int page, final int size) {
        AppExecutors2.getNetworkExecutor().execute(new Runnable() {
            @Override
            public void run() {
                List<FoundFriendResponse> list;
                try {
                    // The recommendation page is parsed as found-friend entries, the same type as
                    // the people nearby, so getAllFriends can join the two lists.
                    list = ServerResultParser.parseFoundFriendList(ServerRequest.requestRecommendPage(page, size));
                } catch (Exception e) {
                    Logger2.warn(TAG, "requestFriendPage failed: " + e);
                    list = new ArrayList<>();
                }
                final List<FoundFriendResponse> result = list;
                synchronized (FriendCache.this) {
                    friendPage.clear();
                    friendPage.addAll(result);
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (FriendCacheListener l : listenersCopy()) {
                            // The page number is passed back so a listener can tell which request
                            // this result answers.
                            l.onFriendPage(page, new ArrayList<>(result));
                        }
                    }
                });
            }
        });
    }

    public synchronized ArrayList<FriendRecommendResponse> getRecommendations() {
        return new ArrayList<>(recommendations);
    }

    public synchronized ArrayList<FoundFriendResponse> getFoundFriends() {
        return new ArrayList<>(foundFriends);
    }

    public synchronized ArrayList<FoundFriendResponse> getFriendPage() {
        return new ArrayList<>(friendPage);
    }

    /** The people nearby followed by the latest page. */
    public synchronized ArrayList<FoundFriendResponse> getAllFriends() {
        // The people nearby come first, followed by the latest page; entries found in both are not
        // removed.
        ArrayList<FoundFriendResponse> all = new ArrayList<>(foundFriends);
        all.addAll(friendPage);
        return all;
    }
}
