package app.wallpaper;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;

public abstract class WallpaperInfoCompat {
    // Only called on API 34 and above.
    public static WallpaperInfo getLockWallpaperInfo(WallpaperManager wallpaperManager) {
        return wallpaperManager.getWallpaperInfo(WallpaperManager.FLAG_LOCK);
    }
}
