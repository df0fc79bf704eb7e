/*
 * The user session that Launch runs: opens the launcher activity of the manifest and taps the
 * texts given in -Dtaps ("@start" starts the app again), printing each screen (activity, dialog
 * and their texts) on the way.
 */
package start;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public final class Session {

	/** A step of -Dtaps that starts the app again from its launcher, as a user would. */
	private static final String START = "@start";

	@Test
	public void run() throws Exception {
		ActivityController<? extends Activity> screen = follow(null, launcher());
		String taps = System.getProperty("taps", "");
		for (String text : taps.isEmpty() ? new String[0] : taps.split("\\|")) {
			if (START.equals(text)) {
				System.out.println("> start again");
				screen = follow(screen, launcher());
				continue;
			}
			screen = tap(screen, text);
		}
	}

	/** Taps the view showing the text and returns the screen then shown, printed. */
	static ActivityController<? extends Activity> tap(ActivityController<? extends Activity> screen, String text)
			throws Exception {
		View target = find(roots(screen.get()), text);
		System.out.println("> tap \"" + text + "\"" + (target == null ? ": not on screen" : ""));
		if (target == null) {
			return screen;
		}
		target.performClick();
		ShadowLooper.idleMainLooper();
		ActivityController<? extends Activity> next = follow(screen, null);
		if (next == screen) {
			print(screen.get());
		}
		return next;
	}

	/** The intent of the manifest's launcher activity. */
	static Intent launcher() {
		Context context = RuntimeEnvironment.getApplication();
		return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
	}

	/**
	 * Opens the given intent, if any, then each activity of this app that the screen starts in
	 * turn; an activity that finished is destroyed before the next opens. An intent for another
	 * app is printed and the screen stays.
	 */
	static ActivityController<? extends Activity> follow(ActivityController<? extends Activity> screen,
			Intent intent) throws Exception {
		while (intent != null || screen != null) {
			if (intent == null) {
				IntentForResult started = shadowOf(screen.get()).getNextStartedActivityForResult();
				if (started == null) {
					return screen;
				}
				intent = started.intent;
				ComponentName component = intent.getComponent();
				if (component == null || !component.getPackageName().equals(screen.get().getPackageName())) {
					System.out.println("> opens outside the app: " + intent
							+ (intent.getExtras() != null ? " " + intent.getExtras() : "")
							+ (started.requestCode >= 0 ? " for request " + started.requestCode : "") + "; staying on "
							+ screen.get().getClass().getSimpleName());
					intent = null;
					continue;
				}
			}
			if (screen != null && screen.get().isFinishing()) {
				screen.pause().stop().destroy();
			}
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			screen = Robolectric.buildActivity(type, intent).setup();
			ShadowLooper.idleMainLooper();
			print(screen.get());
			intent = null;
		}
		return screen;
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
