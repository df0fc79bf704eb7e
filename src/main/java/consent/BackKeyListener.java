/*
 * Key listener of the consent dialog: the dialog can't be cancelled, so a released back key is
 * handed to the activity's onBackPressed, which closes the task.
 */
package consent;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.tencent.deskgo.feature.privacy.PrivacyConsentActivity;

public final class BackKeyListener implements DialogInterface.OnKeyListener {

	private final PrivacyConsentActivity activity;

	public BackKeyListener(PrivacyConsentActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK) return false;
		if (event.getAction() == KeyEvent.ACTION_UP) activity.onBackPressed();
		return true;
	}
}
