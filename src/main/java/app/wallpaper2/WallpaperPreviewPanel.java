/*
 * The centre's native placeholder: a wallpaper image and a media layer playing a scene preview
 * (player) under the WebView, and a controls layer over it with the settings, set-wallpaper and
 * retry buttons. setErrorMode shows the retry button (busy while a retry runs) and
 * setPlaybackActive shows or hides the playing scene, which stops its frame loop.
 */
package app.wallpaper2;

import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.graphics.Insets;

import app.index.IndexHolder;
import app.scene.SceneView;
import com.tencent.deskgo.R;
import com.tencent.deskgo.feature.catalog.WallpaperCenterActivity;

public final class WallpaperPreviewPanel {

	public final ImageView wallpaperImage;
	public final FrameLayout mediaLayer;
	public final FrameLayout controls;
	public final Button settingsButton;
	public final Button setWallpaperButton;
	public final Button retryButton;
	public final SceneView player;
	public boolean hostResumed;
	private final LinearLayout buttonRow;

	public WallpaperPreviewPanel(WallpaperCenterActivity activity) {
		wallpaperImage = new ImageView(activity);
		wallpaperImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
		wallpaperImage.setImageResource(R.drawable.app_emblem);
		mediaLayer = new FrameLayout(activity);
		player = new SceneView(activity, new IndexHolder());
		mediaLayer.addView(player, new FrameLayout.LayoutParams(-1, -1));
		controls = new FrameLayout(activity);
		settingsButton = button(activity, R.string.placeholder_settings);
		setWallpaperButton = button(activity, R.string.placeholder_set_wallpaper);
		retryButton = button(activity, R.string.placeholder_retry);
		retryButton.setVisibility(View.GONE);
		buttonRow = new LinearLayout(activity);
		buttonRow.setGravity(Gravity.CENTER);
		buttonRow.addView(settingsButton);
		buttonRow.addView(setWallpaperButton);
		buttonRow.addView(retryButton);
		controls.addView(buttonRow, new FrameLayout.LayoutParams(-1, -2, Gravity.BOTTOM));
		// Inactive behind the splash until the centre reveals the placeholder.
		setPlaybackActive(false);
	}

	private static Button button(WallpaperCenterActivity activity, int text) {
		Button button = new Button(activity);
		button.setText(text);
		return button;
	}

	public void setPlaybackActive(boolean active) {
		mediaLayer.setVisibility(active ? View.VISIBLE : View.GONE);
	}

	/** Error mode shows the retry button; busy disables it while a retry is loading. */
	public void setErrorMode(boolean error, boolean busy) {
		retryButton.setVisibility(error ? View.VISIBLE : View.GONE);
		retryButton.setEnabled(!busy);
	}

	/** Keeps the buttons clear of the system bars. */
	public void applyInsets(Insets insets) {
		buttonRow.setPadding(insets.left, 0, insets.right, insets.bottom);
	}
}
