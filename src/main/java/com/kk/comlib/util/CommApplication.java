/*
 * Application base: onCreate runs the subclass's Create once, after the platform setup. Activities
 * read GlobalParas through BaseTitleActivity.application.
 */
package com.kk.comlib.util;

import android.app.Application;

import service.GlobalParas;

/**
 * Application base of the apps: holds the shared GlobalParas and hands start-up to Create().
 */
public abstract class CommApplication extends Application {
	public GlobalParas GlobalParas;

	@Override
	public void onCreate() {
		super.onCreate();
		Create();
	}

	public abstract void Create();
}
