/*
 * Re-runs an activity's layout calculation whenever the observed view is laid out again: kind 0
 * updates the wallpaper center's root padding, and any other kind recomputes the settings screen's
 * columns.
 */
package app.wallpaper2;

import android.app.Activity;
import android.view.View;

import com.tencent.deskgo.feature.catalog.WallpaperCenterActivity;
import com.tencent.deskgo.feature.settings.SettingsActivity;

import java.util.List;

/**
 * 布局变化时让所属页面重新计算布局，kind 决定页面类型。
 */
public final class LayoutChangeListener implements View.OnLayoutChangeListener {
    public final int kind;
    public final Activity activity;

    public LayoutChangeListener(Activity owner, int syntheticKind) {
        kind = syntheticKind;
        activity = owner;
    }

    @Override
    public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        Activity owner = activity;
        switch (kind) {
            case 0: {
                int mode = WallpaperCenterActivity.DEFAULT_MODE;
                ((WallpaperCenterActivity) owner).updateRootPadding();
                return;
            }
            default: {
                List items = SettingsActivity.PRIVACY_ITEMS;
                ((SettingsActivity) owner).updateColumnLayout();
                return;
            }
        }
    }
}
