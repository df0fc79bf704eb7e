/*
 * Groups a WallpaperSupplier, a ready callback and a WallpaperTaskFunction with a mutable active
 * flag, which starts false. It defines no methods, only these public fields.
 */
package app.wallpaper2;

import app.livewallpaper.ActivityCallbackAdapter;

public final class RetryGate {

    public final WallpaperSupplier store;

    public final ActivityCallbackAdapter onReady;

    public final WallpaperTaskFunction timer;

    public boolean active;

    public RetryGate(WallpaperSupplier wallpaperSupplier, ActivityCallbackAdapter activityCallbackAdapter, WallpaperTaskFunction wallpaperTaskFunction) {
        this.store = wallpaperSupplier;
        this.onReady = activityCallbackAdapter;
        this.timer = wallpaperTaskFunction;
    }
}
