/*
 * Function0 that opens an HttpURLConnection for url through WallpaperMediaLoader.openConnection;
 * both kinds make the identical call, so kind has no effect.
 */
package app.wallpaper;

import kotlin.jvm.functions.Function0;

import java.net.HttpURLConnection;

public final class ConnectionOpener implements Function0 {
	public final int kind;
	public final String url;

	public ConnectionOpener(String url, int kind) {
		this.kind = kind;
		this.url = url;
	}

	@Override
	public final Object invoke() {
		String url = this.url;
		switch (this.kind) {
			case 0:
				return (HttpURLConnection) WallpaperMediaLoader.openConnection.invoke(url);
			default:
				return (HttpURLConnection) WallpaperMediaLoader.openConnection.invoke(url);
		}
	}
}
