/*
 * Wallpaper service bound to slot 3; the base class loads that slot's wallpaper.
 */
package com.tencent.deskgo.feature.wallpaper;

public final class WallpaperSlot3 extends WallpaperSlotService {
    public WallpaperSlot3() {
        super(3);
    }
}
