/*
 * One scene ready to draw: loads the scene's assets, lays out each frame (the stage is the largest
 * part of the canvas left free by the reserved regions, the character sits in it) and hands the
 * layout to SceneRenderer. startSession restarts the scene's animation from its first frame.
 */
package app.scene;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import common.Offset;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class LoadedScene {
	public final SceneType sceneId;
	public final boolean preview;
	public final SceneAssets assets;
	public final SceneRenderer renderer;
	/** Animation time at which the current session began; null until the next draw starts one. */
	public Long sessionStart;

	public LoadedScene(AssetManager assetManager, SceneType sceneId, boolean preview) {
		this.sceneId = sceneId;
		this.preview = preview;
		assets = new SceneAssets(assetManager, sceneId);
		renderer = new SceneRenderer(assets, sceneId);
	}

	public final boolean isReady() {
		return assets.ready;
	}

	public final void startSession() {
		sessionStart = null;
	}

	public final void draw(Canvas canvas, long timeMillis, List regions, Bounds exclusion) {
		if (sessionStart == null) {
			sessionStart = timeMillis;
		}
		List obstacles = regions;
		if (exclusion != null) {
			obstacles = new ArrayList(regions);
			obstacles.add(exclusion);
		}
		Bounds stage = RectFitter.largestFit(canvas.getWidth(), canvas.getHeight(), obstacles);
		// The character takes half the stage's width, or less where its height would pass half the
		// stage's height, and stands a little below the stage's centre.
		float aspect = assets.subjectAspect;
		float width = Math.min(stage.width() * 0.5f, stage.height() * 0.5f * aspect);
		float height = width / aspect;
		float top = stage.top + stage.height() * 0.55f - height / 2f;
		Bounds character = new Bounds(stage.centerX() - width / 2f, top, stage.centerX() + width / 2f, top + height);
		Composition composition = new Composition(sceneId, stage, character, top, top + height, new Offset(0f, 0f));
		renderer.drawComposition(canvas, timeMillis - sessionStart, composition);
	}

	public final void release() {
		recycle(assets.backdrop);
		recycle(assets.subject);
		Iterator it = assets.propBitmaps.values().iterator();
		while (it.hasNext()) {
			recycle((Bitmap) it.next());
		}
	}

	private static void recycle(Bitmap bitmap) {
		if (bitmap != null) {
			bitmap.recycle();
		}
	}
}
