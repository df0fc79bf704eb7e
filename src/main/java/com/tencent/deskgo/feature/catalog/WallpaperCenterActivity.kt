/*
 * Shows a remote wallpaper catalog page in a full-screen WebView, with a native placeholder panel
 * under and over it and a splash overlay on top until the first screen arrives. onCreate checks
 * stored privacy consent, builds the view stack, and connects the page to native code through a
 * web-message bridge. That bridge feeds a DownloadController and a PreDownloader, which launch the
 * system wallpaper setters. It also installs cookies and a user agent, then starts the load. One
 * PageState object drives the screen: the page's ready signal plus the resumed flag let
 * maybeReveal fade the WebView in, while load failures, the splash timeout and network callbacks
 * drop back to the placeholder and schedule backoff retries on mainHandler. onActivityResult
 * matches each setter result to the waiting download request or lock-screen callback, and the
 * lifecycle callbacks add and remove listeners and tear everything down.
 */
package com.tencent.deskgo.feature.catalog

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.app.WallpaperManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.Rect
import android.net.ConnectivityManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.graphics.Insets
import androidx.core.util.Consumer
import androidx.core.view.ViewCompat
import androidx.webkit.WebViewCompat
import androidx.window.java.layout.WindowInfoTrackerCallbackAdapter
import androidx.window.layout.WindowInfoTracker
import androidx.window.layout.WindowLayoutInfo
import app.bridge.ClientIdProvider
import app.bridge.DesktopResult
import app.bridge.PageBridge
import app.bridge.WebViewBridge
import app.wallpaper2.ConsoleLogChromeClient
import app.wallpaper2.NetworkAvailableCallback
import app.wallpaper2.RetryClickListener
import app.wallpaper2.RetryGate
import app.wallpaper2.PageState
import app.wallpaper2.PlaceholderState
import app.wallpaper2.SplashView
import app.wallpaper2.WallpaperPreviewPanel
import app.wallpaper2.WallpaperWebClient
import app.wallpaper2.JsBridgeHandler
import app.wallpaper2.MainThreadRunner
import app.wallpaper2.MediaLoader
import app.wallpaper2.PreDownloadHandler
import app.wallpaper2.WallpaperSupplier
import app.wallpaper2.WallpaperTaskFunction
import com.tencent.deskgo.R
import com.tencent.deskgo.feature.privacy.PrivacyConsentActivity
import com.tencent.deskgo.feature.settings.SettingsActivity
import app.math.FloatClamp
import app.wallpaper.WallpaperInfoCompat
import download.DownloadController
import download.PermissionPrompt
import download.PreDownloader
import java.util.concurrent.Executors
import kotlin.math.roundToInt
import org.json.JSONArray
import org.json.JSONObject
import app.livewallpaper.PlayerIds
import app.scene.Bounds
import app.scene.RectFitter
import util.GeneralUtils
import web.policy.InterceptingWebViewClient
import web.policy.PolicyInjector

/**
 * Every member below assumes onCreate got past the consent check; lifecycle callbacks test
 * hasWebView and skip their work when it returned early.
 */
class WallpaperCenterActivity : Activity() {

    /** Component the system setter was launched for; read back in [onActivityResult]. */
    @JvmField var pendingComponent: ComponentName? = null
    /**
     * Set to false by the home-screen setter launcher and to true by the lock-screen launcher.
     * When true, onActivityResult does not ask WallpaperManager whether the launched component
     * became active.
     */
    @JvmField var skipWallpaperCheck = false
    /**
     * Snapshot of PlayerIds.engineCount taken just before a setter is launched. A higher count on
     * return is taken as proof that an engine started and confirms the result.
     */
    @JvmField var baselineEngineCount = 0
    /**
     * Assigned only when the web message listener is supported, so it stays null otherwise and
     * every use goes through a null-safe call.
     */
    @JvmField var bridge: PageBridge? = null
    @JvmField var webMessenger: WebViewBridge? = null
    /**
     * Set only in the supported-bridge branch of onCreate. onActivityResult and onResume act on
     * its pending request, and onDestroy disposes it.
     */
    @JvmField var downloadController: DownloadController? = null
    /**
     * Holds the PreDownloader; onDestroy cancels all its work with the reason "destroyed".
     */
    @JvmField var preDownloader: PreDownloader? = null
    /**
     * True between onResume and onPause. It gates openSettingsFromPage and is handed to
     * DownloadController as a supplier, so it is read at call time.
     */
    @JvmField var foreground = false
    /**
     * Page scroll offset divided by the WebView scale, read back from the "web.scrollY" key that
     * onSaveInstanceState writes; 0 on a fresh start.
     */
    @JvmField var restoredScrollY = 0
    /**
     * Assigned only after the consent check, so hasWebView reports whether onCreate reached view
     * setup.
     */
    lateinit var webView: WebView
    private lateinit var rootLayout: FrameLayout
    lateinit var placeholderView: WallpaperPreviewPanel
    /**
     * Set by every handled main-frame failure; this class never clears it.
     */
    @JvmField var mainFrameFailed = false

    /** Main-frame load failures this activity instance has seen, for diagnosis. */
    @JvmField var failureCount = 0

    /** Main-frame loads this activity instance has issued, for diagnosis. */
    private var homeLoadCount = 0

    /** The splash overlay from launch until the first screen renders; null once dismissed. */
    private var splashOverlay: SplashView? = null

    /**
     * Single-thread executors run submitted tasks one at a time in order. This one is shared by
     * DownloadController and PreDownloader, the next by DownloadController only; onDestroy calls
     * shutdownNow on both, which drops queued tasks.
     */
    val ioExecutor by lazy { Executors.newSingleThreadExecutor() }
    val workExecutor by lazy { Executors.newSingleThreadExecutor() }
    /** Detects the missing wallpaper permission after the system setter returns. */
    val permissionChecker by lazy { PermissionPrompt(this) }
    /**
     * Turned into a rule list by GeneralUtils.ruleList and handed to the intercepting
     * WebViewClient in onCreate.
     */
    private val urlRules by lazy { PolicyInjector() }

    // System bar insets kept clear of the cropped content
    private val insets = Insets.NONE
    /**
     * Window-coordinate bounds of the display features from the latest WindowLayoutInfo; empty
     * until the first report arrives.
     */
    @JvmField var exclusionRects: List<Rect> = emptyList()

