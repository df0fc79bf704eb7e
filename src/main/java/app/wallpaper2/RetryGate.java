/*
 * Groups the set-wallpaper button's permission check, setter launcher and busy listener with a
 * mutable active (busy) flag, which starts false. It defines no methods, only these public fields.
 */
package app.wallpaper2;

import app.livewallpaper.ActivityCallbackAdapter;

public final class RetryGate {

    public final WallpaperSupplier permissionCheck;

    public final ActivityCallbackAdapter launcher;

    public final WallpaperTaskFunction busyListener;

    public boolean active;

    public RetryGate(WallpaperSupplier wallpaperSupplier, ActivityCallbackAdapter activityCallbackAdapter, WallpaperTaskFunction wallpaperTaskFunction) {
        this.permissionCheck = wallpaperSupplier;
        this.launcher = activityCallbackAdapter;
        this.busyListener = wallpaperTaskFunction;
    }
}
