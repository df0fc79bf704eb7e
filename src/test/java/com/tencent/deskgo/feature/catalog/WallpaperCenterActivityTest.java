/*
 * The centre opened after consent loads the catalogue page from the configured origin, and page
 * calls posted through the JS bridge reach the activity's native handlers and are answered in the
 * page. Robolectric's WebView has no WEB_MESSAGE_LISTENER, so onCreate leaves the bridge off; the
 * test joins a PageBridge to the activity's WebView and handlers the way onCreate does.
 */
package com.tencent.deskgo.feature.catalog;

import static org.junit.Assert.*;

import android.content.Context;

import app.bridge.PageBridge;
import app.bridge.WebViewBridge;
import com.tencent.deskgo.feature.settings.SettingsActivity;
import kotlin.Unit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowWebView;
import util.GeneralUtils;

@RunWith(RobolectricTestRunner.class)
public class WallpaperCenterActivityTest {
	@Test
	public void pageCallsReachTheirHandlersAndAreAnswered() {
		Context context = RuntimeEnvironment.getApplication();
		context.getSharedPreferences("privacy", Context.MODE_PRIVATE).edit().putInt("consent_version", 1).commit();
		WallpaperCenterActivity activity = Robolectric.buildActivity(WallpaperCenterActivity.class).setup().get();
		assertEquals(GeneralUtils.pageOrigin() + "/", activity.webView.getUrl());

		PageBridge bridge = new PageBridge(new WebViewBridge(activity.webView), request -> null,
				activity::openSettingsFromPage, () -> { activity.onFirstScreenReady(); return Unit.INSTANCE; },
				request -> null, id -> null, request -> null);
		ShadowWebView web = Shadows.shadowOf(activity.webView);
		String origin = GeneralUtils.pageOrigin();

		bridge.receive("{\"name\":\"onPageReady\"}", origin, true);
		bridge.receive(call("QuerySupportFunc", 1), origin, true);
		assertTrue(web.getLastEvaluatedJavascript(), web.getLastEvaluatedJavascript().contains("var s=1;var d={\"code\":0"));

		bridge.receive(call("OpenSettingPage", 2), origin, true);
		assertEquals(SettingsActivity.class.getName(),
				Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(web.getLastEvaluatedJavascript(), web.getLastEvaluatedJavascript().contains("var s=2;var d={\"code\":0"));

		bridge.receive(call("FirstScreenReady", 3), origin, true);
		assertTrue(activity.pageState.ready);

		// Another origin is dropped without an answer.
		bridge.receive(call("OpenSettingPage", 4), "https://elsewhere.invalid", true);
		assertNull(Shadows.shadowOf(activity).getNextStartedActivity());
	}

	private static String call(String method, int seq) {
		return "{\"name\":\"J2CBridge\",\"args\":[{\"method\":\"" + method + "\",\"seq\":" + seq + ",\"param\":{}}]}";
	}
}
