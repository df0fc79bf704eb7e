/*
 * Forwards JavaScript calls from the wallpaper center page to the activity's PageBridge, passing
 * the method name and JSON parameter to push; both kinds behave the same.
 */
package app.wallpaper2;

import com.tencent.deskgo.feature.catalog.WallpaperCenterActivity;

import app.bridge.PageBridge;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

/**
 * 把页面发来的 JS 调用转交给页面桥。
 */
public final class JsBridgeHandler implements Function2 {
    public final int kind;
    public final WallpaperCenterActivity activity;

    public JsBridgeHandler(WallpaperCenterActivity owner, int syntheticKind) {
        kind = syntheticKind;
        activity = owner;
    }

    @Override
    public final Object invoke(Object methodValue, Object paramValue) {
        Unit unitValue = Unit.INSTANCE;
        WallpaperCenterActivity owner = activity;
        String method = (String) methodValue;
        JSONObject param = (JSONObject) paramValue;
        switch (kind) {
            case 0: {
                int mode = WallpaperCenterActivity.DEFAULT_MODE;
                Intrinsics.checkNotNullParameter(method, "method");
                Intrinsics.checkNotNullParameter(param, "param");
                // The bridge is read at call time; while it is null, calls are dropped without
                // notice, and in either case the same Unit.INSTANCE value is returned.
                PageBridge bridge = owner.bridge;
                if (bridge != null) {
                    bridge.push(method, param);
                }
                return unitValue;
            }
            default: {
                int mode = WallpaperCenterActivity.DEFAULT_MODE;
                Intrinsics.checkNotNullParameter(method, "method");
                Intrinsics.checkNotNullParameter(param, "param");
                PageBridge bridge2 = owner.bridge;
                if (bridge2 != null) {
                    bridge2.push(method, param);
                }
                return unitValue;
            }
        }
    }
}
