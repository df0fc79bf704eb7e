/*
 * Posts a frame loop's runnable at an uptime on the main handler of its owner: kind 3 a SceneView,
 * kind 4 a SceneEngine.
 */
package app.text;

import android.os.Handler;

import app.scene.SceneEngine;
import app.scene.SceneView;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class PostAtTimeFunction implements Function2<Runnable, Long, Unit> {
	public final int kind;
	public final Object owner;

	public PostAtTimeFunction(int kind, Object owner) {
		this.kind = kind;
		this.owner = owner;
	}

	@Override
	public final Unit invoke(Runnable runnable, Long uptimeMillis) {
		Handler handler = kind == 3 ? ((SceneView) owner).handler : ((SceneEngine) owner).handler;
		handler.postAtTime(runnable, uptimeMillis);
		return Unit.INSTANCE;
	}
}
