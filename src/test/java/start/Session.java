/*
 * The user session that Launch runs: opens the launcher activity of the manifest and taps the
 * texts given in -Dtaps, printing each screen (activity, dialog and their texts) on the way.
 */
package start;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public final class Session {

	@Test
	public void run() throws Exception {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("com.tencent.deskgo", "com.tencent.deskgo.feature.privacy.PrivacyConsentActivity");
		Activity activity = open(launch);
		String taps = System.getProperty("taps", "");
		for (String text : taps.isEmpty() ? new String[0] : taps.split("\\|")) {
			View target = find(roots(activity), text);
			System.out.println("> tap \"" + text + "\"" + (target == null ? ": not on screen" : ""));
			if (target == null) {
				continue;
			}
			target.performClick();
			ShadowLooper.idleMainLooper();
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next != null) {
				activity = open(next);
			} else {
				print(activity);
			}
		}
	}

	private static Activity open(Intent intent) throws Exception {
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		ShadowLooper.idleMainLooper();
		print(activity);
		return activity;
	}

	private static View[] roots(Activity activity) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		View window = activity.getWindow().getDecorView();
		return dialog != null && dialog.isShowing() ? new View[] {dialog.getWindow().getDecorView(), window} : new View[] {window};
	}

	private static void print(Activity activity) {
		System.out.println("== " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (finishing)" : ""));
		for (View root : roots(activity)) {
			printTexts(root);
		}
	}

	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  [" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}

	private static View find(View[] roots, String text) {
		for (View root : roots) {
			View found = findIn(root, text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static View findIn(View view, String text) {
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = findIn(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
