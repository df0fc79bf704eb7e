/*
 * The centre opened after consent loads the catalogue page from the configured origin, and page
 * calls posted through the JS bridge reach the activity's native handlers and are answered in the
 * page. Robolectric's WebView has no engine behind androidx.webkit, so the two shadows below stand
 * in for it: they report WEB_MESSAGE_LISTENER supported and keep the listener that onCreate
 * registers, and the test posts the page's messages to it as the page's nativeCall would. The
 * placeholder's "Set wallpaper" opens the scene setter through the centre's gate, and its preview
 * stays still behind the splash.
 */
package com.tencent.deskgo.feature.catalog;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.net.Uri;
import android.webkit.WebView;

import androidx.webkit.WebMessageCompat;
import androidx.webkit.WebViewCompat;
import androidx.webkit.WebViewFeature;
import app.scene.LoadedScene;
import app.wallpaper2.WallpaperPreviewPanel;
import com.tencent.deskgo.feature.vibedeskgo.legacy.GooseWallpaperService;
import com.tencent.deskgo.feature.settings.SettingsActivity;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;
import util.GeneralUtils;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "androidx.webkit",
		shadows = {WallpaperCenterActivityTest.MessageListenerFeature.class, WallpaperCenterActivityTest.MessageListenerHost.class})
public class WallpaperCenterActivityTest {
	@Implements(WebViewFeature.class)
	public static class MessageListenerFeature {
		@Implementation
		public static boolean isFeatureSupported(String feature) {
			return WebViewFeature.WEB_MESSAGE_LISTENER.equals(feature);
		}
	}

	@Implements(WebViewCompat.class)
	public static class MessageListenerHost {
		static WebViewCompat.WebMessageListener listener;
		static Set<String> origins;

		@Implementation
		public static void addWebMessageListener(WebView view, String name, Set<String> allowedOrigins,
				WebViewCompat.WebMessageListener messageListener) {
			listener = messageListener;
			origins = allowedOrigins;
		}
	}

	@Test
	public void pageCallsReachTheirHandlersAndAreAnswered() {
		WallpaperCenterActivity activity = centre();
		String origin = GeneralUtils.pageOrigin();
		assertEquals(origin + "/", activity.webView.getUrl());
		assertNotNull(activity.bridge);
		assertEquals(Set.of(origin), MessageListenerHost.origins);
		ShadowWebView web = Shadows.shadowOf(activity.webView);
		// Without document-start scripts, each page start installs the nativeCall shim.
		web.getWebViewClient().onPageStarted(activity.webView, origin + "/", null);
		assertTrue(web.getLastEvaluatedJavascript().contains("window.external, \"nativeCall\""));

		post(activity, "{\"name\":\"onPageReady\"}", origin);
		post(activity, call("QuerySupportFunc", 1), origin);
		assertTrue(web.getLastEvaluatedJavascript(), web.getLastEvaluatedJavascript().contains("var s=1;var d={\"code\":0"));

		post(activity, call("OpenSettingPage", 2), origin);
		assertEquals(SettingsActivity.class.getName(),
				Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(web.getLastEvaluatedJavascript(), web.getLastEvaluatedJavascript().contains("var s=2;var d={\"code\":0"));

		post(activity, call("FirstScreenReady", 3), origin);
		assertTrue(activity.pageState.ready);

		// Another origin is dropped without an answer.
		post(activity, call("OpenSettingPage", 4), "https://elsewhere.invalid");
		assertNull(Shadows.shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void setWallpaperLaunchesTheSceneSetterOnceAndItsResultEndsTheLaunch() {
		// On this maker the wallpaper permission is checked; left undecided, it lets the launch
		// through and an unconfirmed result prompts.
		ShadowBuild.setManufacturer("Xiaomi");
		WallpaperCenterActivity activity = centre();
		Shadows.shadowOf(activity.getSystemService(AppOpsManager.class)).setMode(10045,
				activity.getApplicationInfo().uid, activity.getPackageName(), AppOpsManager.MODE_DEFAULT);
		ShadowActivity shadow = Shadows.shadowOf(activity);
		activity.placeholderView.setWallpaperButton.performClick();
		ShadowActivity.IntentForResult picker = shadow.getNextStartedActivityForResult();
		assertEquals(603, picker.requestCode);
		assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, picker.intent.getAction());
		assertEquals(new ComponentName(activity, GooseWallpaperService.class),
				picker.intent.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
		assertTrue(activity.getWallpaperSetterState().active);
		// A second tap while the launch is pending does nothing.
		activity.placeholderView.setWallpaperButton.performClick();
		assertNull(shadow.getNextStartedActivityForResult());

		shadow.receiveResult(picker.intent, Activity.RESULT_OK, null);
		assertFalse(activity.getWallpaperSetterState().active);
		assertNull(activity.getPermissionChecker().dialog);

		activity.placeholderView.setWallpaperButton.performClick();
		picker = shadow.getNextStartedActivityForResult();
		shadow.receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
		assertFalse(activity.getWallpaperSetterState().active);
		assertTrue(activity.getPermissionChecker().dialog.isShowing());
	}

	@Test
	public void previewStaysStillBehindTheSplashAndATapRestartsItsScene() {
		WallpaperCenterActivity activity = centre();
		WallpaperPreviewPanel panel = activity.placeholderView;
		assertFalse(panel.player.isShown());
		assertNull(panel.player.frameLoop.runningJob);
		// The splash times out and the placeholder is revealed with its playing preview.
		ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
		assertTrue(panel.player.isShown());
		LoadedScene renderer = (LoadedScene) panel.player.renderers.values().iterator().next();
		renderer.sessionStart = 5L;
		panel.controls.performClick();
		assertNull(renderer.sessionStart);
	}

	private static WallpaperCenterActivity centre() {
		Context context = RuntimeEnvironment.getApplication();
		context.getSharedPreferences("privacy", Context.MODE_PRIVATE).edit().putInt("consent_version", 1).commit();
		return Robolectric.buildActivity(WallpaperCenterActivity.class).setup().get();
	}

	private static void post(WallpaperCenterActivity activity, String message, String origin) {
		MessageListenerHost.listener.onPostMessage(activity.webView, new WebMessageCompat(message), Uri.parse(origin), true, null);
	}

	private static String call(String method, int seq) {
		return "{\"name\":\"J2CBridge\",\"args\":[{\"method\":\"" + method + "\",\"seq\":" + seq + ",\"param\":{}}]}";
	}
}
