/*
 * Live wallpaper service whose scene is always the GOOSE_CLOUD scene type, set once in the
 * constructor.
 */
package com.tencent.deskgo.feature.vibedeskgo.legacy;

import app.scene.SceneType;
import app.scene.SceneWallpaperService;

public final class GooseWallpaperService extends SceneWallpaperService {
    public final SceneType wallpaperSource;

    public GooseWallpaperService() {
        this.wallpaperSource = SceneType.GOOSE_CLOUD;
    }

    @Override
    public final SceneType createSceneId() {
        return this.wallpaperSource;
    }
}
