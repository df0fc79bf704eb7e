/*
 * Forwards JavaScript calls from the wallpaper center page to the activity's PageBridge, passing
 * the method name and JSON parameter to push; both kinds behave the same.
 */
package app.wallpaper2;

import com.tencent.deskgo.feature.catalog.WallpaperCenterActivity;

import app.bridge.PageBridge;

import org.json.JSONObject;

/**
 * 把页面发来的 JS 调用转交给页面桥。
 */
public final class JsBridgeHandler implements s0.p_2 {
    public final int kind;
    public final WallpaperCenterActivity activity;

    public JsBridgeHandler(WallpaperCenterActivity owner, int syntheticKind) {
        kind = syntheticKind;
        activity = owner;
    }

    @Override
    public final Object f(Object methodValue, Object paramValue) {
        g0.m_2 unitValue = g0.m_2.a;
        WallpaperCenterActivity owner = activity;
        String method = (String) methodValue;
        JSONObject param = (JSONObject) paramValue;
        switch (kind) {
            case 0: {
                int mode = WallpaperCenterActivity.DEFAULT_MODE;
                t0.h_2.f(method, "method");
                t0.h_2.f(param, "param");
                // The bridge is read at call time; while it is null, calls are dropped without
                // notice, and in either case the same g0.m_2.a value is returned.
                PageBridge bridge = owner.bridge;
                if (bridge != null) {
                    bridge.push(method, param);
                }
                return unitValue;
            }
            default: {
                int mode = WallpaperCenterActivity.DEFAULT_MODE;
                t0.h_2.f(method, "method");
                t0.h_2.f(param, "param");
                PageBridge bridge2 = owner.bridge;
                if (bridge2 != null) {
                    bridge2.push(method, param);
                }
                return unitValue;
            }
        }
    }
}
