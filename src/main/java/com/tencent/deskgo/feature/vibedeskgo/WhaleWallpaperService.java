/*
 * Live wallpaper service bound to the SKY_WHALE scene: the theme field holds it, and createSceneId
 * hands it to SceneWallpaperService.
 */
package com.tencent.deskgo.feature.vibedeskgo;

import app.scene.SceneType;
import app.scene.SceneWallpaperService;

/** Wallpaper shell for the {@link SceneType#SKY_WHALE} scene. */
public final class WhaleWallpaperService extends SceneWallpaperService {
    public final SceneType theme = SceneType.SKY_WHALE;

    @Override
    public final SceneType createSceneId() {
        return this.theme;
    }
}
