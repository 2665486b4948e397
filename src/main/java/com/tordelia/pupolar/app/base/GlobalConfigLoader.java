/*
 * Fetches the server's global config and its ad configuration on the network executor, once per
 * process. The singleton builds a FutureTask when it is constructed, and start submits that task
 * plus a separate ad-config job. An AtomicBoolean makes repeated start calls do nothing. When the
 * config task finishes, its done hook copies selected params into preferences and other stores.
 * getDownloadList blocks on that task with a timeout, and if the result is null it builds, runs
 * and waits on a fresh task.
 */
package com.tordelia.pupolar.app.base;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.tordelia.pupolar.ad.AdManager;
import com.tordelia.pupolar.app.game.runtime.EgretImpl.AdIdStore;
import com.tordelia.pupolar.app.model.network.ServerRequest;
import com.tordelia.pupolar.app.model.network.entity.AdvConfig;
import com.tordelia.pupolar.app.notify.InviteBroadcastNotifier;
import com.tordelia.pupolar.app.push.PushConfigManager;
import com.tordelia.pupolar.app.util.AppExecutors2;
import com.tordelia.pupolar.app.util.AppSettings;
import com.tordelia.pupolar.app.util.AppUpdateHelper;
import com.tordelia.pupolar.app.util.Logger2;
import com.tordelia.pupolar.app.util.PrefsUtil;
import com.tordelia.pupolar.app.util.ShareUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

// 用来获取网络端的全局配置： 如 下载列表， 公告
public class GlobalConfigLoader {

	private final String tag = "GlobalConfigLoader";

	/**
	 * Replaced by getGlobalConfig when the first result is null, so later callers wait on the
	 * newest fetch.
	 */
	private FutureTask<GlobalConfig> configTask;

	/**
	 * Set only by start and never cleared, so the tasks are submitted at most once through start.
	 */
	private AtomicBoolean started = new AtomicBoolean(false);

	private static GlobalConfigLoader instance;

	/**
	 * Builds the task but does not run it; nothing is fetched until start or getGlobalConfig
	 * submits it.
	 */
	private GlobalConfigLoader() {
		configTask = createConfigTask();
	}

