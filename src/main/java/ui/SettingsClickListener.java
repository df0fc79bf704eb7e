/*
 * Positive button of PermissionPrompt's dialog (kind 1): opens the system settings page of this
 * app on the prompt's Activity, where the user can allow setting the wallpaper.
 */
package ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import download.PermissionPrompt;

public final class SettingsClickListener implements DialogInterface.OnClickListener {
	public final int kind;
	public final Object owner;

	public SettingsClickListener(int kind, Object owner) {
		this.kind = kind;
		this.owner = owner;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		Activity activity = ((PermissionPrompt) this.owner).activity;
		activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.getPackageName(), null)));
	}
}
