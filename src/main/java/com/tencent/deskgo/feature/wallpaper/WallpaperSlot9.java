/*
 * Wallpaper service bound to slot 9; the base class loads that slot's wallpaper.
 */
package com.tencent.deskgo.feature.wallpaper;

public final class WallpaperSlot9 extends WallpaperSlotService {
    public WallpaperSlot9() {
        super(9);
    }
}
