/*
 * Singleton that records the screen for replay: on first use it reads the remote "replay_report"
 * config once to decide whether recording is enabled, then listens to app foreground/background
 * changes and to root-view attach/detach events. Root views are handed to a ScreenshotRecorder,
 * and a self-rescheduling runnable on the dump thread asks it to capture at the configured frame
 * rate. Each captured bitmap comes back through a callback, is posted to the dump thread and is
 * stored in ReplayCache with its timestamp and current scene. Every control method runs init first
 * and returns early when replay is not enabled. Until start builds the recorder, the recorder
 * calls in pause, resume, stop and the runnable are skipped.
 */
package com.tencent.bugly.common.replay

import android.annotation.TargetApi
import android.app.Activity
import android.graphics.Bitmap
import android.os.Build
import android.view.View
import com.tencent.bugly.common.replay.tool.MainLooperHandler
import com.tencent.bugly.common.replay.tool.gracefullyShutdown
import com.tencent.bugly.common.thread.ThreadManager
import com.tencent.bugly.common.utils.ContextUtil
import com.tencent.bugly.proguard.ReplayReportConfig
import com.tencent.bugly.proguard.ScopedLock
import com.tencent.rmonitor.base.config.ConfigFetcher
import com.tencent.rmonitor.common.lifecycle.ActivityInfo
import com.tencent.rmonitor.common.lifecycle.IActivityStateCallback
import com.tencent.rmonitor.common.lifecycle.LifecycleCallback
import com.tencent.rmonitor.common.logger.Logger
import java.io.File
import java.lang.ref.WeakReference
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean

@TargetApi(Build.VERSION_CODES.O)
class BuglyReplayManager private constructor(private val options: BuglyReplayOptions) : IReplay,
    OnRootViewsChangedListener,
    IActivityStateCallback {

    companion object {
        private const val TAG = "BuglyReplayManager"

        @Volatile
        private var instance: BuglyReplayManager? = null

        /**
         * 获取BuglyReplayManager的 单例，第一次获取需要传参；后续获取可以传入空参数获取
         * @param options BuglyReplayOptions
         */
        fun getInstance(options: BuglyReplayOptions): BuglyReplayManager {
            // Double-checked locking over the volatile field, so only one instance is ever built;
            // the options passed on later calls are ignored once it exists.
            return instance ?: synchronized(this) {
                instance ?: BuglyReplayManager(options).also { instance = it }
            }
        }

        fun getInstance(): BuglyReplayManager? {
            return instance
        }
    }

    private var rootViewsSpy: RootViewsSpy? = null

    /**
     * Set by start and cleared by stop, so a second start before stop returns without building
     * another recorder.
     */
    private val isRecording = AtomicBoolean()

    /**
     * Weak references let collected views drop out; entries are kept in attach order, and the last
     * live entry is the one rebound when another root detaches.
     */
    private val rootViews = ArrayList<WeakReference<View>>()

    private val rootViewsLock = ScopedLock()

    private val capturer by lazy {
        Executors.newSingleThreadScheduledExecutor(
            WindowThreadFactory()
        )
    }
    private val mainLooperHandler = MainLooperHandler()
    private var recorder: ScreenshotRecorder? = null

    @JvmField
    internal val replayCache: ReplayCache = ReplayCache(options)


    private val periodicRunnable = object : Runnable {
        override fun run() {
            recorder?.capture()
            // The next run is scheduled 1000 / frameRate ms later, for example 500 ms at frameRate
            // 2, falling back to 1000 ms when no config exists yet.
            ThreadManager.runInDumpThread(
                this, 1000L / (recorderConfig?.frameRate ?: 1)
            )
        }
    }

    private var recorderConfig: ScreenshotRecorderConfig? = null

    private var initialize = false
    /**
     * Only true when the fetched config is a ReplayReportConfig with replay enabled; since init
     * runs once, this flag is never re-read.
     */
    private var enableThisTime = false

    /**
     * BuglyReplayManager初始化（需要在录制之前调用）
     */
    private fun init() {
        if (initialize) {
            return
        }
        val config =
            ConfigFetcher.getInstance().getConfig("replay_report")
        if (config != null && config is ReplayReportConfig) {
            if (config.isReplayReportEnabled()) {
                enableThisTime = true
            }
        }
        // Registering here routes onForeground and onBackground to resume and pause.
        LifecycleCallback.register(this)

        if (rootViewsSpy == null) {
            rootViewsSpy = RootViewsSpy.install()
        }

        initialize = true
    }

    override fun close() {
        if (!initialize) {
            init()
        }
        if (!enableThisTime) {
            Logger.w(TAG, "close: not enabled")
            return
        }
        // Dropping the listener first stops new root-view events from reaching a recorder that
        // stop is about to close.
        if (rootViewsSpy?.listeners?.contains(this) == true) {
            rootViewsSpy?.listeners?.remove(this)
        }
        LifecycleCallback.unregister(this)
        stop()
        capturer.gracefullyShutdown()
        ThreadManager.cancelFromDumpThread(periodicRunnable)
    }

    val buglyReplayOptions: BuglyReplayOptions
        get() = options
    val isInitialize: Boolean
        get() = initialize

    override fun onBackground() {
        pause()
    }

    override fun onCreate(activity: Activity) {

    }

    override fun onDestroy(activity: Activity) {

    }

    override fun onForeground() {
        resume()
    }

    override fun onPause(activity: Activity) {

    }

    override fun onPostCreate(activity: Activity) {

    }

    override fun onResume(activity: Activity) {

    }

    override fun onRootViewsChanged(root: View, attached: Boolean) {
        // Guarded by the same lock as stop, so attach/detach events cannot change the list while
        // stop unbinds and clears it.
        rootViewsLock.acquire().use {
            if (attached) {
                rootViews.add(WeakReference(root))
                recorder?.bind(root)
            } else {
                recorder?.unbind(root)
                // 移除对应的WeakReference<View>
                rootViews.removeAll {
                    // 若it#get为null，则移除
                    val value = it.get() ?: return@removeAll true

                    value == root
                }

                // After the detach, the most recent remaining root is rebound, for example roots
                // [A, B] with B detaching leaves [A] and binds A.
                val lastRootView: View? = if (rootViews.isEmpty()) null
                else rootViews[rootViews.size - 1].get()
                if (lastRootView != null && root != lastRootView) {
                    recorder?.bind(lastRootView)
                }
            }
        }
    }

    override fun onStart(activity: Activity) {

    }

    override fun onStop(activity: Activity) {

    }

    override fun pause() {
        if (!initialize) {
            init()
        }
        if (!enableThisTime) {
            Logger.w(TAG, "pause: not enabled")
            return
        }
        recorder?.pause()
        // Cancelling the runnable stops periodic captures until resume reschedules it.
        ThreadManager.cancelFromDumpThread(periodicRunnable)
    }

    override fun resume() {
        if (!initialize) {
            init()
        }
        if (!enableThisTime) {
            Logger.w(TAG, "resume: not enabled")
            return
        }
        recorder?.resume()
        // Cancelling before rescheduling keeps a single periodic chain running; the first capture
        // follows after 100 ms.
        ThreadManager.cancelFromDumpThread(periodicRunnable)
        ThreadManager.runInDumpThread(periodicRunnable, 100)
    }

    override fun start() {
        if (!initialize) {
            init()
        }
        if (!enableThisTime) {
            Logger.w(TAG, "start: not enabled")
            return
        }
        if (isRecording.getAndSet(true)) {
            return
        }
        // A fresh config and recorder are built on each start that follows a stop.
        recorderConfig = ScreenshotRecorderConfig.from(ContextUtil.getGlobalContext(), options)
        recorder = ScreenshotRecorder(
            recorderConfig!!,
            options,
            mainLooperHandler,
            Executors.newSingleThreadScheduledExecutor(WindowThreadFactory()),
            screenshotRecorderCallback
        )
        ThreadManager.cancelFromDumpThread(periodicRunnable)
        ThreadManager.runInDumpThread(periodicRunnable, 100)
        // A root attached while stopped is tracked but not yet bound; the newest live one is bound.
        rootViewsLock.acquire().use {
            rootViews.lastOrNull()?.get()?.let { recorder?.bind(it) }
        }
        // The comparison with false skips adding when rootViewsSpy is null.
        if (rootViewsSpy?.listeners?.contains(this) == false) {
            rootViewsSpy?.listeners?.add(this)
        }
        // 没前台，就直接暂停
        if (!LifecycleCallback.isCurrentAppOnForeground(ContextUtil.getGlobalContext())) {
            recorder?.pause()
        }
    }

    override fun stop() {
        if (!initialize) {
            init()
        }
        if (!enableThisTime) {
            Logger.w(TAG, "stop: not enabled")
            return
        }
        // Every tracked view is unbound under the lock before the recorder is closed and the list
        // emptied.
        rootViewsLock.acquire().use {
            rootViews.forEach { weakView ->
                recorder?.unbind(weakView.get())
            }
            rootViews.clear()
        }
        recorder?.close()
        recorder = null
        // Clearing the flag lets a later start create a new recorder.
        isRecording.set(false)

        ThreadManager.cancelFromDumpThread(periodicRunnable)
    }

    private val screenshotRecorderCallback = object : ScreenshotRecorderCallback {
        /**
         * 录制到截屏之后的回调
         *
         * @param bitmap   截屏bitmap
         * @param recycle  是否需要回收bitmap
         */
        override fun onScreenshotRecorded(bitmap: Bitmap, recycle: Boolean) {
            // Frame storage runs on the dump thread, and the bitmap is recycled only after
            // addFrame has returned.
            ThreadManager.runInDumpThread(Runnable {
                Logger.v(
                    TAG, "onScreenshotRecorded, w: ${bitmap.width}, h: ${bitmap.height}"
                )
                replayCache.addFrame(bitmap, System.currentTimeMillis(), ActivityInfo.getCurrentScene())
                if (recycle) {
                    bitmap.recycle()
                }
            })
        }

        // File-based screenshots are ignored here.
        override fun onScreenshotRecorded(screenshot: File, startTimeStamp: Long) {
        }
    }
}