    /**
     * Wraps WindowInfoTracker so a plain Consumer can receive WindowLayoutInfo; onStart adds the
     * listener and onStop removes it.
     */
    private val windowInfoTracker by lazy {
        WindowInfoTrackerCallbackAdapter(WindowInfoTracker.getOrCreate(this))
    }
    /**
     * Each report replaces the whole list before recomputing padding, so a feature that goes away
     * also stops shaping the crop.
     */
    private val windowLayoutConsumer = Consumer<WindowLayoutInfo> { info ->
        exclusionRects = info.displayFeatures.map { it.bounds }
        updateRootPadding()
    }

    // Launch pipeline: loading -> first-screen ready -> reveal
    @JvmField val pageState = PageState().apply {
        // PLACEHOLDER with loading set means the splash is still up: maybeReveal only acts in
        // PLACEHOLDER, and handleMainFrameFailure reads loading as "splash still showing".
        phase = PlaceholderState.PLACEHOLDER
        loading = true
    }

    /**
     * All delayed work of this class (retries, the splash timeout, finishReveal) is posted here,
     * so onDestroy can clear it in one removeCallbacksAndMessages(null) call.
     */
    @JvmField val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Clears retryPending before loading; if it stayed set, the next failure would compute no
     * delay and schedule no further retry.
     */
    @JvmField val retryLoad = Runnable {
        pageState.retryPending = false
        startLoad()
    }

    /** Gives up on the splash when the first screen has not arrived in time. */
    private val splashTimeout = Runnable {
        // Setting retryWindow records that the placeholder was shown by the timeout. dismissSplash
        // removes this runnable, so it only runs if the splash is still up after the delay.
        pageState.retryWindow = true
        dismissSplash(200L)
        revealPlaceholder(200L)
    }
    /**
     * Routes a stalled load into the failure path; onFirstScreenReady and handleMainFrameFailure
     * cancel it.
     */
    @JvmField val stallRunnable = Runnable { handleMainFrameFailure() }

    /** Unregisters the default network callback registered in onStart. */
    private var networkUnregister: () -> Unit = {}

    /**
     * The lock-screen setter result is reported through this object's pending flag and callback in
     * onActivityResult.
     */
    val wallpaperSetterState by lazy { WallpaperSupplier(this, 0).invoke() as RetryGate }
    /**
     * Read from the application's manifest meta-data. A missing key, absent metaData or a lookup
     * exception all collapse to an empty string through orEmpty, and that value is still written
     * as a cookie.
     */
    val channel by lazy {
        runCatching {
            packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
                .metaData?.getString("CHANNEL")
        }.getOrNull().orEmpty()
    }
    /**
     * Same lookup as channel, under the FIRST_CHANNEL meta-data key.
     */
    private val firstChannel by lazy {
        runCatching {
            packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
                .metaData?.getString("FIRST_CHANNEL")
        }.getOrNull().orEmpty()
    }
    /**
     * startLoad compares this against the WebView's current URL with any fragment removed, to
     * choose between reload and loadUrl.
     */
    private val homeUrl by lazy { "$DESKGO_ORIGIN/" }

    /**
     * Called by the insets listener, the layout-change listener and the window-layout consumer. It
     * measures the content area inside the insets, asks RectFitter for a crop that avoids the
     * exclusion rects, and pads rootLayout so its children fill only that crop. It returns early
     * before the first layout, when the width or height is zero.
     */
    fun updateRootPadding() {
        val w = rootLayout.width - insets.left - insets.right
        val h = rootLayout.height - insets.top - insets.bottom
        if (w <= 0 || h <= 0) {
            return
        }

        // Convert window-coordinate exclusion rects to view-local coordinates so the fitter can avoid them
        val loc = IntArray(2)
        rootLayout.getLocationInWindow(loc)
        val ox = loc[0] + insets.left
        val oy = loc[1] + insets.top

        val exclusions = exclusionRects.map { r ->
            Bounds(
                (r.left - ox).toFloat(),
                (r.top - oy).toFloat(),
                (r.right - ox).toFloat(),
                (r.bottom - oy).toFloat(),
            )
        }
        // Width, height and exclusions are all in content-local pixels, and the returned crop is
        // read in the same space.
        val crop = RectFitter.largestFit(w.toFloat(), h.toFloat(), exclusions)

        // Right and bottom padding are the gaps between the crop edges and the content edges. For
        // example, w=1080, h=2400 and a crop of (0,0,1080,1200) give padding 0, 0, 0 and 1200,
        // each plus its inset.
        rootLayout.setPadding(
            crop.left.roundToInt() + insets.left,
            crop.top.roundToInt() + insets.top,
            insets.right + w - crop.right.roundToInt(),
            insets.bottom + h - crop.bottom.roundToInt(),
        )
    }

    /** Verbose trace point; produces no output. */
    @Suppress("UNUSED_PARAMETER")
    private fun acknowledge(message: String) = Unit

    /** Fades the splash out over [optionalDuration] and drops it from the hierarchy. */
    fun dismissSplash(optionalDuration: Long) {
        // The field is cleared first, so repeated calls do nothing. The splash timeout is
        // cancelled because there is no splash left to time out.
        val splash = splashOverlay ?: return
        splashOverlay = null
        mainHandler.removeCallbacks(splashTimeout)
        // Cancels a fade already running, so only one end action removes the view.
        splash.animate().cancel()
        // The safe cast makes removal a no-op if the splash is already detached. Its looping pulse
        // is cancelled with it.
        val finish = {
            splash.animator?.cancel()
            splash.animator = null
            (splash.parent as? ViewGroup)?.removeView(splash)
        }
        // A zero or negative duration removes the splash at once, without a fade.
        if (optionalDuration > 0L) {
            splash.animate().alpha(0f).setDuration(optionalDuration).withEndAction { finish.invoke() }.start()
        } else {
            finish.invoke()
        }
    }

    /**
     * Runs when the controls fade ends, or 250 ms after maybeReveal. It acts only while the phase
     * is still REVEALING, so a failure that reset the phase to PLACEHOLDER in the meantime keeps
     * the placeholder on screen. It stops playback, hides the placeholder image and controls with
     * GONE (revealPlaceholder makes them VISIBLE again) and sets REVEALED, which onBackPressed
     * requires.
     */
    fun finishReveal() {
        val s = pageState
        if (s.phase == PlaceholderState.REVEALING) {
            placeholderView.setPlaybackActive(false)
            placeholderView.setErrorMode(false, false)
            placeholderView.wallpaperImage.visibility = View.GONE
            placeholderView.controls.visibility = View.GONE
            if (s.phase == PlaceholderState.REVEALING) {
                s.phase = PlaceholderState.REVEALED
            }
        }
    }

