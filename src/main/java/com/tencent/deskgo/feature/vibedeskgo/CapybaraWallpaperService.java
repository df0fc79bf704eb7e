/*
 * Live wallpaper service bound to the CAPYBARA_SPA scene: the theme field holds it, and
 * createSceneId hands it to SceneWallpaperService.
 */
package com.tencent.deskgo.feature.vibedeskgo;

import app.scene.SceneType;
import app.scene.SceneWallpaperService;

/** Wallpaper shell for the {@link SceneType#CAPYBARA_SPA} scene. */
public final class CapybaraWallpaperService extends SceneWallpaperService {
    public final SceneType theme = SceneType.CAPYBARA_SPA;

    @Override
    public final SceneType createSceneId() {
        return this.theme;
    }
}
