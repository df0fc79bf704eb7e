/*
 * The consent screen: agreeing stores consent version 1 and opens the wallpaper centre,
 * disagreeing closes the task.
 */
package com.tencent.deskgo.feature.privacy;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Both tests find the dialog buttons by their string resources, so a change to a label does not
 * break the lookup.
 */
@RunWith(RobolectricTestRunner.class)
public class PrivacyConsentActivityTest {

	@Test
	public void agreeStoresConsentAndOpensCentre() {
		// setupActivity runs create, start and resume, so the consent dialog is already showing
		// when tap looks for it.
		PrivacyConsentActivity activity = Robolectric.setupActivity(PrivacyConsentActivity.class);
		tap(activity.getString(com.tencent.deskgo.R.string.consent_agree));

		// 0 is the default returned when the key is missing, so a value of 1 proves that agreeing
		// wrote it.
		assertEquals(1, activity.getSharedPreferences("privacy", Context.MODE_PRIVATE).getInt("consent_version", 0));
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.tencent.deskgo.feature.catalog.WallpaperCenterActivity", next.getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void exitClosesWithoutConsent() {
		PrivacyConsentActivity activity = Robolectric.setupActivity(PrivacyConsentActivity.class);
		tap(activity.getString(com.tencent.deskgo.R.string.consent_exit));

		assertTrue(activity.isFinishing());
		// Still 0 means exiting never wrote the key.
		assertEquals(0, activity.getSharedPreferences("privacy", Context.MODE_PRIVATE).getInt("consent_version", 0));
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
	}

	/**
	 * The message of the assertion is the label; it fails when no view shows that text or when
	 * performClick returns false because nothing handles the click.
	 */
	private static void tap(String text) {
		View view = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
		assertTrue(text, view != null && view.performClick());
	}

	/**
	 * A depth-first search in child order that returns the first TextView whose text equals the
	 * given string character for character; it returns null when none does.
	 */
	private static View find(View view, String text) {
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
