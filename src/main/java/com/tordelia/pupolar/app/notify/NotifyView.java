/*
 * Shows an in-app notification banner as a panel window over whichever activity is resumed, using
 * NotifyBean data from the presenter set through attachPresenter. showNotify removes any banner
 * already on screen, inflates a fresh layout, and attaches it with the resumed activity's window
 * token. It then fills the avatar, texts and button icons. A main-looper countdown removes the
 * banner after a number of seconds, and a ForegroundWatcher removes it when its host activity is
 * destroyed. The showing flag guards each add and remove, so the window is attached at most once
 * at a time.
 */
package com.tordelia.pupolar.app.notify;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.tordelia.pupolar.R;
import com.tordelia.pupolar.app.base.AppContext;
import com.tordelia.pupolar.app.social.module.chatpage.GameBoxChatActivity;
import com.tordelia.pupolar.app.util.ActivityLifecycleTracker;
import com.tordelia.pupolar.app.util.Logger2;
import com.tordelia.pupolar.app.util.ScreenUtil;
import com.tordelia.pupolar.app.view.BitmapUtils;

public class NotifyView implements View.OnClickListener, NotifyContract.NotifyView {

	@Override
	public void onClick(View v) {
		// Only the accept and ignore buttons register this listener in inflateView. A tap does not
		// dismiss the banner by itself; what follows is left to the presenter.
		switch (v.getId()) {
		case R.id.accept:
			presenter.onAccept();
			break;
		case R.id.ignore:
			presenter.onIgnore();
			break;
		default:
			break;
		}
	}

	/**
	 * Ties the banner to the activity whose window token it borrowed. It is registered in
	 * showWindow and unregistered in dismissView. When that activity is destroyed, it unregisters
	 * itself and removes the banner, so the panel does not stay attached to a dead activity's
	 * token.
	 */
	private class ForegroundWatcher extends ActivityLifecycleTracker.LifecycleListener {
		private ActivityLifecycleTracker tracker;
		private Activity activity;

		ForegroundWatcher(ActivityLifecycleTracker tracker, Activity activity) {
			this.tracker = tracker;
			this.activity = activity;
		}

		public void show() {
			tracker.addListener(activity, this);
		}

		public void hide() {
			tracker.removeListener(activity);
		}

		@Override
		protected void onDestroyed() {
			tracker.removeListener(activity);
			dismissView();
		}
	}

	/**
	 * Glide transformation for the avatar: it draws the source as a circle with a white border on
	 * an output-sized bitmap.
	 */
	private static class HeadPhotoTransformation extends BitmapTransformation {

		private Context context;

		public HeadPhotoTransformation(Context context) {
			super(context);
			this.context = context.getApplicationContext();
		}

		@Override
		protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
			// Reuses a pooled ARGB_8888 bitmap of the target size when Glide has one, otherwise
			// allocates a new one.
			Bitmap result = pool.get(outWidth, outHeight, Bitmap.Config.ARGB_8888);
			if (result == null) {
				result = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
			}
			// The border width is read from a dimen resource, so it is already in pixels for the
			// current density.
			int borderWidth = context.getResources().getDimensionPixelSize(R.dimen.home_photo_border);
			BitmapUtils.drawCircularBitmap(result, toTransform, outWidth, outHeight, borderWidth, Color.WHITE);
			return result;
		}