	private FutureTask<GlobalConfig> createConfigTask() {
		Callable<GlobalConfig> callable = new Callable<GlobalConfig>() {
			@Override
			public GlobalConfig call() throws Exception {
				return fetchGlobalConfig();
			}

			public GlobalConfig fetchGlobalConfig() {
				return ServerRequest.fetchConfig();
			}
		};
		FutureTask<GlobalConfig> task = new FutureTask<GlobalConfig>(callable) {
			@Override
			protected void done() {
				try {
					GlobalConfig config = get();
					if (config != null && config.params != null) {
						Map<String, String> params = config.params;
						//保存是否显示最近玩过的游戏
						String param1 = params.get("2");
						// Only the exact value 1 turns the flag on; a missing or empty value, "0"
						// or "2" all store false.
						boolean showRecent = false;
						if (!TextUtils.isEmpty(param1)) {
							int value = Integer.valueOf(param1);
							showRecent = value == 1;
						}
						PrefsUtil.putBoolean(AppContext.getApplication(), "is_show_recent", showRecent);

						//获取是否强制升级版本
						String forceUpdateVersion = params.get("3");
						// -1 is saved when key "3" is absent or not an integer, because the inner
						// catch keeps this default.
						int code = -1;
						if (forceUpdateVersion != null) {
							try {
								code = Integer.valueOf(forceUpdateVersion);
							} catch (Exception e) {
							}
						}
						AppUpdateHelper.saveForceUpdateVersion(AppContext.getApplication(), code);

						//保存貼子信息
						String stickyMessage = params.get("4");
						// The value may be null when key "4" is absent; it is passed on unchanged.
						AppSettings.getInstance(AppContext.application).setStickyMessage(stickyMessage);

						//保存邀请对话框间隔时间
						InviteBroadcastNotifier.writeIntervalTime(params.get("6"));
						//推广分享结尾语中文字ID
						ShareUtil.setShareStringId(params.get("7"));
						//保存推送功能配置
						PushConfigManager.getInstance().saveConfig(params.get("10"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		return task;
	}

	/**
	 * Fetches ad configuration JSON, parses it with Gson and passes each ad unit id to AdManager
	 * or AdIdStore according to its numeric type, ignoring types that no case lists. Any
	 * exception, such as a null list in the parsed data, stops parsing at that point and is only
	 * printed, so setters already called stay applied.
	 */
	private void loadAdvConfig() {
		try {
			String json = ServerRequest.fetchWalletInfo();
			Logger2.debug(tag, "loadAdvConfig: " +json);
			if (TextUtils.isEmpty(json)) {
				return;
			}
			Gson gson = new Gson();
			AdvConfig config = gson.fromJson(json, AdvConfig.class);
			AdvConfig.DataBean root = config.getData();

			if (root == null) {
				return;
			}

			// The first three maps are replaced for each game below; nativeIds receives no entries
			// here, so each game saves an empty native map.
			HashMap<String, String> rewardedVideoIds = new HashMap<>();
			HashMap<String, String> bannerIds = new HashMap<>();
			HashMap<String, String> nativeIds = new HashMap<>();
			HashMap<String, String> interstitialIds = new HashMap<>();

			Context context = AppContext.getApplication();
			//解析google广告ID
			AdManager.setDefaultAppId(context, root.getGoogle_id());
			//解析官方广告
			List<AdvConfig.DataBean.DefaultAdsBean> default_ads = root.getDefault_ads();
			for (AdvConfig.DataBean.DefaultAdsBean bean : default_ads) {
				switch (bean.getType()) {
					case 1: {
						AdManager.setDefaultRewardedVideoAdUnitId(context, bean.getG());
					}
					break;
					case 2: {
						AdManager.setDefaultBannerAdUnitId(context, bean.getG());
					}
					break;
					case 3: {
						AdManager.setDefaultFullVideoAdUnitId(context, bean.getG());
					}
					break;
					case 4: {
						AdManager.setDefaultInterstitialAdUnitId(context, bean.getG());
					}
					break;
					case 5: {
						AdManager.setDefaultInfoAdUnitId(context, bean.getG());
					}
					break;
					case 6: {
						AdManager.setDefaultSplashAdUnitId(context, bean.getG());
					}
					break;
					case 7: {
						AdManager.setDefaultBannerDialogAdUnitId(context, bean.getG());
					}
					break;
					case 8: {
						AdManager.setDefaultBannerNativeAdUnitId(context, bean.getG());
					}
					break;
				}
			}
			// 解析第三方广告
			List<AdvConfig.DataBean.ThirdAdsBean> third_ads = root.getThird_ads();
			for (AdvConfig.DataBean.ThirdAdsBean bean : third_ads) {
				switch (bean.getType()) {
					case 1: {
						AdManager.setThirdRewardedVideoAdUnitId(context, bean.getG());
					}
					break;
					case 2: {
						AdManager.setThirdBannerAdUnitId(context, bean.getG());
					}
					break;
					case 3: {
						AdManager.setThirdFullVideoAdUnitId(context, bean.getG());
					}
					break;
					case 4: {
						AdManager.setThirdInterstitialAdUnitId(context, bean.getG());
					}
					break;
					case 5: {
						AdManager.setThirdInfoAdUnitId(context, bean.getG());
					}
					break;
					case 6: {
						AdManager.setThirdSplashAdUnitId(context, bean.getG());
					}
					break;
				}
			}
			// 解析app广告
			List<AdvConfig.DataBean.AppAdsBean> app_ads = root.getApp_ads();
			for (AdvConfig.DataBean.AppAdsBean bean : app_ads) {
				switch (bean.getType()) {
					case 1: {
						AdManager.setGameLoadingAdId(context, bean.getG());
					}
					break;
					case 2: {
						AdManager.setGameExitAdId(context, bean.getG());
					}
					break;
					case 3: {
						AdManager.setCoinDoubleAdId(context, bean.getG());
					}
					break;
					case 4: {
						AdManager.setSplashAdId(context, bean.getG());
					}
					break;
					case 10: {
						AdManager.setAddSignAdId(context, bean.getG());
					}
					break;
				}
			}
			// 解析游戏广告
			List<AdvConfig.DataBean.GameAdsBean> game_ads = root.getGame_ads();
			for (AdvConfig.DataBean.GameAdsBean bean : game_ads) {
				String game_id = bean.getGame_id();
				// Fresh maps per game keep one game's ids out of the next; within a game, a
				// repeated gm key keeps the last g value.
				rewardedVideoIds = new HashMap<>();
				bannerIds = new HashMap<>();
				interstitialIds = new HashMap<>();
				List<AdvConfig.DataBean.GameAdsBean.AdsBean> ads = bean.getAds();
				for (AdvConfig.DataBean.GameAdsBean.AdsBean adb : ads) {
					switch (adb.getType()) {
						case 1: {
							rewardedVideoIds.put(adb.getGm(), adb.getG());
						}
						break;
						case 2: {
							bannerIds.put(adb.getGm(), adb.getG());
						}
						break;
						case 4: {
							interstitialIds.put(adb.getGm(), adb.getG());
						}
						break;
					}
				}
				// Saved per game id after all of that game's ads are sorted by type.
				AdIdStore.saveRewardedVideoIds(context, game_id, rewardedVideoIds);
				AdIdStore.saveBannerIds(context, game_id, bannerIds);
				AdIdStore.saveNativeIds(context, game_id, nativeIds);
				AdIdStore.saveInterstitialIds(context, game_id, interstitialIds);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public synchronized static GlobalConfigLoader getInstance() {
		if (instance == null) {
			instance = new GlobalConfigLoader();
		}
		return instance;
	}

	/**
	 * compareAndSet lets only the first caller, across threads, submit the two jobs.
	 */
	public void start() {
		if (started.compareAndSet(false, true)) { // 保证只执行一次load
			AppExecutors2.getNetworkExecutor().execute(configTask);
			// 获取服务端广告配置
			AppExecutors2.getNetworkExecutor().execute(new Runnable() {
				@Override
				public void run() {
					loadAdvConfig();
				}
			});
			Logger2.debug(tag, "start execute");
		}
	}

	/**
	 * Blocks the caller up to 20 s on the current task; if that yields null, it runs a new task
	 * and waits up to 20 s more, about 40 s in all. A timeout, interruption or failed fetch in
	 * either wait returns null with no retry. For example, if start was never called, the first
	 * task never runs, get times out and null is returned.
	 */
	private GlobalConfig getGlobalConfig() {
		GlobalConfig config = null;
		try {
			if (configTask != null) {
				config = configTask.get(20, TimeUnit.SECONDS);
				Logger2.debug(tag, "getGlobalConfig first is null: " + (config == null));
			}
			if (config == null) {
				// The new task replaces the field, and its done hook writes the params again if it
				// succeeds.
				configTask = createConfigTask();
				AppExecutors2.getNetworkExecutor().execute(configTask);
				config = configTask.get(20, TimeUnit.SECONDS);
				Logger2.debug(tag, "getGlobalConfig second is null: " + (config == null));
			}
		} catch (ExecutionException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (TimeoutException e) {
			e.printStackTrace();
		}
		return config;
	}

	/**
	 * Returns null whenever getGlobalConfig does; a non-null config may still hold a null list.
	 */
	public Map<Integer, List<String>> getDownloadList() {
		Logger2.debug(tag, "getDownloadList begin..");
		GlobalConfig globalConfig = getGlobalConfig();
		Logger2.debug(tag, "getDownloadList end ..");
		if (globalConfig != null) {
			return globalConfig.downloadList;
		} else {
			return null;
		}
	}

	/**
	 * Fetched config: downloadList keyed by integer, and params, whose string values done reads by
	 * key.
	 */
	public static class GlobalConfig {

		public Map<Integer, List<String>> downloadList;

		public Map<String, String> params;
	}

	/**
	 * Reads the flag written by done; before a successful fetch, the result is whatever PrefsUtil
	 * returns for a missing key.
	 */
	public boolean isShowRecent() {
		return PrefsUtil.getBoolean(AppContext.getApplication(), "is_show_recent");
	}



}
