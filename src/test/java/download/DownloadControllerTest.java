/*
 * Downloads: a DownloadTask run for the controller's current request fetches the URL through
 * the media cache, pushes rising progress up to 100, takes a slot for the file and opens the
 * setter with it; a URL the server does not have (404) ends in state 3 with no setter opened.
 * The fetch itself (WallpaperMediaLoader) waits for its issue, so the downloader here copies the
 * response of the app's connection opener (ValueMapper 15) into the cache file.
 */
package download;

import app.sequence.ValueMapper;
import app.wallpaper.MediaCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.io.FilesKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DownloadControllerTest {

	@Test
	public void twoDownloadsReachTheSetterAndAMissingOneFails() throws Exception {
		MediaCache cache = new MediaCache(new File(RuntimeEnvironment.getApplication().getCacheDir(), "dl"), 1 << 22, ".mp4");
		List<File> files = new ArrayList<>();
		List<JSONObject> pushes = new ArrayList<>();
		List<Object> opened = new ArrayList<>();
		DownloadController controller = new DownloadController(
				(id, url, progress) -> fetch(cache, (String) url, (Function2) progress),
				file -> { files.add((File) file); return files.size(); },
				slot -> null,
				() -> true,
				slot -> opened.add(slot),
				() -> true,
				(event, body) -> event.equals("PicDownloadStatus") && pushes.add((JSONObject) body),
				task -> null,
				task -> ((Function0) task).invoke());
		byte[][] bodies = {new byte[100000], new byte[30000]};
		Arrays.fill(bodies[0], (byte) 7);
		Arrays.fill(bodies[1], (byte) 9);
		try (MockWebServer server = new MockWebServer()) {
			for (byte[] body : bodies) {
				server.enqueue(new MockResponse().setBody(new Buffer().write(body)));
			}
			server.enqueue(new MockResponse().setResponseCode(404));
			for (String id : new String[]{"a", "b", "c"}) {
				DownloadRequest request = new DownloadRequest(id, controller.generation);
				controller.current = request;
				new DownloadTask(controller, request, "http://localhost:" + server.getPort() + "/" + id + ".mp4", 0).invoke();
			}
		}
		assertEquals(2, files.size());
		assertArrayEquals(bodies[0], FilesKt.readBytes(files.get(0)));
		assertArrayEquals(bodies[1], FilesKt.readBytes(files.get(1)));
		assertEquals(Arrays.asList(1, 2), opened);
		for (String id : new String[]{"a", "b"}) {
			List<Integer> progress = new ArrayList<>();
			for (JSONObject push : pushes) {
				if (push.getString("id").equals(id)) {
					assertEquals(1, push.getInt("state"));
					progress.add(push.getInt("progress"));
				}
			}
			assertTrue(progress.size() > 1);
			for (int i = 1; i < progress.size(); i++) {
				assertTrue(progress.get(i - 1) < progress.get(i));
			}
			assertEquals(100, (int) progress.get(progress.size() - 1));
		}
		JSONObject failed = pushes.get(pushes.size() - 1);
		assertEquals("c", failed.getString("id"));
		assertEquals(3, failed.getInt("state"));
	}

	private static File fetch(MediaCache cache, String url, Function2 progress) {
		try {
			return cache.fetch(url, 1 << 20, file -> copy(url, (File) file, progress));
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}

	// Copies the response into the cache's file, telling progress the bytes so far and the length.
	private static Object copy(String url, File file, Function2 progress) {
		HttpURLConnection connection = (HttpURLConnection) new ValueMapper(15).invoke(url);
		long total = connection.getContentLengthLong();
		try (InputStream in = connection.getInputStream(); FileOutputStream out = new FileOutputStream(file)) {
			byte[] buffer = new byte[16384];
			long done = 0;
			for (int n; (n = in.read(buffer)) > 0; ) {
				out.write(buffer, 0, n);
				done += n;
				progress.invoke(done, total);
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return file;
	}
}
