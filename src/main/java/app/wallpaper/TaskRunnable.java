/*
 * Runnable whose kind picks one of three jobs over untyped owner, payload and extra. Kind 0 aborts
 * an HTTP connection once a thread is interrupted, kind 1 builds a scene renderer and posts the
 * result to the view's handler, and kind 2 hands that renderer to SceneView.completeLoad. Kinds 3
 * to 6 run a Function0 the wallpaper centre hands to its executors (3, 4) or the main thread (5, 6).
 */
package app.wallpaper;

import android.content.res.AssetManager;

import app.math.FloatClamp;

import app.scene.LoadedScene;
import app.scene.SceneType;
import app.scene.SceneView;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import java.io.Serializable;
import java.net.HttpURLConnection;
import java.util.concurrent.atomic.AtomicBoolean;

public final class TaskRunnable implements Runnable {
	public final int kind;
	public final Object owner;
	public final Serializable payload;
	public final Object extra;

	public TaskRunnable(Object owner, Serializable payload, Object extra, int kind) {
		this.kind = kind;
		this.owner = owner;
		this.payload = payload;
		this.extra = extra;
	}

	public TaskRunnable(Function0 task, int kind) {
		this(task, null, null, kind);
	}

	@Override
	public final void run() {
		Object owner = this.owner;
		Serializable payload = this.payload;
		Object extra = this.extra;
		switch (this.kind) {
			case 0:
				HttpURLConnection httpURLConnection = (HttpURLConnection) extra;
				// isInterrupted leaves the thread's flag set; the AtomicBoolean is set before
				// disconnecting, and a disconnect failure goes to FloatClamp.failure instead of
				// being thrown.
				if (((Thread) owner).isInterrupted()) {
					((AtomicBoolean) payload).set(true);
					try {
						httpURLConnection.disconnect();
						return;
					} catch (Throwable th) {
						FloatClamp.failure(th);
						return;
					}
				}
				return;
			case 1:
				Intrinsics.checkNotNull((AssetManager) owner);
				SceneView sceneView = (SceneView) extra;
				// The renderer is built on the thread running this task; only completion is posted
				// to sceneView.handler, as a kind 2 task.
				sceneView.handler.post(new TaskRunnable(sceneView, (SceneType) payload, new LoadedScene((AssetManager) owner, (SceneType) payload, sceneView.previewMode), 2));
				return;
			case 3:
			case 4:
			case 5:
			case 6:
				((Function0) owner).invoke();
				return;
			default:
				SceneView.completeLoad((SceneView) owner, (SceneType) payload, (LoadedScene) extra);
				return;
		}
	}
}
