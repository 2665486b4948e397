/*
 * Holds the process-wide Application and the screen width, height and density in static fields, so
 * init must run before anything reads them; until then every field is null or zero.
 */
package com.tordelia.pupolar.app.base;

import android.app.Application;
import android.content.Context;
import android.util.DisplayMetrics;

import com.tordelia.pupolar.app.util.ScreenUtil;

public class AppContext {

	public static Application application;
	/**
	 * The same Application, under the names other callers read.
	 */
	public static Application context;
	public static Application appContext;
	/**
	 * 屏幕宽度
	 */
	public static int screenWidth;
	/**
	 * 屏幕高度
	 */
	public static int screenHeight;

	public static float density;

	/**
	 * Stores the same app under all three names, then reads its display metrics, so app must not
	 * be null.
	 */
	public static final void init(Application app) {
		application = app;
		context = app;
		appContext = app;
		DisplayMetrics displayMetrics = application.getResources().getDisplayMetrics();
		screenWidth = ScreenUtil.getScreenWidth(displayMetrics);
		screenHeight = ScreenUtil.getScreenHeight(displayMetrics);
		density = displayMetrics.density;
	}

	/**
	 * Updates only the three application fields and leaves the screen values as init set them;
	 * unlike init, it is synchronized, as getApplication is.
	 */
	static synchronized void setApplication(Application application) {
		AppContext.application = application;
		AppContext.context = application;
		AppContext.appContext = application;
	}

	public static synchronized Context getApplication() {
		return AppContext.application;
	}
}
