/*
 * Click listener shared by the consent screen's two actions. Code 0 (agree) stores consent
 * version 1 in the "privacy" preferences, which WallpaperCenterActivity checks, opens the centre
 * and finishes; code 1 (exit) closes the whole task.
 */
package consent;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.tencent.deskgo.feature.privacy.PrivacyConsentActivity;

public final class ConsentActionListener implements View.OnClickListener {

	private final PrivacyConsentActivity activity;
	private final int code;

	public ConsentActionListener(PrivacyConsentActivity activity, int code) {
		this.activity = activity;
		this.code = code;
	}

	@Override
	public void onClick(View view) {
		if (code == 0) {
			activity.getSharedPreferences("privacy", Context.MODE_PRIVATE)
					.edit().putInt("consent_version", 1).commit();
			activity.startActivity(new Intent().setClassName(activity, "com.tencent.deskgo.feature.catalog.WallpaperCenterActivity"));
			activity.finish();
		} else {
			activity.onBackPressed();
		}
	}
}
