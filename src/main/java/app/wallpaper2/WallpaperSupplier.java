/*
 * Produces lazily requested values for the wallpaper center activity, one per kind. These are a
 * RetryGate wired to a permission check, the default wallpaper setter launcher and a task
 * callback; page objects from WallpaperUtils; a permission check that shows an explanatory dialog;
 * the activity's foreground value; the page URL carrying the encoded client version and channel; a
 * new PermissionPrompt; and a wrapper around a tracker. Any throwable, checked or not, leaves
 * invoke() unchanged.
 */
package app.wallpaper2;

import androidx.window.java.layout.WindowInfoTrackerCallbackAdapter;
import androidx.window.layout.WindowInfoTracker;

import com.tencent.deskgo.feature.catalog.WallpaperCenterActivity;

import app.math.FloatClamp;
import app.livewallpaper.ActivityCallbackAdapter;
import app.page.WallpaperUtils;
import download.PermissionPrompt;

import java.net.URLEncoder;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

/**
 * 壁纸中心页面的延迟取值，kind 决定返回的内容。
 */
public final class WallpaperSupplier implements Function0 {
    public final int kind;
    public final WallpaperCenterActivity activity;

    public WallpaperSupplier(WallpaperCenterActivity owner, int syntheticKind) {
        kind = syntheticKind;
        activity = owner;
    }

    @Override
    public final Object invoke() {
        try {
            boolean allowed = true;
            switch (kind) {
                case 0: {
                    int mode = WallpaperCenterActivity.DEFAULT_MODE;
                    WallpaperCenterActivity host = activity;
                    // The gate reuses this class for its permission check (kind 5) and takes an
                    // adapter bound to launchDefaultWallpaperSetter plus a WallpaperTaskFunction
                    // of kind 6, all tied to the same activity.
                    return new RetryGate(new WallpaperSupplier(host, 5), new ActivityCallbackAdapter(0, host, WallpaperCenterActivity.class, "launchDefaultWallpaperSetter", "launchDefaultWallpaperSetter()Z", 0, 4), new WallpaperTaskFunction(host, 6));
                }
                case 1: {
                    int mode = WallpaperCenterActivity.DEFAULT_MODE;
                    return WallpaperUtils.channel(activity);
                }
                case 2: {
                    int mode = WallpaperCenterActivity.DEFAULT_MODE;
                    PermissionPrompt permissionPrompt = activity.getPermissionChecker();
                    // allowed starts true and turns false only on this branch, after the dialog
                    // telling the user how to allow setting the wallpaper; kind 5 repeats this
                    // logic.
                    if (Intrinsics.areEqual(permissionPrompt.permissionCheck.invoke(), Boolean.FALSE)) {
                        permissionPrompt.showDialog("请允许设置壁纸", "请在小鹅桌面的“权限管理”或“其他权限”中，将“设置壁纸”改为允许，再返回点击“设置壁纸”。");
                        allowed = false;
                    }
                    return Boolean.valueOf(allowed);
                }
                case 3: {
                    return activity.foreground;
                }
                case 4: {
                    int mode = WallpaperCenterActivity.DEFAULT_MODE;
                    return WallpaperUtils.firstChannel(activity);
                }
                case 5: {
                    int mode = WallpaperCenterActivity.DEFAULT_MODE;
                    PermissionPrompt permissionPrompt2 = activity.getPermissionChecker();
                    if (Intrinsics.areEqual(permissionPrompt2.permissionCheck.invoke(), Boolean.FALSE)) {
                        permissionPrompt2.showDialog("请允许设置壁纸", "请在小鹅桌面的“权限管理”或“其他权限”中，将“设置壁纸”改为允许，再返回点击“设置壁纸”。");
                        allowed = false;
                    }
                    return Boolean.valueOf(allowed);
                }
                case 6: {
                    int mode = WallpaperCenterActivity.DEFAULT_MODE;
                    WallpaperCenterActivity owner = activity;
                    String version = FloatClamp.versionOf(owner);
                    String channel = owner.getChannel();
                    Intrinsics.checkNotNullParameter(channel, "channel");
                    // The fragment is built as "#/" and is never null, so the URL always ends with
                    // it after the query string.
                    String fragment = "#".concat("/");
                    // Both query values are URL-encoded as UTF-8, so for example a channel of "a
                    // b" becomes "a+b"; the version goes through FloatClamp.encodeVersion before
                    // encoding.
                    return "https://webcdn.example/pcmgr_webview/v18/prod/wallpaper_mobile/index.html?host=app&platform=android&sdkVersion=1&theme=dark&clientVersion=" + URLEncoder.encode(FloatClamp.encodeVersion(version), "UTF-8") + "&channel=" + URLEncoder.encode(channel, "UTF-8") + (fragment == null ? "" : fragment);
                }
                case 7: {
                    int mode = WallpaperCenterActivity.DEFAULT_MODE;
                    return new PermissionPrompt(activity);
                }
                default: {
                    int mode = WallpaperCenterActivity.DEFAULT_MODE;
                    WindowInfoTracker tracker = WindowInfoTracker.getOrCreate(activity);
                    return new WindowInfoTrackerCallbackAdapter(tracker);
                }
            }
        } catch (Throwable thrown) {
            // Because T is inferred as RuntimeException here, checked exceptions pass through
            // without being declared or wrapped; the throw keyword only satisfies flow analysis,
            // since the helper never returns.
            throw rethrowUnchecked(thrown);
        }
    }

    // 受检异常（如 URLEncoder 的编码异常）原样抛出
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
