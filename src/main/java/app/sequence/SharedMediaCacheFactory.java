/*
 * Creates the shared media cache over one directory the first time its path is asked for
 * (WallpaperMediaLoader.getMediaCache, through DispatchFunction kind 1). Videos are kept under
 * the .mp4 extension, with room for two at the 160 MiB download limit.
 */
package app.sequence;

import app.wallpaper.MediaCache;

import kotlin.jvm.functions.Function1;

import java.io.File;

public final class SharedMediaCacheFactory implements Function1 {
	public final int kind;
	public final String path;

	public SharedMediaCacheFactory(int kind, String path) {
		this.kind = kind;
		this.path = path;
	}

	@Override
	public final Object invoke(Object key) {
		return new MediaCache(new File(this.path), 2 * 167772160L, ".mp4");
	}
}