    /**
     * A one-line state summary embedded in the failure log messages and trace calls.
     */
    fun describeState(): String =
        "[phase=${pageState.phase} ready=${pageState.ready} failed=${pageState.failed} " +
            "loading=${pageState.loading} retryWindow=${pageState.retryWindow} foreground=$foreground homeLoads=$homeLoadCount]"

    /**
     * False on an instance that sent the user to the consent screen, since webView is never
     * assigned there.
     */
    fun hasWebView(): Boolean = ::webView.isInitialized

    /**
     * Checks the home-screen wallpaper and, on API 34 and later, the lock-screen wallpaper through
     * WallpaperInfoCompat; any exception counts as not active.
     */
    fun isActiveWallpaper(component: ComponentName): Boolean = runCatching {
        val manager = WallpaperManager.getInstance(this)
        manager.wallpaperInfo?.component == component ||
            (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE &&
                WallpaperInfoCompat.getLockWallpaperInfo(manager)?.component == component)
    }.getOrDefault(false)

    /**
     * Runs a page script that returns JSON with the location path and hash, readyState, the body
     * child count, the #app child count, the title, and up to six entries per media selector. Each
     * image entry is "c" (complete) or "p" plus its naturalWidth, each video entry "v" plus its
     * readyState, and the script also reports navigator.onLine. The result is logged with the key,
     * cut to 600 characters.
     */
    fun dumpPageState(key: String) {
        webView.evaluateJavascript(
            "(function(){function s(q){return Array.prototype.map.call(document.querySelectorAll(q)," +
                "function(e){return e.tagName==='IMG'?(e.complete?'c':'p')+e.naturalWidth:'v'+e.readyState;})" +
                ".slice(0,6);}return JSON.stringify({href:location.pathname+location.hash,readyState:document.readyState," +
                "bodyChildren:document.body?document.body.children.length:-1," +
                "app:!!document.getElementById('app')&&document.getElementById('app').children.length," +
                "title:document.title,cardImg:s('.card img'),cardVideo:s('.card video'),slideImg:s('.slide img'),slideVideo:s('.slide video')," +
                "online:navigator.onLine});})()",
        ) { payload -> Log.w("DeskGoBridge", "page $key: $payload".take(600)) }
    }

    /**
     * The single gate for showing the web UI. It needs a WebView, the page's ready signal, a
     * resumed activity, no revealBlocked flag and the PLACEHOLDER phase. onFirstScreenReady and
     * onResume both call it, so whichever happens last triggers the reveal, and the phase check
     * lets it run once per placeholder period.
     */
    fun maybeReveal() {
        if (!hasWebView()) {
            return
        }
        val s = pageState
        if (!s.ready || !s.resumed || s.revealBlocked) return
        if (s.phase != PlaceholderState.PLACEHOLDER) return

        // Clearing loading marks the splash as gone, so a later failure takes a branch other than
        // splashStillUp.
        s.loading = false
        if (s.phase == PlaceholderState.PLACEHOLDER) {
            s.phase = PlaceholderState.REVEALING
        }

        // Physical layout of the placeholder buttons, relative to the card
        placeholderView.setErrorMode(false, false)
        // Button bounds in dp, measured from the card's top-left; they go only to the no-op trace.
        val dm = resources.displayMetrics.density
        val loc = IntArray(2)
        placeholderView.wallpaperImage.getLocationInWindow(loc) // card top-left
        val settingsBounds = describeViewBounds(loc, dm, placeholderView.settingsButton)
        acknowledge(
            "placeholder buttons (dp): settings=$settingsBounds setWallpaper=" +
                describeViewBounds(loc, dm, placeholderView.setWallpaperButton),
        )

        // Uses the same 250 ms as the WebView fade, so the splash and the page cross-fade.
        dismissSplash(250L)

        // Cross-fade to the web UI.
        webView.animate().alpha(1f).setDuration(250L).start()

        // If placeholder is currently visible (normal load), fade it out and finish after;
        // if in error mode it's already hidden, just finish the reveal.
        if (placeholderView.controls.alpha > 0f) {
            // Both paths reach finishReveal after about 250 ms, in step with the WebView fade.
            placeholderView.controls.animate().alpha(0f).setDuration(250L)
                .withEndAction { finishReveal() }.start()
        } else {
            mainHandler.postDelayed({ finishReveal() }, 250L)
        }
    }

    /**
     * Handed to PageBridge as the page's first-screen callback. It resets the failure state,
     * including retryCount, so the next failure starts again at the first backoff delay, cancels
     * any queued retry and stall check, then tries to reveal, which waits for onResume if the
     * activity is paused.
     */
    fun onFirstScreenReady() {
        if (!hasWebView()) {
            return
        }
        acknowledge("first screen ready ${describeState()}")
        pageState.ready = true
        pageState.failed = false
        pageState.retryPending = false
        pageState.retryCount = 0
        mainHandler.removeCallbacks(retryLoad)
        mainHandler.removeCallbacks(stallRunnable)
        maybeReveal()
    }

