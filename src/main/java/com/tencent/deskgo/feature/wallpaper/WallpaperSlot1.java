/*
 * Wallpaper service bound to slot 1; the base class loads that slot's wallpaper.
 */
package com.tencent.deskgo.feature.wallpaper;

public final class WallpaperSlot1 extends WallpaperSlotService {
    public WallpaperSlot1() {
        super(1);
    }
}
