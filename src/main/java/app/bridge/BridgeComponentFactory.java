/*
 * Produces one value per kind each time invoke runs: kinds 0 and 1 return
 * GeneralUtils.isFeatureEnabled for WEB_MESSAGE_LISTENER and DOCUMENT_START_SCRIPT, kinds 2, 5 and
 * 7 return Unit.INSTANCE, kind 3 a Handler, kind 4 a pair of two strings, kind 6 a single-thread
 * executor, kind 8 a five-thread pool, and any other kind a new PolicyInjector. WebViewBridge
 * builds kinds 0 and 1.
 */
package app.bridge;

import android.os.Handler;
import android.os.HandlerThread;

import app.livewallpaper.VideoPlayback;

import com.tencent.deskgo.feature.catalog.WallpaperCenterActivity;

import java.util.concurrent.Executors;

import kotlin.Lazy;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import util.GeneralUtils;

import web.policy.PolicyInjector;

public final class BridgeComponentFactory implements Function0 {
    public final int kind;
    public BridgeComponentFactory(int i) {
        kind = i;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return GeneralUtils.isFeatureEnabled("WEB_MESSAGE_LISTENER");
            case 1:
                return GeneralUtils.isFeatureEnabled("DOCUMENT_START_SCRIPT");
            case 2:
                Lazy lazyHolder = VideoPlayback.workerDispatcher;
                return Unit.INSTANCE;
            case 3:
                // Every call starts a new thread named WallpaperVideo, started before getLooper so
                // the Handler is bound to that thread's looper.
                final HandlerThread handlerThread = new HandlerThread("WallpaperVideo");
                handlerThread.start();
                return new Handler(handlerThread.getLooper());
            case 4:
                return new Pair("YOUR_APP_ID", "YOUR_APP_KEY");
            case 5:
                return Unit.INSTANCE;
            case 6:
                int i2 = WallpaperCenterActivity.DEFAULT_MODE;
                return Executors.newSingleThreadExecutor();
            case 7:
                int i3 = WallpaperCenterActivity.DEFAULT_MODE;
                return Unit.INSTANCE;
            case 8:
                int i4 = WallpaperCenterActivity.DEFAULT_MODE;
                return Executors.newFixedThreadPool(5);
            default:
                int i5 = WallpaperCenterActivity.DEFAULT_MODE;
                return new PolicyInjector();
        }
    }
}