    /**
     * Entered from stallRunnable, from the offline path at the end of onCreate, and from any other
     * caller of this public method. It records the failure and, unless a retry is already pending,
     * moves the state back to an errored placeholder, shows the fallback suited to what was on
     * screen, and schedules the next backoff retry.
     */
    fun handleMainFrameFailure() {
        mainFrameFailed = true
        failureCount++
        val message = "main frame failed ${describeState()}"
        acknowledge(message)
        runCatching { Log.w("DeskGoBridge", message.take(600)) }
        val s = pageState
        // These three values are read before the block below resets loading and retryWindow, so
        // the branch is chosen by what was on screen when the failure happened.
        val splashStillUp = s.loading
        val webStillHidden = s.phase != PlaceholderState.PLACEHOLDER
        val wasWatchdogFallback = s.retryWindow
        // One backoff step per failure; null while a retry is already pending.
        val delay: Long? = if (s.retryPending) {
            null
        } else {
            s.retryWindow = false
            s.loading = false
            s.ready = false
            s.failed = true
            s.retryPending = true
            // Going back to PLACEHOLDER lets maybeReveal run again after the next ready signal.
            if (s.phase != PlaceholderState.PLACEHOLDER) {
                s.phase = PlaceholderState.PLACEHOLDER
            }
            // The index is capped at 3, so retryCount 0, 1, 2, 3, 4, 5 picks delays 0, 1, 2, 3, 3,
            // 3; RETRY_DELAYS needs at least four entries, and retryCount keeps counting past the
            // cap.
            val next = PageState.RETRY_DELAYS[minOf(s.retryCount, 3)]
            s.retryCount++
            next
        }
        if (delay != null) {
            mainHandler.removeCallbacks(stallRunnable)
            // The first true condition wins. A splash still up fades out with the placeholder. A
            // phase other than PLACEHOLDER snaps the placeholder in at once. A placeholder already
            // shown by the timeout only switches to error mode. Any later failure while already in
            // the errored placeholder gets error mode without another toast. Because loading stays
            // set through the timeout, the splash branch is checked before the timeout branch.
            when {
                splashStillUp -> {
                    // No ready signal has arrived: fade out the splash and reveal the local placeholder.
                    dismissSplash(200L)
                    revealPlaceholder(200L)
                    placeholderView.setErrorMode(true, false)
                    Toast.makeText(this, R.string.network_unavailable, Toast.LENGTH_SHORT).show()
                }
                webStillHidden -> {
                    revealPlaceholder(0L)
                    placeholderView.setErrorMode(true, false)
                    Toast.makeText(this, R.string.network_unavailable, Toast.LENGTH_SHORT).show()
                }
                wasWatchdogFallback -> {
                    // The placeholder is already up after the splash timeout.
                    placeholderView.setErrorMode(true, false)
                    Toast.makeText(this, R.string.network_unavailable, Toast.LENGTH_SHORT).show()
                }
                else -> {
                    placeholderView.setErrorMode(true, false)
                }
            }
            // Removing before posting keeps at most one retry queued.
            mainHandler.removeCallbacks(retryLoad)
            mainHandler.postDelayed(retryLoad, delay)
            val line = "home page failed: retrying in ${delay}ms"
            acknowledge(line)
            runCatching { Log.w("DeskGoBridge", line.take(600)) }
        }
    }

    /**
     * Handed to PageBridge for page requests. It returns code 0 after starting SettingsActivity,
     * and code 1004 with a message while the activity is paused, finishing or destroyed.
     */
    fun openSettingsFromPage(): DesktopResult {
        if (foreground && !isFinishing && !isDestroyed) {
            startActivity(Intent(this, SettingsActivity::class.java))
            return DesktopResult(0, null, null, 6)
        }
        return DesktopResult(1004, "screen is not in the foreground", null, 4)
    }

    /** Reveals the native placeholder view while the page is offline. */
    fun revealPlaceholder(optionalAnimDuration: Long) {
        // Cancels a WebView fade-in still in progress, so a running reveal animation cannot bring
        // the page back. The WebView stays attached and keeps loading at alpha 0.
        webView.animate().cancel()
        webView.alpha = 0f
        // onCreate disables these buttons while the splash is up; they become usable once the
        // placeholder is shown.
        placeholderView.settingsButton.isEnabled = true
        placeholderView.setWallpaperButton.isEnabled = true
        // Undoes the GONE that finishReveal sets after a completed reveal.
        placeholderView.wallpaperImage.visibility = View.VISIBLE
        placeholderView.controls.visibility = View.VISIBLE
        listOf<View>(placeholderView.wallpaperImage, placeholderView.controls)
            .forEach { view ->
                view.animate().cancel()
                // A zero duration sets full alpha at once, as the webStillHidden failure branch
                // needs.
                if (optionalAnimDuration > 0L) {
                    view.animate()
                        .alpha(1f)
                        .setDuration(optionalAnimDuration)
                        .start()
                } else {
                    view.alpha = 1f
                }
            }

        placeholderView.setPlaybackActive(true)
    }

    /**
     * Each call counts a load and clears ready, so the reveal waits for a new first-screen signal.
     * If the WebView already shows the home URL, ignoring the fragment, it reloads the current
     * document; otherwise it navigates fresh. For example, homeUrl plus "#/detail" reloads, while
     * null or another path calls loadUrl.
     */
    fun startLoad() {
        homeLoadCount++
        pageState.ready = false
        val currentUrl = webView.url
        val isReload = currentUrl != null &&
            currentUrl.substringBefore('#') == homeUrl.substringBefore('#')
        // Only logged here; the load is issued whatever this says. A missing ConnectivityManager
        // or an exception counts as online.
        val online = runCatching {
            val connectivity = getSystemService(ConnectivityManager::class.java)
            connectivity == null || connectivity.activeNetwork != null
        }.getOrDefault(true)
        GeneralUtils.logInfo(
            "startLoad #$homeLoadCount: ${GeneralUtils.redactUrl(homeUrl)} " +
                "online=$online reload=$isReload",
        )
        if (isReload) {
            webView.reload()
        } else {
            webView.loadUrl(homeUrl)
        }
    }

    /** Restarts a pending retry as soon as the default network comes back. */
    private fun onNetworkAvailable() {
        if (pageState.retryPending && pageState.phase == PlaceholderState.PLACEHOLDER) {
            pageState.retryPending = false
            mainHandler.removeCallbacks(retryLoad)
            startLoad()
        }
    }

