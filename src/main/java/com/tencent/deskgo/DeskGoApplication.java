/*
 * Application startup first reads an optional environment override from private preferences into
 * GeneralUtils.sEnvironmentOverride. It then initialises AppContext with the application and
 * starts a named background thread running StartupTask of kind 1.
 */
package com.tencent.deskgo;

import preview.StartupTask;

import sprite.AppContext;

import util.GeneralUtils;

import android.app.Application;
import android.content.SharedPreferences;

/** Application shell. */
public final class DeskGoApplication extends Application {

    @Override
    public final void onCreate() {
        super.onCreate();
        final SharedPreferences settings =
                getSharedPreferences("deskgo_environment", MODE_PRIVATE);
        // Stays null when the key was never written, because null is the supplied default.
        GeneralUtils.sEnvironmentOverride = settings.getString("environment_override", null);

        AppContext.init(this);

        // Seeds the first channel on a background thread.
        new Thread(new StartupTask(1, this), "first-channel-seed").start();
    }

    public static final int DEFAULT_FLAG = 0;
}
