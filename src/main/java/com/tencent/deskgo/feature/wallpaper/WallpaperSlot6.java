/*
 * Wallpaper service bound to slot 6; the base class loads that slot's wallpaper.
 */
package com.tencent.deskgo.feature.wallpaper;

public final class WallpaperSlot6 extends WallpaperSlotService {
    public WallpaperSlot6() {
        super(6);
    }
}
