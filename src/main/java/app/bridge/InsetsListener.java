/*
 * Responds to inset changes for one of two screens chosen by kind, reading the insets selected by
 * mask 135 and returning the insets object it was given. Kind 1 casts target to
 * WallpaperCenterActivity, hands the four inset values to its placeholderView and then recomputes
 * root padding; any other kind casts target to SettingsActivity, stores the insets there and
 * updates its column layout.
 */
package app.bridge;

import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import app.wallpaper2.WallpaperPreviewPanel;

import com.tencent.deskgo.feature.catalog.WallpaperCenterActivity;
import com.tencent.deskgo.feature.settings.SettingsActivity;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class InsetsListener implements OnApplyWindowInsetsListener {

    public final int kind;

    public final Object target;
    public InsetsListener(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final WindowInsetsCompat onApplyWindowInsets(final View view, final WindowInsetsCompat insets) {
        if (this.kind == 1) {
            WallpaperCenterActivity wallpaperCenterActivity = (WallpaperCenterActivity) this.target;
            int i = WallpaperCenterActivity.DEFAULT_MODE;
            Intrinsics.checkNotNullParameter(view, "<unused var>");
            Insets systemInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
            Intrinsics.checkNotNullExpressionValue(systemInsets, "getInsets(...)");
            WallpaperPreviewPanel wallpaperPreviewPanel = wallpaperCenterActivity.placeholderView;
            // With no placeholderView the method calls Intrinsics.throwUninitializedPropertyAccessException and then throws, so neither
            // applyInsets nor updateRootPadding runs.
            if (wallpaperPreviewPanel == null) {
                Intrinsics.throwUninitializedPropertyAccessException("placeholder");
                throw null;
            }
            wallpaperPreviewPanel.applyInsets(Insets.of(systemInsets.left, systemInsets.top, systemInsets.right, systemInsets.bottom));
            wallpaperCenterActivity.updateRootPadding();
        } else {
            SettingsActivity settingsActivity = (SettingsActivity) this.target;
            List list = SettingsActivity.PRIVACY_ITEMS;
            Intrinsics.checkNotNullParameter(view, "<unused var>");
            Insets systemInsets2 = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
            Intrinsics.checkNotNullExpressionValue(systemInsets2, "getInsets(...)");
            settingsActivity.insets = systemInsets2;
            settingsActivity.updateColumnLayout();
        }
        return insets;
    }
}
