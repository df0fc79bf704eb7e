/*
 * Runs one of several fixed actions, chosen by kind, on a payload of the type that kind expects; a
 * payload of the wrong type throws ClassCastException. Kinds 1 to 4 log or clear state on
 * wallpaper and scene objects, and the last branch reports whether an app op is permitted.
 */
package app.sequence

import android.app.Activity
import android.app.AppOpsManager
import android.content.Context
import android.os.Build
import android.util.Log
import android.view.ViewGroup
import app.livewallpaper.FoldWallpaperEngine
import app.scene.SceneEngine
import app.scene.SceneView
import app.wallpaper2.SplashView

class ActionCallable(private val kind: Int, private val payload: Any?) : () -> Any? {
    override fun invoke(): Any? = when (kind) {
        // Kind 0 just hands back the stored payload.
        0 -> payload
        1 -> {
            val engine = payload as FoldWallpaperEngine
            Log.w("ImportedWallpaper", "Video playback failed for ${engine.wallpaper.mediaPath}")
            Unit
        }
        2 -> {
            val splash = payload as SplashView
            // The animation is cancelled and dropped before the view leaves its parent; the result
            // is removeView's Unit, or null when the parent is not a ViewGroup.
            splash.animator?.cancel()
            splash.animator = null
            (splash.parent as? ViewGroup)?.removeView(splash)
        }
        3 -> {
            val scene = payload as SceneView
            scene.lastFrameTime = null
            scene.resetSwipe()
            Unit
        }
        4 -> {
            val sceneEngine = payload as SceneEngine
            sceneEngine.scheduledTime = null
            Unit
        }
        else -> {
            val activity = payload as Activity
            // Devices from every other manufacturer get true without any check.
            if (!Build.MANUFACTURER.equals("Xiaomi", ignoreCase = true)) {
                true
            } else {
                // Queries app op 10045 by reflection: true = allowed, false = denied, null = unknown or failed
                runCatching {
                    val opsManager = activity.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
                    // The method is looked up by reflection with int, int, String parameters, and
                    // runCatching catches any exception thrown in this block.
                    val checkOpNoThrow = AppOpsManager::class.java.getMethod("checkOpNoThrow", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, String::class.java)
                    val mode = checkOpNoThrow.invoke(opsManager, 10045, activity.getApplicationInfo().uid, activity.getPackageName()) as Int
                    if (mode == AppOpsManager.MODE_ALLOWED) true
                    else if (mode == AppOpsManager.MODE_IGNORED || mode == AppOpsManager.MODE_ERRORED) false
                    else null
                }.getOrElse { null as Boolean? }
            }
        }
    }
}
