/*
 * The gallery's scenes in SceneType order, each with the wallpaper service that shows it; SceneView
 * pages over it and RectFitter.cyclicIndex wraps around it.
 */
package app.scene;

import java.util.ArrayList;
import java.util.List;

public final class SceneRegistry {
	public static final List<SceneInfo> entries = new ArrayList<>();

	static {
		String pkg = "com.tencent.deskgo.feature.vibedeskgo.";
		String[] services = {"legacy.GooseWallpaperService", "PixelWallpaperService", "KittenWallpaperService", "ShibaWallpaperService", "CapybaraWallpaperService", "SakuraWallpaperService", "WhaleWallpaperService", "RainWallpaperService", "CoastWallpaperService", "IslandsWallpaperService"};
		for (SceneType type : SceneType.values()) {
			entries.add(new SceneInfo(type, type.name(), null, pkg + services[type.ordinal()]));
		}
	}

	private SceneRegistry() {
	}
}
