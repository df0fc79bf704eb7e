/*
 * Live wallpaper service bound to the COASTAL_TRAIN scene: the theme field holds it, and
 * createSceneId hands it to SceneWallpaperService.
 */
package com.tencent.deskgo.feature.vibedeskgo;

import app.scene.SceneType;
import app.scene.SceneWallpaperService;

/** Wallpaper shell for the {@link SceneType#COASTAL_TRAIN} scene. */
public final class CoastWallpaperService extends SceneWallpaperService {
    public final SceneType theme = SceneType.COASTAL_TRAIN;

    @Override
    public final SceneType createSceneId() {
        return this.theme;
    }
}
