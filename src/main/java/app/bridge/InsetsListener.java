/*
 * Responds to inset changes for one of two screens chosen by kind, reading the insets selected by
 * mask 135 and returning the insets object it was given. Kind 1 casts target to
 * WallpaperCenterActivity, hands the four inset values to its placeholderView and then recomputes
 * root padding; any other kind casts target to SettingsActivity, stores the insets there and
 * updates its column layout.
 */
package app.bridge;

import android.view.View;

import app.wallpaper2.WallpaperPreviewPanel;

import com.tencent.deskgo.feature.catalog.WallpaperCenterActivity;
import com.tencent.deskgo.feature.settings.SettingsActivity;

import java.util.List;

import k.c_2;
import k.w_2;

public final class InsetsListener implements c_2 {

    public final int kind;

    public final Object target;
    public InsetsListener(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final w_2 a(final View view, final w_2 insets) {
        if (this.kind == 1) {
            WallpaperCenterActivity wallpaperCenterActivity = (WallpaperCenterActivity) this.target;
            int i = WallpaperCenterActivity.DEFAULT_MODE;
            t0.h_2.f(view, "<unused var>");
            g.b_2 systemInsets = insets.a.f(135);
            t0.h_2.e(systemInsets, "getInsets(...)");
            WallpaperPreviewPanel wallpaperPreviewPanel = wallpaperCenterActivity.placeholderView;
            // With no placeholderView the method calls t0.h_2.k and then throws, so neither
            // applyInsets nor updateRootPadding runs.
            if (wallpaperPreviewPanel == null) {
                t0.h_2.k("placeholder");
                throw null;
            }
            wallpaperPreviewPanel.applyInsets(g.b_2.a(systemInsets.a, systemInsets.b, systemInsets.c, systemInsets.d));
            wallpaperCenterActivity.updateRootPadding();
        } else {
            SettingsActivity settingsActivity = (SettingsActivity) this.target;
            List list = SettingsActivity.PRIVACY_ITEMS;
            t0.h_2.f(view, "<unused var>");
            g.b_2 systemInsets2 = insets.a.f(135);
            t0.h_2.e(systemInsets2, "getInsets(...)");
            settingsActivity.insets = systemInsets2;
            settingsActivity.updateColumnLayout();
        }
        return insets;
    }
}
