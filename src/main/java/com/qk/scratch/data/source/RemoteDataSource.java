/*
 * Supplies scratch-card data from the server. It runs HttpClient's blocking requests on the
 * networkIO executor, parses the "data" field of each JSON reply, and hands results to DataSource
 * callbacks through the mainThread executor. loadGlobalCfg is the exception and calls back on the
 * network thread. One process-wide instance is created lazily with double-checked locking. The
 * free-play count is not fetched remotely but is read and written through Utilities with the
 * stored context, the winner list is cached after its first successful load, and the save and
 * delete methods do nothing.
 */
package com.qk.scratch.data.source;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.reflect.TypeToken;
import com.qk.scratch.bean.MineCoin;
import com.qk.scratch.bean.TimePoint;
import com.qk.scratch.bean.User;
import com.qk.scratch.bean.Welfare;
import com.qk.scratch.data.BulletinData;
import com.qk.scratch.data.DataSource;
import com.qk.scratch.data.net.HttpClient;
import com.qk.scratch.utils.AppExecutors;
import com.qk.scratch.utils.CLog;
import com.qk.scratch.utils.JsonUtilities;
import com.qk.scratch.utils.Utilities;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemoteDataSource implements DataSource {

    /**
     * Marked volatile so that another thread sees a fully built instance once getInstance has set
     * the reference.
     */
    private static volatile RemoteDataSource sINSTANCE;

    private AppExecutors mAppExecutors;
    private Context mContext;
    private HttpClient mHttpClient;
    /**
     * Winner list filled by queryWinners. Once set, later calls reuse it whatever count they ask
     * for, and nothing here clears it.
     */
    private List<User> users;

    // Prevent direct instantiation.
    private RemoteDataSource(Context context, AppExecutors appExecutors) {
        mAppExecutors = appExecutors;
        mContext = context;
        mHttpClient = new HttpClient(context.getApplicationContext());
    }

    /**
     * Only the first call's context and executors are used. Later calls return the same instance
     * and ignore their arguments.
     */
    public static RemoteDataSource getInstance(Context context, AppExecutors appExecutors) {
        if (sINSTANCE == null) {
            synchronized (RemoteDataSource.class) {
                if (sINSTANCE == null) {
                    sINSTANCE = new RemoteDataSource(context, appExecutors);

                }
            }
        }
        return sINSTANCE;
    }

    @Override
    public void loadWelfareList(final DataSource.LoadWelfaresCallback callback) {
        Runnable runnable = new Runnable() {
            public void run() {
                try {
                    String bodyJson = mHttpClient.requestWelfareList();
                    if (!TextUtils.isEmpty(bodyJson)) {
                        JSONObject jo = new JSONObject(bodyJson);
                        final List<Welfare> welfares = (List<Welfare>) JsonUtilities.fromJson(jo.getString("data"),
                                new TypeToken<List<Welfare>>() {
                                }.getType());
                        Runnable runnable = new Runnable() {
                            public void run() {
                                // A null from JsonUtilities counts as no data, but an empty list
                                // is still passed on as loaded.
                                if (welfares != null) {
                                    callback.onWelfaresLoaded(welfares);
                                } else {
                                    callback.onDataNotAvailable("no data");
                                }
                            }
                        };
                        mAppExecutors.mainThread().execute(runnable);
                    } else {
                        Runnable runnable = new Runnable() {
                            public void run() {
                                callback.onDataNotAvailable("no data");
                            }
                        };
                        mAppExecutors.mainThread().execute(runnable);
                    }

                } catch (final Exception e) {
                    e.printStackTrace();
                    Runnable runnable = new Runnable() {
                        public void run() {
                            callback.onDataNotAvailable(e.getMessage());
                        }
                    };
                    mAppExecutors.mainThread().execute(runnable);
                }
            }
        };

        mAppExecutors.networkIO().execute(runnable);
    }

    @Override
    public void getWelfareById(final int id, final GetWelfareCallback callback) {
        // The server has no single-card query, so the card is looked up in a fresh list.
        loadWelfareList(new LoadWelfaresCallback() {
            @Override
            public void onWelfaresLoaded(List<Welfare> welfares) {
                for (Welfare welfare : welfares) {
                    if (welfare.getId() == id) {
                        callback.onWelfareLoaded(welfare);
                        return;
                    }
                }
                callback.onDataNotAvailable("no data");
            }

            @Override
            public void onDataNotAvailable(String msg) {
                callback.onDataNotAvailable(msg);
            }
        });
    }

    @Override
    public void reportReward(@NonNull final Welfare welfare, boolean isCoin) {
        if (!isCoin) {
            int currFreeCount = getFreeCount();
            updateFreeCount(--currFreeCount);
        }
        Runnable runnable = new Runnable() {
            public void run() {
                mHttpClient.expireCard(welfare);
            }
        };
        mAppExecutors.networkIO().execute(runnable);
    }

    @Override
    public void queryAllTimes(final GetTimePointCallback callback) {
        Runnable runnable = new Runnable() {
            public void run() {
                String currentTimeJson = mHttpClient.requestCurrentTime();
                // If the reply is not JSON or has no "data", the whole reply text, possibly empty,
                // goes to Utilities.getNowTime unchanged, because getString throws before the
                // reassignment.
                try {
                    JSONObject jo = new JSONObject(currentTimeJson);
                    currentTimeJson = jo.getString("data");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                final String serverTime = Utilities.getNowTime(currentTimeJson);
                mAppExecutors.mainThread().execute(new Runnable() {
                    @Override
                    public void run() {
                        callback.onLoadCurrentTime(serverTime);
                    }
                });
                final String bodyJson = mHttpClient.requestAllTimes();
                try {
                    if (null != bodyJson && !TextUtils.isEmpty(bodyJson)) {
                        JSONObject jo = new JSONObject(bodyJson);
                        final List<TimePoint> timePoints = (List<TimePoint>) JsonUtilities.fromJson
                                (jo.getString("data"),
                                        new TypeToken<List<TimePoint>>() {
                                        }.getType());
                        Runnable runnable = new Runnable() {
                            public void run() {
                                // Unlike loadWelfareList, an empty list is reported here as no
                                // data.
                                if (null != timePoints && timePoints.size() > 0) {
                                    callback.onLoadSuccess(timePoints);
                                } else {
                                    callback.onDataNotAvailable("no data");
                                }
                            }
                        };
                        mAppExecutors.mainThread().execute(runnable);
                    } else {
                        Runnable runnable = new Runnable() {
                            public void run() {
                                callback.onDataNotAvailable("no data");
                            }
                        };
                        mAppExecutors.mainThread().execute(runnable);
                    }
                } catch (final Exception e) {
                    Runnable runnable = new Runnable() {
                        public void run() {
                            callback.onDataNotAvailable(e.getMessage());
                        }
                    };
                    mAppExecutors.mainThread().execute(runnable);
                }
            }
        };
        mAppExecutors.networkIO().execute(runnable);
    }

    @Override
    public void queryWinners(final int count, final GetUsersCallback callback) {
        if (users == null) {
            Runnable runnable = new Runnable() {
                public void run() {
                    String users = mHttpClient.requestAvatars(count);
                    try {
                        if (!TextUtils.isEmpty(users)) {
                            JSONObject data = new JSONObject(users);
                            JSONObject obj = data.getJSONObject("data");
                            // getJSONObject throws a JSONException rather than returning null when
                            // "data" is missing, so that case reaches the catch. After a
                            // successful call this check always passes.
                            if (null != obj) {
                                JSONArray avatars = obj.getJSONArray("avatar");
                                RemoteDataSource.this.users = BulletinData.getInstance()
                                        .randomUser(avatars);
                                Runnable runnable = new Runnable() {
                                    public void run() {
                                        callback.onSuccessed(RemoteDataSource.this.users);
                                    }
                                };
                                mAppExecutors.mainThread().execute(runnable);
                            }
                        } else {
                            mAppExecutors.mainThread().execute(new Runnable() {
                                public void run() {
                                    callback.onDataNotAvailable("no data");
                                }
                            });
                        }
                    } catch (final JSONException e) {
                        e.printStackTrace();
                        Runnable runnable = new Runnable() {
                            public void run() {
                                callback.onDataNotAvailable(e.getMessage());
                            }
                        };
                        mAppExecutors.mainThread().execute(runnable);
                    }
                }
            };
            mAppExecutors.networkIO().execute(runnable);
        } else {
            Runnable runnable = new Runnable() {
                public void run() {
                    callback.onSuccessed(RemoteDataSource.this.users);
                }
            };
            mAppExecutors.mainThread().execute(runnable);
        }
    }

    @Override
    public int getFreeCount() {
        int count = Utilities.getFreeCount(mContext);
        CLog.i("morgan", "getFreeCount --> " + count);
        return count;
    }

    @Override
    public void updateFreeCount(int freeCount) {
        CLog.i("morgan", "updateFreeCount --> " + freeCount);
        Utilities.updateFreeCount(mContext, freeCount);
    }

    @Override
    public void getMineCoin(final GetMineCoinCallback callback) {
        Runnable runnable = new Runnable() {
            public void run() {
                try {
                    String bodyJson = mHttpClient.requestCoinNum();
                    if (!TextUtils.isEmpty(bodyJson)) {
                        JSONObject jo = new JSONObject(bodyJson);
                        String data = jo.getString("data");
                        if (!TextUtils.isEmpty(data)) {
                            final MineCoin mineCoin = JsonUtilities.fromJson(data, MineCoin.class);
                            Runnable runnable = new Runnable() {
                                public void run() {
                                    callback.onSuccessed(mineCoin);
                                }
                            };
                            mAppExecutors.mainThread().execute(runnable);
                        } else {
                            mAppExecutors.mainThread().execute(new Runnable() {
                                public void run() {
                                    callback.onDataNotAvailable("no data");
                                }
                            });
                        }
                    } else {
                        mAppExecutors.mainThread().execute(new Runnable() {
                            public void run() {
                                callback.onDataNotAvailable("no data");
                            }
                        });
                    }

                } catch (final JSONException e) {
                    e.printStackTrace();
                    Runnable runnable = new Runnable() {
                        public void run() {
                            callback.onDataNotAvailable(e.getMessage());
                        }
                    };
                    mAppExecutors.mainThread().execute(runnable);
                }
            }
        };
        mAppExecutors.networkIO().execute(runnable);
    }

    @Override
    public void saveWelfare(@NonNull Welfare welfare) {

    }

    @Override
    public void deleteAllWelfare() {

    }

    @Override
    public void deleteWelfareById(int id) {

    }

    @Override
    public void loadGlobalCfg(final GetGlobalCallback callback) {
        Runnable runnable = new Runnable() {
            public void run() {
                String requestJson = mHttpClient.requestConfig();
                Map<String, String> result = parseGlobalCfg(requestJson);
                if (null != result && result.size() > 0) {
                    callback.onSuccessed(result);
                } else {
                    callback.onDataNotAvailable("no data");
                }
            }
        };
        mAppExecutors.networkIO().execute(runnable);
    }

    /**
     * Keeps only entries whose type is "9" or "10", mapping each type to its value, and only when
     * the reply's code is 0. A missing code counts as -1 and the reply is skipped. For example,
     * code 0 with global [{type:"9",value:"a"},{type:"3",value:"b"}] yields {"9":"a"}, and a
     * repeated type keeps its last value. A parse error, including one caused by an empty reply,
     * returns whatever was collected so far, often an empty map that the caller treats as no data.
     */
    private Map<String, String> parseGlobalCfg(String requestJson) {
        Map<String, String> result = new HashMap<>();
        try {
            JSONObject obj = new JSONObject(requestJson);
            int code = obj.optInt("code", -1);
            if (code == 0) {
                JSONObject data = obj.optJSONObject("data");
                if (null != data) {
                    JSONArray globals = data.optJSONArray("global");
                    if (null != globals && globals.length() > 0) {
                        int len = globals.length();
                        for (int i = 0; i < len; ++i) {
                            JSONObject jo = globals.getJSONObject(i);
                            String type = jo.optString("type");
                            if ("9".equals(type) || "10".equals(type)) {
                                String value = jo.optString("value");
                                result.put(type, value);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
