/*
 * Live wallpaper service bound to the PIXEL_ADVENTURE scene: the theme field holds it, and
 * createSceneId hands it to SceneWallpaperService.
 */
package com.tencent.deskgo.feature.vibedeskgo;

import app.scene.SceneType;
import app.scene.SceneWallpaperService;

/** Wallpaper shell for the {@link SceneType#PIXEL_ADVENTURE} scene. */
public final class PixelWallpaperService extends SceneWallpaperService {
    public final SceneType theme = SceneType.PIXEL_ADVENTURE;

    @Override
    public final SceneType createSceneId() {
        return this.theme;
    }
}