    /**
     * Handles only the two setter request codes. It decides whether the user finished the flow,
     * reports that to the DownloadController request or to the lock callback, and, when not
     * confirmed, checks the wallpaper permission and may show a prompt.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        @Suppress("DEPRECATION")
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_SET_WALLPAPER || requestCode == REQUEST_SET_LOCK_WALLPAPER) {
            // pendingComponent is consumed here, so a later result cannot reuse a stale component.
            val launchedComponent = pendingComponent
            pendingComponent = null
            // A live engine started after launch, or our component now being active, also
            // counts as a finished flow even when the result code says otherwise.
            val newEngineStarted =
                launchedComponent != null && PlayerIds.engineCount.get() > baselineEngineCount
            // Skipped for the lock-screen request, where only the result code and the engine count
            // can confirm.
            val activeWallpaperIsOurs =
                launchedComponent != null &&
                    !skipWallpaperCheck &&
                    isActiveWallpaper(launchedComponent)
            // Any one signal confirms. For example, RESULT_CANCELED with engineCount rising from 2
            // to 3 since launch still counts as done.
            val confirmed = resultCode == RESULT_OK ||
                newEngineStarted ||
                activeWallpaperIsOurs
            acknowledge(
                "system setter returned: request=$requestCode resultCode=$resultCode " +
                    "(RESULT_OK=-1) " +
                    "newEngine=$newEngineStarted activeWallpaperIsOurs=$activeWallpaperIsOurs confirmed=$confirmed",
            )
            if (requestCode == REQUEST_SET_WALLPAPER) {
                // The result applies only to the controller's pending request if it is still
                // current and was launched; otherwise it is logged and dropped.
                downloadController?.let { controller ->
                    val record = controller.current
                        ?.takeIf { controller.isCurrent(it) && it.launched }
                    if (record == null) {
                        val line = "setter result confirmed=$confirmed ignored: no launched request is waiting"
                        acknowledge(line)
                        runCatching { Log.w("DeskGoBridge", line.take(600)) }
                    } else {
                        val id = record.requestId
                        acknowledge("setter result: id=$id confirmed=$confirmed")
                        if (confirmed) {
                            // On success the page receives a PicDownloadStatus event with the
                            // request id and state 2, and the pending request is cleared; failure
                            // goes through controller.fail with a reason, which the controller
                            // handles.
                            val status = JSONObject().put("id", id).put("state", 2)
                            controller.pusher.invoke("PicDownloadStatus", status)
                            controller.current = null
                        } else {
                            controller.fail(
                                record,
                                "user cancelled or the system page returned without confirming",
                            )
                        }
                    }
                }
            } else {
                val lockCallback = wallpaperSetterState
                // The pending flag is cleared before the callback runs, so the lock callback fires
                // at most once per launch.
                if (lockCallback.active) {
                    lockCallback.active = false
                    lockCallback.busyListener.invoke(false)
                }
            }
            val prompt = permissionChecker
            // A confirmed result counts as OK whatever the raw code. Only unconfirmed results
            // check permission: false and null each show their own title and message, and true
            // shows nothing.
            val effectiveResult = if (confirmed) RESULT_OK else resultCode
            if (effectiveResult != RESULT_OK) {
                when (prompt.permissionCheck.invoke() as Boolean?) {
                    false -> prompt.showDialog(
                        "\u8bf7\u5141\u8bb8\u8bbe\u7f6e\u58c1\u7eb8",
                        "\u8bf7\u5728\u5c0f\u9e45\u684c\u9762\u7684\u201c\u6743\u9650\u7ba1\u7406\u201d\u6216\u201c\u5176\u4ed6\u6743\u9650\u201d\u4e2d\uff0c\u5c06\u201c\u8bbe\u7f6e\u58c1\u7eb8\u201d\u6539\u4e3a\u5141\u8bb8\uff0c\u518d\u8fd4\u56de\u70b9\u51fb\u201c\u8bbe\u7f6e\u58c1\u7eb8\u201d\u3002",
                    )
                    null -> prompt.showDialog(
                        "\u672a\u5b8c\u6210\u58c1\u7eb8\u8bbe\u7f6e",
                        "\u5982\u679c\u7cfb\u7edf\u9884\u89c8\u6ca1\u6709\u6253\u5f00\uff0c\u8bf7\u8fdb\u5165\u5c0f\u9e45\u684c\u9762\u7684\u6743\u9650\u7ba1\u7406\uff0c\u5c06\u201c\u8bbe\u7f6e\u58c1\u7eb8\u201d\u6539\u4e3a\u5141\u8bb8\uff0c\u518d\u8fd4\u56de\u91cd\u8bd5\u3002\u82e5\u521a\u624d\u662f\u4f60\u4e3b\u52a8\u53d6\u6d88\uff0c\u53ef\u76f4\u63a5\u5173\u95ed\u6b64\u63d0\u793a\u3002",
                    )
                    true -> Unit
                }
            }
        }
    }

    override fun onBackPressed() {
        // Web history takes the back press only after a finished reveal with the WebView visible;
        // during the placeholder or the reveal animation, back goes to the default handling.
        if (::webView.isInitialized && pageState.phase == PlaceholderState.REVEALED &&
            webView.visibility == View.VISIBLE
        ) {
            // When web UI is visible, let WebView consume back navigation
            if (webView.canGoBack()) {
                GeneralUtils.logInfo("back: web history goBack (current=${GeneralUtils.redactUrl(webView.url)})")
                webView.goBack()
                return
            }
        }
        super.onBackPressed()
    }

    /**
     * Builds the whole screen on the main thread. Views are stacked in the order wallpaper image,
     * media layer, WebView, controls, splash, so later views draw on top.
     */
    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Any stored consent version other than 1, including a missing value or a read failure
        // (both give 0), sends the user to PrivacyConsentActivity and finishes before any view or
        // lateinit field is set.
        val consent = runCatching {
            applicationContext
                .getSharedPreferences("privacy", Context.MODE_PRIVATE)
                .getInt("consent_version", 0)
        }.getOrDefault(0)
        if (consent != 1) {
            startActivity(Intent(this, PrivacyConsentActivity::class.java))
            finish()
            return
        }
        restoredScrollY = savedInstanceState?.getInt("web.scrollY") ?: 0
        GeneralUtils.hideSystemUi(window)

        rootLayout = FrameLayout(this).apply {
            setBackgroundColor(Color.BLACK)
        }

