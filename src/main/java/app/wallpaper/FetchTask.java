/*
 * One fetch through a MediaCache, run under the key's lock: a valid cached file is returned as it
 * is; otherwise room is reserved, the download writes the file, and its .meta sidecar records
 * "1:length:checksum" so that a later fetch finds it again.
 * Kinds 1 and 2 carry a download's byte counts from ProgressCallback: kind 1 pushes a
 * PicDownloadStatus for a current DownloadRequest, kind 2 a PreDownloadStatus for a pending
 * PreDownloadRequest, each state 1 with the percentage, only when the percentage went up.
 */
package app.wallpaper;

import android.os.SystemClock;

import download.DownloadController;
import download.DownloadRequest;
import download.PreDownloadRequest;
import download.PreDownloader;

import kotlin.Unit;
import kotlin.io.FilesKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.text.Charsets;

import org.json.JSONObject;

import java.io.File;

public final class FetchTask implements Function0 {
	public final MediaCache cache;
	public final String key;
	public final Function1 download;
	/** The byte limit for kind 0; the bytes downloaded so far for kinds 1 and 2. */
	public final long size;
	public final int kind;
	public final Object owner;
	public final Object request;
	public final Long total;

	public FetchTask(MediaCache cache, String key, Function1 download, long size) {
		this.cache = cache;
		this.key = key;
		this.download = download;
		this.size = size;
		this.kind = 0;
		this.owner = null;
		this.request = null;
		this.total = null;
	}

	public FetchTask(Object owner, Object request, long downloaded, Long total, int kind) {
		this.cache = null;
		this.key = null;
		this.download = null;
		this.size = downloaded;
		this.kind = kind;
		this.owner = owner;
		this.request = request;
		this.total = total;
	}

	@Override
	public final Object invoke() {
		try {
			if (this.kind != 0) {
				return progress();
			}
			return fetch();
		} catch (Exception e) {
			throw MediaCache.<RuntimeException>sneakyThrow(e);
		}
	}

	private File fetch() throws Exception {
		MediaCache cache = this.cache;
		String name = cache.fileNameFor(this.key);
		File file = new File(cache.directory, name);
		if (cache.isValid(file)) {
			return file;
		}
		file.delete();
		cache.metaFileFor(file).delete();
		cache.reserve(name, this.size);
		try {
			this.download.invoke(file);
			FilesKt.writeText(cache.metaFileFor(file), "1:" + file.length() + ":" + MediaCache.checksum(file), Charsets.UTF_8);
		} finally {
			cache.protectedSizes.remove(name);
		}
		return file;
	}

	// An unknown or zero total gives no percentage, so nothing is pushed.
	private Object progress() throws Exception {
		if (this.total == null || this.total <= 0) {
			return Unit.INSTANCE;
		}
		int percent = (int) Math.min(100L, this.size * 100 / this.total);
		JSONObject body = new JSONObject().put("state", 1).put("progress", percent);
		if (this.kind == 1) {
			DownloadController controller = (DownloadController) this.owner;
			DownloadRequest request = (DownloadRequest) this.request;
			if (controller.isCurrent(request) && percent > request.progress) {
				request.progress = percent;
				request.lastUpdateTime = SystemClock.elapsedRealtime();
				controller.pusher.invoke("PicDownloadStatus", body.put("id", request.requestId));
			}
		} else {
			PreDownloader preDownloader = (PreDownloader) this.owner;
			PreDownloadRequest request = (PreDownloadRequest) this.request;
			if (preDownloader.pending.get(request.requestId) == request && percent > request.progress) {
				request.progress = percent;
				preDownloader.pusher.invoke("PreDownloadStatus", body.put("id", request.requestId));
			}
		}
		return Unit.INSTANCE;
	}
}
