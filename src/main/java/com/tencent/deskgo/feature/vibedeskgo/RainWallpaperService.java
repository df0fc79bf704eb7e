/*
 * Live wallpaper service bound to the RAINY_ROOFTOP scene: the theme field holds it, and
 * createSceneId hands it to SceneWallpaperService.
 */
package com.tencent.deskgo.feature.vibedeskgo;

import app.scene.SceneType;
import app.scene.SceneWallpaperService;

/** Wallpaper shell for the {@link SceneType#RAINY_ROOFTOP} scene. */
public final class RainWallpaperService extends SceneWallpaperService {
    public final SceneType theme = SceneType.RAINY_ROOFTOP;

    @Override
    public final SceneType createSceneId() {
        return this.theme;
    }
}