		@Override
		public String getId() {
			// Glide uses this id in its cache key, so the bordered circle is cached apart from
			// plain loads of the same URL.
			return "notify_Header_Photo";
		}
	}

	private WindowManager.LayoutParams layoutParams;
	private WindowManager windowManager;
	private View rootView;
	private ImageView headImage;
	private TextView primaryText, secondaryText;
	private ImageView ignoreButton, acceptButton;
	private boolean showing;
	private NotifyContract.NotifyPresenter presenter;
	/**
	 * Countdown loop on the main looper: each message 1 either decrements countdown and reposts
	 * itself one second later or, at zero, removes the banner. With countdown 5 the first message
	 * runs at once, and the count goes 5→4 at 0 s through 1→0 at 4 s, so the banner is dismissed
	 * at about 5 s.
	 */
	final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				if (countdown > 0) {
					countdown--;
					handler.sendEmptyMessageDelayed(1, 1000);
				} else {
					dismissView();
				}
			}
		}
	};
	public Context context;
	/**
	 * Seconds left before the banner dismisses itself, set in showWindow from the bean's priority.
	 */
	private int countdown;
	private ActivityLifecycleTracker activityTracker;
	private ForegroundWatcher foregroundWatcher;

	/**
	 * Only the layout parameters are built here; the view itself is inflated again for each
	 * notification.
	 */
	public NotifyView() {
		context = AppContext.application;
		activityTracker = ActivityLifecycleTracker.getInstance();
		initLayoutParams();
	}

	private void initLayoutParams() {
		Resources resources = context.getResources();
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

		layoutParams = new WindowManager.LayoutParams();
		// An application panel needs an activity window token, which showWindow supplies before
		// each add.
		layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
		layoutParams.gravity = Gravity.TOP | Gravity.CENTER;
		layoutParams.format = PixelFormat.TRANSLUCENT;
		// Not focusable, so key input keeps going to the activity beneath the banner.
		layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

		// The width spans the screen minus the padding on both sides, e.g. a 1080 px screen with
		// 24 px padding gives 1032 px. The top-margin dimen is the y offset under top gravity.
		layoutParams.width = ScreenUtil.getScreenWidth(resources.getDisplayMetrics())
				- resources.getDimensionPixelSize(R.dimen.notify_window_padding) * 2;
		layoutParams.height = resources.getDimensionPixelSize(R.dimen.notify_window_height);
		layoutParams.x = 0;
		layoutParams.y = resources.getDimensionPixelSize(R.dimen.notify_window_top_margin);
	}

	private void inflateView() {
		LayoutInflater inflate = LayoutInflater.from(context);
		// Inflated with no parent because the window manager hosts it. The fields are reassigned
		// on every call, so they always point at the current banner.
		View rootView = inflate.inflate(R.layout.notify_custom_layout, null);
		this.rootView = rootView;
		headImage = (ImageView) rootView.findViewById(R.id.headImg);
		primaryText = (TextView) rootView.findViewById(R.id.primary_text);
		secondaryText = (TextView) rootView.findViewById(R.id.secondary_text);
		ignoreButton = (ImageView) rootView.findViewById(R.id.ignore);
		acceptButton = (ImageView) rootView.findViewById(R.id.accept);

		ignoreButton.setOnClickListener(this);
		acceptButton.setOnClickListener(this);
	}

	@Override
	public void attachPresenter(NotifyContract.NotifyPresenter presenter) {
		this.presenter = presenter;
	}

	@Override
	public void showNotify(NotifyBean bean) {
		// Nothing is shown while the app is in the background.
		if (!activityTracker.isForeground()) {
			return;
		}

		// Any banner still showing is removed first, so a new notification replaces it and
		// restarts the countdown.
		dismissView();
		inflateView();

		showWindow(bean.priority);

		// cancelable selects the circular bordered avatar; otherwise the avatar is only
		// center-cropped. A positive flags value is used as the placeholder drawable resource;
		// otherwise the default female avatar is used.
		if (bean.cancelable) {
			Glide.with(context).load(bean.avatarUrl).centerCrop()
					.placeholder(bean.flags > 0 ? bean.flags : R.drawable.avatar_female)
					.diskCacheStrategy(DiskCacheStrategy.ALL).transform(new HeadPhotoTransformation(context))
					.into(headImage);
		} else {
			Glide.with(context).load(bean.avatarUrl).centerCrop()
					.placeholder(bean.flags > 0 ? bean.flags : R.drawable.avatar_female)
					.diskCacheStrategy(DiskCacheStrategy.ALL).into(headImage);
		}

		// A null title keeps the layout's own text, while a null message hides the second line.
		if (bean.title != null) {
			primaryText.setText(bean.title);
		}

		if (bean.message != null) {
			secondaryText.setText(bean.message);
		} else {
			secondaryText.setVisibility(View.GONE);
		}

		// A zero icon resource hides the matching button, so a bean can show none, one or both
		// actions.
		if (bean.ignoreIconRes == 0) {
			ignoreButton.setVisibility(View.GONE);
		} else {
			ignoreButton.setVisibility(View.VISIBLE);
			ignoreButton.setImageResource(bean.ignoreIconRes);
		}
		if (bean.agreeIconRes == 0) {
			acceptButton.setVisibility(View.GONE);
		} else {
			acceptButton.setVisibility(View.VISIBLE);
			acceptButton.setImageResource(bean.agreeIconRes);
		}
	}

	private void showWindow(int priority) {
		// If no activity is resumed, or its decor view is not attached to a window yet (null
		// token), the banner is not added.
		if (!showing) {
			Activity foreActivity = activityTracker.getResumedActivity();
			if (foreActivity == null) {
				return;
			}
			layoutParams.token = foreActivity.getWindow().getDecorView().getWindowToken();
			if (layoutParams.token == null) {
				return;
			}
			// Clears any countdown left over before starting a new one. Priority 0 maps to the
			// 5-second default and a positive priority is the number of seconds. A negative
			// priority posts no message, so the banner stays until something else dismisses it.
			handler.removeMessages(1);
			countdown = priority == 0 ? 5 : priority;
			if (countdown > 0) {
				handler.sendEmptyMessage(1);
			}
			windowManager.addView(rootView, layoutParams);
			showing = true;

			// A new watcher is created on each show, bound to the activity whose token the window
			// uses.
			foregroundWatcher = new ForegroundWatcher(activityTracker, foreActivity);
			foregroundWatcher.show();
		}
	}

	@Override
	public void dismissView() {
		// The showing check makes repeat calls do nothing. removeViewImmediate detaches the window
		// synchronously before the flag is cleared.
		if (showing) {
			handler.removeMessages(1);
			windowManager.removeViewImmediate(rootView);
			showing = false;

			if (foregroundWatcher != null) {
				foregroundWatcher.hide();
			}
		}
	}

	@Override
	public void showFriendInvite(String idStr, String nickName) {
		// parseLong throws NumberFormatException for a non-numeric id. The chat is opened only
		// when there is a resumed activity to start it from.
		long userId = Long.parseLong(idStr);
		Activity foreActivity = activityTracker.getResumedActivity();
		if (foreActivity != null) {
			GameBoxChatActivity.startChatIfAllowed(foreActivity, userId, 1, userId, null, true);
		}
	}

	@Override
	public void openIntent(Intent intent) {
		// Starts the intent from the resumed activity's context; with none resumed, the intent is
		// dropped after the debug log.
		Activity foreActivity = activityTracker.getResumedActivity();
		Logger2.debug(
				"NotifyView",
				"toBattle, foreActivity:" + ((foreActivity != null) ? foreActivity.toString() : "null"));
		if (foreActivity != null) {
			foreActivity.startActivity(intent);
		}
	}
}
