/*
 * Shows at most one settings prompt over the given Activity. showDialog does nothing while the
 * Activity is finishing or destroyed, or while the previously shown dialog is still showing, so
 * repeated calls don't stack dialogs. The positive button uses a SettingsClickListener of kind 1
 * bound to this prompt; the negative button has no listener, so it only dismisses the dialog.
 */
package download;

import app.sequence.ActionCallable;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

import kotlin.jvm.functions.Function0;

import ui.SettingsClickListener;

public final class PermissionPrompt {
    public final Activity activity;
    public final Function0 permissionCheck;
    /**
     * The last dialog shown, kept so that showDialog can check isShowing before building another.
     */
    public AlertDialog dialog;

    public PermissionPrompt(Activity activity) {
        this.activity = activity;
        this.permissionCheck = new ActionCallable(5, activity);
    }

    public final void showDialog(String title, String message) {
        Activity activity = this.activity;
        if (!activity.isFinishing() && !activity.isDestroyed()) {
            Dialog shown = this.dialog;
            boolean showing = shown != null && shown.isShowing();
            if (!showing) {
                this.dialog = new AlertDialog.Builder(activity)
                        .setTitle(title)
                        .setMessage(message)
                        .setNegativeButton("\u6682\u4e0d", null)
                        .setPositiveButton("\u53bb\u5f00\u542f", new SettingsClickListener(1, this))
                        .show();
            }

        }
    }
}