        // Stacking order: placeholder wallpaper, web page, placeholder controls, splash on top
        val container = FrameLayout(this)
        rootLayout.addView(container, FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT,
        ))

        // The wallpaper image and media layer sit under the WebView, so they show through while
        // the page is transparent.
        placeholderView = WallpaperPreviewPanel(this)
        container.addView(placeholderView.wallpaperImage, FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT,
        ))
        container.addView(placeholderView.mediaLayer, FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT,
        ))

        // WebView first, so the placeholder controls (added below) draw on top of it
        webView = WebView(this).apply {
            // Prevent WebView from rendering a white content area during transitions
            setBackgroundColor(Color.BLACK)
            // Allow muted media on the page to autoplay
            settings.mediaPlaybackRequiresUserGesture = false
            settings.javaScriptEnabled = true
            settings.domStorageEnabled = true
            // The page cannot open file: or content: URLs through this WebView, and HTTP
            // subresources are blocked on HTTPS pages.
            settings.allowFileAccess = false
            settings.allowContentAccess = false
            settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
            // Stays invisible until the first screen is confirmed
            alpha = 0f
        }
        container.addView(webView, FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT,
        ))

        // Enable WebView debugging for debuggable builds so chrome://inspect can attach.
        if ((applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true)
        }
        // handler is a separate main-thread Handler from mainHandler, so onDestroy's
        // removeCallbacksAndMessages on mainHandler does not clear work that the controller or
        // pre-downloader posted through it.
        val messenger = WebViewBridge(webView)
        val handler = Handler(Looper.getMainLooper())
        // The controller's callbacks are this activity's task functions: download, slot store and
        // release, the permission check, the setter launch (which records the component and engine
        // count that onActivityResult reads), the foreground flag, pushes to bridge (null until the
        // end of the supported branch, so earlier pushes are dropped) and the work executor.
        val controller = DownloadController(
            MediaLoader(this, 0),
            WallpaperTaskFunction(this, 2),
            WallpaperTaskFunction(this, 3),
            WallpaperSupplier(this, 2),
            WallpaperTaskFunction(this, 4),
            WallpaperSupplier(this, 3),
            JsBridgeHandler(this, 0),
            WallpaperTaskFunction(this, 0),
            MainThreadRunner(handler, 0),
        )
        // Video and image loaders, pushes to the page and the I/O executor for pre-downloads.
        val preDownloader = PreDownloader(
            MediaLoader(this, 0),
            MediaLoader(this, 1),
            JsBridgeHandler(this, 1),
            WallpaperTaskFunction(this, 5),
            MainThreadRunner(handler, 1),
        )
        // SetWallPaper goes to controller.handle. The settings and first-screen callbacks come back
        // to this activity, pre-download start and cancel go to preDownloader's handler, and
        // QueryLocalWallpaper to the cache lookup.
        val pageBridge = PageBridge(
            messenger,
            { request: JSONObject -> controller.handle(request) },
            ::openSettingsFromPage,
            ::onFirstScreenReady,
            { request: JSONObject -> PreDownloadHandler(preDownloader, 0).invoke(request) as DesktopResult },
            { id: String -> PreDownloadHandler(preDownloader, 1).invoke(id) },
            { request: JSONObject -> WallpaperTaskFunction(this, 1).invoke(request) as DesktopResult },
        )
        // Without the web message listener nothing is registered, and bridge, downloadController
        // and preDownloader stay null, so the page runs with no native calls.
        val listenerInstalled = messenger.webMessageListenerSupported.invoke()
        val documentStartSupported = messenger.documentStartScriptSupported.invoke()
        acknowledge(
            "attach origin=$DESKGO_ORIGIN WEB_MESSAGE_LISTENER=$listenerInstalled " +
                "DOCUMENT_START_SCRIPT=$documentStartSupported",
        )
        if (!listenerInstalled) {
            runCatching {
                Log.e(
                    "DeskGoBridge",
                    "bridge NOT installed: WEB_MESSAGE_LISTENER unsupported, the page will see no nativeCall".take(600),
                    null,
                )
            }
            runCatching {
                Log.e(
                    "DeskGoBridge",
                    "desktop bridge unavailable: the page will not see nativeCall, so it cannot set wallpapers".take(600),
                    null,
                )
            }
        } else {
            // Only the page origin may reach the bridge.
            messenger.listenerRegistrar.invoke(DESKGO_ORIGIN, pageBridge::receive)
            // The script runs before page scripts, only on DESKGO_ORIGIN. It defines nativeCall,
            // which posts JSON {name, args} (args defaulting to an empty array) through
            // window.XiaoEDesktopBridge, and replaces window.external if defining the property on
            // it throws. Without document-start support, injectFallback is set on the messenger
            // instead.
            if (documentStartSupported) {
                // Exposes window.external.nativeCall before any page script runs.
                messenger.scriptHandler = WebViewCompat.addDocumentStartJavaScript(
                    webView,
                    "(function () {\n  function nativeCall(name, args) {\n    var bridge = window.XiaoEDesktopBridge;\n    if (!bridge || typeof bridge.postMessage !== \"function\") return;\n    try {\n      bridge.postMessage(JSON.stringify({ name: String(name), args: args === undefined ? [] : args }));\n    } catch (error) {}\n  }\n  try {\n    Object.defineProperty(window.external, \"nativeCall\", { value: nativeCall, configurable: true, writable: true });\n  } catch (error) {\n    try {\n      Object.defineProperty(window, \"external\", { value: { nativeCall: nativeCall }, configurable: true });\n    } catch (inner) {}\n  }\n})();",
                    setOf(DESKGO_ORIGIN),
                )
            } else {
                messenger.injectFallback = true
            }
            // onDestroy checks installed before removing the listener and the script.
            messenger.installed = true
            webMessenger = messenger

            val displayMetrics = resources.displayMetrics
            // Both id cookies carry the same client id. Each cookie is set on the origin with
            // Path=/, Secure and SameSite=Lax, and flush writes them to storage before the first
            // load. The log prints the masked id in place of the two id cookies.
            val clientId = ClientIdProvider.getClientId(this)
            GeneralUtils.logInfo("client id: ${GeneralUtils.maskId(clientId)}")
            val cookies = mapOf(
                "pcmgr-guid" to clientId,
                "_gj_client_guid" to clientId,
                "xscreensize" to displayMetrics.widthPixels.toString(),
                "yscreensize" to displayMetrics.heightPixels.toString(),
                "_gj_version" to FloatClamp.versionOf(this),
                "_gj_channel" to channel,
                "_gj_first_channel" to firstChannel,
            )
            for ((key, value) in cookies) {
                val cookie = "$key=$value; Path=/; Secure; SameSite=Lax"
                CookieManager.getInstance().setCookie(DESKGO_ORIGIN, cookie)
            }
            CookieManager.getInstance().flush()
            val maskedId = GeneralUtils.maskId(clientId)
            val shownCookies = cookies.entries.filter {
                it.key != "pcmgr-guid" && it.key != "_gj_client_guid"
            }
            GeneralUtils.logInfo(
                "client cookies installed: origin=$DESKGO_ORIGIN id=$maskedId " +
                    shownCookies.joinToString(" ") { "${it.key}=${it.value}" },
            )

            val settings = webView.settings
            val userAgent = webView.settings.userAgentString
            val version = FloatClamp.versionOf(this)
            val release = Build.VERSION.RELEASE
            // The token is appended only if the marker is absent, so the suffix is never added
            // twice; the version and OS release go through FloatClamp.encodeVersion first.
            settings.userAgentString = if (!userAgent.contains("QQPCMgr", false)) {
                userAgent + " Example QQPCMgr MobileApp/" + FloatClamp.encodeVersion(version) +
                    " (Android; " + FloatClamp.encodeVersion(release) + ")"
            } else {
                userAgent
            }
            val home = GeneralUtils.redactUrl(homeUrl)
            val currentAgent = webView.settings.userAgentString
            GeneralUtils.logInfo(
                "desktop bridge ready: origin=$DESKGO_ORIGIN home=$home ua=..." + currentAgent.takeLast(80),
            )
            // Assigned last in this branch, so page events and lifecycle hooks find either
            // everything wired or nothing.
            bridge = pageBridge
            downloadController = controller
            this.preDownloader = preDownloader
        }
        container.addView(placeholderView.controls, FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT,
        ))
        // Hands taps to the scene preview, which restarts its scene; they are still consumed, so
        // they do not reach the page underneath.
        placeholderView.controls.setOnClickListener(RetryClickListener(this, 0))

        // Placeholder buttons: SettingsActivity, the scene setter behind wallpaperSetterState, retry
        placeholderView.settingsButton.setOnClickListener {
            // Unlike openSettingsFromPage, this button does not check the foreground state.
            startActivity(Intent(this, SettingsActivity::class.java))
        }
        placeholderView.setWallpaperButton.setOnClickListener(RetryClickListener(this, 2))
        placeholderView.retryButton.setOnClickListener {
            // A manual retry cancels the queued retry and loads at once; retryCount is not reset,
            // so the backoff continues from its current step.
            pageState.retryPending = false
            mainHandler.removeCallbacks(retryLoad)
            startLoad()
        }

        webView.webChromeClient = ConsoleLogChromeClient()
        // The page's navigations first pass the URL rules, then reach WallpaperWebClient, which is
        // given this activity.
        val client = WallpaperWebClient(this)
        val rules = GeneralUtils.ruleList(urlRules)
        webView.webViewClient = InterceptingWebViewClient(rules, client)
        // Padding is recomputed on every inset dispatch and every layout change; the insets are
        // returned unconsumed.
        ViewCompat.setOnApplyWindowInsetsListener(rootLayout) { _, windowInsets ->
            updateRootPadding()
            windowInsets
        }
        rootLayout.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
            updateRootPadding()
        }
        setContentView(rootLayout)
        // Requests the first inset dispatch, so the initial padding is computed once the view is
        // attached.
        ViewCompat.requestApplyInsets(rootLayout)
        // Unknown connectivity counts as online; the load error and the watchdog still apply.
        val online = runCatching {
            val connectivity = getSystemService(ConnectivityManager::class.java)
            connectivity == null || connectivity.activeNetwork != null
        }.getOrDefault(true)
        // When offline, no load is issued here; the handleMainFrameFailure call at the end of
        // onCreate, made after the splash exists, shows the fallback and schedules the first
        // retry.
        if (!online) {
            // No network: go straight to the offline fallback without loading an error page.
            runCatching {
                Log.w("DeskGoBridge", "no network at launch: going to the fallback without loading".take(600))
            }
        } else {
            // Restore the previous session when available; otherwise load fresh.
            val restored = savedInstanceState?.let { webView.restoreState(it) }
            if (restored == null) {
                startLoad()
            } else {
                pageState.ready = false
            }
        }
        // The placeholder stays hidden and inactive behind the splash.
        val panel = placeholderView
        val wallpaperImage = panel.wallpaperImage
        wallpaperImage.animate().cancel()
        val controls = panel.controls
        controls.animate().cancel()
        wallpaperImage.alpha = 0f
        controls.alpha = 0f
        // Disabled until revealPlaceholder turns them on again.
        panel.settingsButton.isEnabled = false
        panel.setWallpaperButton.isEnabled = false

        // Added last, so the splash covers everything else in the container.
        val splash = SplashView(this)
        container.addView(splash, FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT,
        ))
        // Built only if the SplashView has no animator yet. The logo scales between 0.94 and
        // 1.06 over 1.4 s and the glow alpha moves between 0.35 and 0.9. Each dot pulses over 480
        // ms, started 160 ms after the one before: dot 0 at 0 ms, dot 1 at 160 ms, dot 2 at 320
        // ms. The set is stored so onDestroy can cancel it.
        if (splash.animator == null) {
            // Pulsing logo and glow, plus staggered loading dots.
            val logo = splash.iconView
            val scaleX = ObjectAnimator.ofFloat(logo, View.SCALE_X, 0.94f, 1.06f).setDuration(1400L)
            SplashView.configurePulse(scaleX)
            val scaleY = ObjectAnimator.ofFloat(logo, View.SCALE_Y, 0.94f, 1.06f).setDuration(1400L)
            SplashView.configurePulse(scaleY)
            val glow = ObjectAnimator.ofFloat(splash.glowView, View.ALPHA, 0.35f, 0.9f).setDuration(1400L)
            SplashView.configurePulse(glow)
            val animators = mutableListOf<Animator>(scaleX, scaleY, glow)
            splash.dots.forEachIndexed { index, dot ->
                val pulse = ObjectAnimator.ofFloat(dot, View.ALPHA, 0.25f, 1f).setDuration(480L)
                SplashView.configurePulse(pulse)
                pulse.startDelay = index * 160L
                animators.add(pulse)
            }
            val set = AnimatorSet()
            set.playTogether(animators)
            set.start()
            splash.animator = set
        }
        // dismissSplash calls made before this point have no effect, because the field was still
        // null.
        splashOverlay = splash

        // Splash timeout, armed regardless of connectivity.
        mainHandler.postDelayed(splashTimeout, 10_000L)
        // After a 10 s timeout the splash fades and the placeholder appears, unless dismissSplash
        // cancels it first.
        if (!online) {
            // Already known-offline: the fallback appears immediately.
            handleMainFrameFailure()
        }
    }

    /**
     * Clears mainHandler first, so no retry, timeout or delayed reveal runs against a destroyed
     * WebView. It then stops animations and playback, disposes the controller, marks the bridge
     * destroyed and drops its queued calls, removes the XiaoEDesktopBridge listener and the
     * document-start script (each under runCatching), cancels pre-downloads and stops both
     * executors. The WebView is detached from its parent before destroy.
     */
    override fun onDestroy() {
        if (!hasWebView()) {
            super.onDestroy()
            return
        }
        mainHandler.removeCallbacksAndMessages(null)

        failureCount++
        splashOverlay?.let { view ->
            view.animator?.cancel()
            view.animator = null
        }
        splashOverlay = null
        // Stops placeholder playback before the WebView is torn down.
        placeholderView.setPlaybackActive(false)
        webView.animate().cancel()
        placeholderView.wallpaperImage.animate().cancel()
        placeholderView.controls.animate().cancel()
        downloadController?.cancelCurrent()
        bridge?.let { pageBridge ->
            pageBridge.destroyed = true
            pageBridge.pushQueue.clear()
            val messenger = pageBridge.webViewBridge
            if (messenger.installed) {
                messenger.installed = false
                messenger.injectFallback = false
                runCatching {
                    WebViewCompat.removeWebMessageListener(messenger.webView, "XiaoEDesktopBridge")
                }
                runCatching {
                    messenger.scriptHandler?.remove()
                }
                messenger.scriptHandler = null
            }
        }
        preDownloader?.cancelAll("destroyed")
        ioExecutor.shutdownNow()
        workExecutor.shutdownNow()
        (webView.parent as ViewGroup).removeView(webView)
        // Called after the WebView is removed from its parent.
        webView.destroy()
        super.onDestroy()
    }

    /**
     * Clearing foreground and resumed makes maybeReveal wait and page settings requests fail. The
     * page learns it is hidden at once if the bridge is ready; otherwise visibilityPending is set
     * on the bridge.
     */
    override fun onPause() {
        if (hasWebView()) {
            foreground = false
            pageState.resumed = false
            placeholderView.hostResumed = false
            placeholderView.player?.setHostResumed(false)
            bridge?.takeIf { !it.destroyed }?.let {
                it.videoVisible = false
                if (it.pageReady) {
                    it.pushVideoVisibility()
                } else {
                    it.visibilityPending = true
                }
            }
            webView.onPause()
        }
        super.onPause()
    }

    /**
     * Mirrors onPause for the foreground, resumed and visibility flags, and resumes any pending
     * download request. It also starts a pending retry early when the device is online.
     * maybeReveal comes last because it needs the resumed flag set above.
     */
    override fun onResume() {
        super.onResume()
        if (!hasWebView()) return

        foreground = true
        pageState.resumed = true
        placeholderView.hostResumed = true
        placeholderView.player?.setHostResumed(true)
        webView.onResume()
        bridge?.takeIf { !it.destroyed }?.let {
            it.videoVisible = true
            if (it.pageReady) {
                it.pushVideoVisibility()
            } else {
                it.visibilityPending = true
            }
        }
        downloadController?.let { controller ->
            controller.current?.let { controller.launch(it) }
        }

        // Back online with a retry still pending: load now instead of waiting for the tick.
        val online = runCatching {
            val connectivity = getSystemService(ConnectivityManager::class.java)
            connectivity == null || connectivity.activeNetwork != null
        }.getOrDefault(true)
        if (online && pageState.retryPending && pageState.phase == PlaceholderState.PLACEHOLDER) {
            pageState.retryPending = false
            mainHandler.removeCallbacks(retryLoad)
            startLoad()
        }

        // Also covers a first screen that became ready while in the background
        maybeReveal()
    }

    companion object {
        const val DEFAULT_MODE = 0

        /**
         * Used as the cookie URL, as the only origin allowed to reach the message listener and the
         * document-start script, and as the base of homeUrl.
         */
        private val DESKGO_ORIGIN = GeneralUtils.pageOrigin()
        /**
         * The two request codes tell the home-screen setter result from the lock-screen one in
         * onActivityResult.
         */
        private const val REQUEST_SET_WALLPAPER = 602
        private const val REQUEST_SET_LOCK_WALLPAPER = 603

        @JvmStatic
        fun describeViewBounds(loc: IntArray, dm: Float, view: View): String {
            val viewLoc = IntArray(2)
            view.getLocationInWindow(viewLoc)
            val left = ((viewLoc[0] - loc[0]) / dm).roundToInt()
            val top = ((viewLoc[1] - loc[1]) / dm).roundToInt()
            val width = (view.width / dm).roundToInt()
            val height = (view.height / dm).roundToInt()
            return "[$left,$top,$width,$height]"
        }
    }

    /**
     * Saves the WebView back/forward state, plus the scroll offset divided by the page scale,
     * which onCreate reads back. For example, scrollY 900 at scale 3.0 is stored as 300.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        if (!hasWebView()) {
            return
        }
        webView.saveState(outState)
        @Suppress("DEPRECATION")
        outState.putInt("web.scrollY", (webView.scrollY.toFloat() / webView.scale).toInt())
    }

    /**
     * Adds the window-layout listener on the main executor and registers the default-network
     * callback on mainHandler. It keeps an unregister lambda, a no-op when there is no
     * ConnectivityManager or registration threw, so onStop can always call it.
     */
    override fun onStart() {
        super.onStart()
        if (!hasWebView()) {
            return
        }
        windowInfoTracker.addWindowLayoutInfoListener(this, ContextCompat.getMainExecutor(this), windowLayoutConsumer)
        val connectivity = getSystemService(ConnectivityManager::class.java)
        networkUnregister = if (connectivity == null) {
            {}
        } else {
            val callback = NetworkAvailableCallback(::onNetworkAvailable)
            val registered = runCatching {
                connectivity.registerDefaultNetworkCallback(callback, mainHandler)
            }
            if (registered.isFailure) {
                {}
            } else {
                { connectivity.unregisterNetworkCallback(callback) }
            }
        }
    }

    /**
     * Removes both listeners and resets the unregister lambda to a no-op, so a second stop does
     * not unregister the same network callback again, which ConnectivityManager rejects with an
     * IllegalArgumentException.
     */
    override fun onStop() {
        if (hasWebView()) {
            windowInfoTracker.removeWindowLayoutInfoListener(windowLayoutConsumer)
            networkUnregister()
            networkUnregister = {}
        }
        super.onStop()
    }
}
