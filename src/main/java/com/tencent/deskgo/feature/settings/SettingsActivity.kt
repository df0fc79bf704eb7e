/*
 * Shows a full-screen settings screen whose pages form a stack of page titles in trail, and render
 * rebuilds the whole view tree for the top title each time that stack changes. onCreate seeds the
 * stack from saved state or an intent extra, onSaveInstanceState writes it back, and the back key
 * or the header arrow pops it. System bar insets, root layout changes and display-feature updates
 * from the window info tracker all lead to updateColumnLayout, which sizes and places the single
 * column inside the root frame. Rows either push a sub-page or open one of three documents in an
 * outside viewer.
 */
package com.tencent.deskgo.feature.settings

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RippleDrawable
import android.net.Uri
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.view.Gravity
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.graphics.Insets
import androidx.core.util.Consumer
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.window.java.layout.WindowInfoTrackerCallbackAdapter
import androidx.window.layout.WindowInfoTracker
import androidx.window.layout.WindowLayoutInfo
import com.tencent.deskgo.R
import app.scene.Bounds
import app.scene.RectFitter
import ui.LinkSpan
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.math.min
import kotlin.math.roundToInt

class SettingsActivity : Activity() {
    lateinit var root: FrameLayout
    lateinit var column: LinearLayout
    /**
     * Page stack whose last entry is the page on screen; it always holds at least one entry after
     * onCreate, because pops stop at size one and the header reset refills it.
     */
    val trail = ArrayList<String>()
    /**
     * Insets.NONE until the first insets dispatch reaches the root listener.
     */
    @JvmField var insets = Insets.NONE
    /**
     * Display-feature bounds as reported by the window layout info, in window coordinates;
     * converted before use in updateColumnLayout.
     */
    @JvmField var featureBounds = emptyList<Rect>()
    /**
     * Lazy, so the tracker adapter is first built in onStart, when the activity is a usable
     * context.
     */
    val windowInfoTracker = lazy { WindowInfoTrackerCallbackAdapter(WindowInfoTracker.getOrCreate(this)) }
    /**
     * Runs on the main executor given in onStart, so it can write featureBounds and touch views directly.
     */
    val windowLayoutListener = Consumer<WindowLayoutInfo> { info ->
        featureBounds = info.displayFeatures.map { it.bounds }
        updateColumnLayout()
    }
    val defaultWorker = Executors.newSingleThreadExecutor()
    val worker: ExecutorService = defaultWorker

    companion object {
        @JvmField val PRIVACY_ITEMS = listOf("隐私保护指引", "软件许可协议", "收集个人信息明示清单")
        val SETTINGS_ITEMS = listOf("隐私条款", "收集个人信息明示清单", "关于小鹅桌面")
        /**
         * Allow-list for titles from saved state or the launch intent. Privacy document titles are
         * in it even though open() never pushes them, so such a title arriving this way renders
         * through the placeholder branch of render.
         */
        val TOP_PAGES = setOf("设置") + SETTINGS_ITEMS + PRIVACY_ITEMS + setOf("开发者工具")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restore the navigation stack, keeping only known pages.
        val restored = savedInstanceState
            ?.getStringArrayList("settings.trail")
            ?.filterTo(ArrayList()) { it in TOP_PAGES }
        // Falls back to the intent extra, then the root page, when nothing was saved or every
        // saved title was filtered out; saved ["设置","隐私条款"] restores both, while saved ["x"]
        // filters to empty and uses the intent.
        trail += if (restored.isNullOrEmpty()) {
            val requested = intent?.getStringExtra("settings.open")
                ?.takeIf { it in TOP_PAGES }
                ?: "设置"
            listOf(requested)
        } else {
            restored
        }
        // Draws edge to edge, so system bar space is handled by hand through insets in
        // updateColumnLayout.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        root = FrameLayout(this).apply { setBackgroundColor(Color.BLACK) }
        column = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        root.addView(column, FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
        // Keeps the system bar insets and returns the insets unconsumed.
        ViewCompat.setOnApplyWindowInsetsListener(root) { _, value ->
            insets = value.getInsets(WindowInsetsCompat.Type.systemBars())
            updateColumnLayout()
            value
        }
        // Re-fits on every layout, since root width and height are zero before the first pass and
        // updateColumnLayout returns early then.
        root.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ -> updateColumnLayout() }
        setContentView(root)
        // Bars are hidden and only reappear briefly when swiped in.
        WindowCompat.getInsetsController(window, root).also {
            it.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            it.hide(WindowInsetsCompat.Type.systemBars())
        }
        // Asks for an insets dispatch so the listener above gets its first values.
        ViewCompat.requestApplyInsets(root)
        render()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // The whole stack is saved so onCreate can rebuild deep navigation.
        outState.putStringArrayList("settings.trail", trail)
        super.onSaveInstanceState(outState)
    }

    override fun onStart() {
        super.onStart()
        val executor = ContextCompat.getMainExecutor(this)
        // Registered here and removed in onStop, so feature updates only arrive while the activity
        // is visible.
        windowInfoTracker.value.addWindowLayoutInfoListener(this, executor, windowLayoutListener)
    }

    override fun onStop() {
        windowInfoTracker.value.removeWindowLayoutInfoListener(windowLayoutListener)
        super.onStop()
    }

    override fun onDestroy() {
        defaultWorker.shutdown()
        super.onDestroy()
    }

    /**
     * Pops one page, or closes the activity when only one page is left.
     */
    override fun onBackPressed() {
        if (trail.size > 1) {
            trail.removeAt(trail.lastIndex)
            render()
        } else {
            finish()
        }
    }

    /**
     * Clears the column and adds a header plus a weighted scroll area; the about page also appends
     * two footer lines to the column below the scroll area.
     */
    fun render() {
        column.removeAllViews()
        column.addView(LinearLayout(this).apply {
            gravity = Gravity.CENTER_VERTICAL
            // With one page left, the arrow finishes only on the root page; any other lone page
            // resets the stack to the root page instead, unlike onBackPressed, which always
            // finishes.
            addView(text("‹", 32f, Color.WHITE).apply { gravity = Gravity.CENTER; contentDescription = if (trail.size > 1) "返回${trail[trail.lastIndex - 1]}" else if (trail.last() == "设置") "返回壁纸预览" else "返回"; isClickable = true; isFocusable = true; setOnClickListener { if (trail.size > 1) { trail.removeAt(trail.lastIndex); render() } else if (trail.last() == "设置") finish() else { trail.clear(); trail += "设置"; render() } } }, LinearLayout.LayoutParams(dp(56), dp(56)))
            addView(text(trail.last(), 22f, Color.WHITE).apply { typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL) }, LinearLayout.LayoutParams(0, dp(56), 1f))
        }, LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT))
        val content = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL; setPadding(dp(20), dp(24), dp(20), dp(32)) }
        // Zero height with weight 1 lets the scroll area take whatever height the header and any
        // footer leave.
        column.addView(ScrollView(this).apply { isFillViewport = true; addView(content) }, LinearLayout.LayoutParams(MATCH_PARENT, 0, 1f))
        // Titles without a case, such as privacy document titles reached via restore or intent,
        // show a placeholder heading and a line naming the page.
        when (trail.last()) {
            "设置" -> {
                content.addView(text("小鹅桌面", 14f, 0xffa0a0a0.toInt()), LinearLayout.LayoutParams(MATCH_PARENT, dp(36)))
                SETTINGS_ITEMS.forEach { item ->
                    if (item == "关于小鹅桌面") {
                        // The card manager row is inserted just before the about row.
                        content.addView(createRow(getString(R.string.scene_card_manager_title), ::openCardManager), LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT).apply { bottomMargin = dp(10) })
                    }
                    content.addView(createRow(item) { open(item) }, LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT).apply { bottomMargin = dp(10) })
                }
            }
            "隐私条款" -> {
                PRIVACY_ITEMS.forEach { item ->
                    content.addView(createRow(item) { open(item) }, LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT).apply { bottomMargin = dp(10) })
                }
            }
            "开发者工具" -> {
                content.addView(createRow("连接环境切换") { showEnvironmentDialog() }, LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT).apply { bottomMargin = dp(10) })
            }
            "关于小鹅桌面" -> {
                content.gravity = Gravity.CENTER
                val iconView = ImageView(this).apply {
                    setImageResource(R.mipmap.ic_launcher)
                    contentDescription = "小鹅桌面图标"
                }
                content.addView(iconView, LinearLayout.LayoutParams(dp(88), dp(88)).apply {
                    topMargin = dp(24); bottomMargin = dp(24)
                })
                content.addView(text("小鹅桌面", 24f, Color.WHITE).apply { gravity = Gravity.CENTER }, LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT))
                // versionName may be null, which shows as an empty version.
                val versionName = packageManager.getPackageInfo(packageName, 0).versionName
                content.addView(text("版本 ${versionName ?: ""}", 14f, 0xffa0a0a0.toInt()).apply { gravity = Gravity.CENTER },
                    LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT).apply { topMargin = dp(12) })
                column.addView(text("ICP备案｜许可证号：粤B2-20090059-4220A", 12f, 0xff6e6e73.toInt()).apply {
                    gravity = Gravity.CENTER; setPadding(dp(20), dp(12), dp(20), 0)
                }, LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT))
                column.addView(text("备案查询 https://beian.miit.gov.cn", 12f, 0xff6e6e73.toInt()).apply {
                    gravity = Gravity.CENTER
                    setPadding(dp(20), dp(8), dp(20), dp(24))
                    val link = "备案查询 https://beian.miit.gov.cn"
                    text = SpannableString(link).apply {
                        // The span starts at index 5, after the four-character label and its
                        // space, so only the address part is clickable.
                        setSpan(LinkSpan(this@SettingsActivity), 5, link.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }
                    // LinkMovementMethod is needed for span clicks to register; the transparent
                    // highlight hides the selection tint on tap.
                    movementMethod = LinkMovementMethod.getInstance()
                    highlightColor = Color.TRANSPARENT
                }, LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT))
            }
            else -> text("协议内容准备中", 20f, Color.WHITE)
                .let { content.addView(it); text("当前为 Android 原型版本，正式${trail.last()}将在发布前提供。", 16f, 0xffa0a0a0.toInt()).apply { setLineSpacing(dp(6).toFloat(), 1f) } }
                .let { content.addView(it, LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT).apply { topMargin = dp(16) }) }
        }
    }

    // Places the column in the largest area of the usable window that avoids the display features.
    fun updateColumnLayout() {
        // Usable size excludes system bar insets.
        val usableWidth = root.width - insets.left - insets.right
        val usableHeight = root.height - insets.top - insets.bottom
        if (usableWidth <= 0 || usableHeight <= 0) return
        // Feature bounds are shifted into the usable area by subtracting the root's window
        // position and the leading insets: root at (0,0) with insets.top 40 turns a feature at top
        // 1000..1040 into Bounds top 960..1000.
        val layoutLocation = IntArray(2); root.getLocationInWindow(layoutLocation)
        val target = RectFitter.largestFit(
            usableWidth.toFloat(), usableHeight.toFloat(),
            featureBounds.map { Bounds(
                (it.left - layoutLocation[0] - insets.left).toFloat(),
                (it.top - layoutLocation[1] - insets.top).toFloat(),
                (it.right - layoutLocation[0] - insets.left).toFloat(),
                (it.bottom - layoutLocation[1] - insets.top).toFloat()
            ) }
        )
        val targetWidth = target.right - target.left
        // Width is capped at 600dp and the column is centred in the target: target width 1800px at
        // density 2 caps to 1200, so the margin is (1800-1200)/2 = 300 plus target.left and
        // insets.left.
        val fittedWidth = min(targetWidth.roundToInt(), dp(600))
        val horizontalMargin = (targetWidth.roundToInt() - fittedWidth) / 2 + (target.left.roundToInt() + insets.left)
        // Adding insets.top moves the target back into root coordinates.
        val top = target.top.roundToInt() + insets.top
        val height = (target.bottom - target.top).roundToInt()
        // The cast holds because the column was added to the root with FrameLayout.LayoutParams.
        val params = column.layoutParams as FrameLayout.LayoutParams
        // Setting layoutParams requests a new layout, which fires the root layout listener again;
        // assigning only on change keeps that from repeating.
        if (params.width != fittedWidth || params.height != height || params.leftMargin != horizontalMargin || params.topMargin != top) {
            params.width = fittedWidth
            params.height = height
            params.leftMargin = horizontalMargin
            params.topMargin = top
            column.layoutParams = params
        }
    }

    private fun openCardManager() {
        // Does nothing when the launching intent already carries this identifier; any exception
        // from opening the card manager becomes a toast.
        if (intent.getStringExtra("settings.launch.id") == SharedIdentifiers.PLAN_CLOCK_STYLE) return
        runCatching { CardsActivity.open(this, SharedIdentifiers.PLAN_CLOCK_STYLE) }
            .onFailure {
                Toast.makeText(this, R.string.card_manager_open_failed, Toast.LENGTH_SHORT).show()
            }
    }

    fun open(item: String) {
        // Only these three titles map to outside documents; any other title is pushed as a page.
        val privacyUrl = when (item) {
            "隐私保护指引" -> "https://privacy.example/document/preview/guide"
            "软件许可协议" -> "https://rules.example/rule/license"
            "收集个人信息明示清单" -> "https://privacy.example/document/preview/collection-list"
            else -> null
        }
        if (privacyUrl != null) {
            // NEW_TASK starts the viewer in its own task.
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(privacyUrl)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            try {
                startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                Toast.makeText(this, R.string.link_open_failed, Toast.LENGTH_SHORT).show()
            }
            return
        }
        // Pushes the page and rebuilds the screen.
        trail += item; render()
    }

    /**
     * Builds a rounded dark row with a ripple that runs action on tap.
     */
    fun createRow(title: String, action: () -> Unit): LinearLayout {
        val row = LinearLayout(this).apply {
            gravity = Gravity.CENTER_VERTICAL; setPadding(dp(18), dp(18), dp(18), dp(18))
            minimumHeight = dp(64)
            background = RippleDrawable(ColorStateList.valueOf(0x25ffffff), GradientDrawable().apply { setColor(0xff1c1c1e.toInt()); cornerRadius = dp(16).toFloat() }, null)
            isClickable = true; isFocusable = true; setOnClickListener { action() }
        }
        val label = text(title, 16f, Color.WHITE)
        // The label gets its own listener and forwards it, so taps on the text run the same action
        // as the row.
        label.setOnClickListener { row.performClick() }
        row.addView(label, LinearLayout.LayoutParams(0, WRAP_CONTENT, 1f))
        row.addView(text("›", 24f, 0xff8d8d93.toInt()), LinearLayout.LayoutParams(dp(20), WRAP_CONTENT))
        return row
    }

    /**
     * Developer tool: picks the connection environment, kept as "environment_override" in the
     * "deskgo_environment" preferences that the application reads at start; the production
     * choice removes the override.
     */
    fun showEnvironmentDialog() {
        val preferences = getSharedPreferences("deskgo_environment", MODE_PRIVATE)
        val environments = arrayOf("prod", "test")
        val current = environments.indexOf(preferences.getString("environment_override", "prod"))
        android.app.AlertDialog.Builder(this)
            .setTitle("连接环境切换")
            .setSingleChoiceItems(environments, current) { dialog, which ->
                preferences.edit().apply { if (which == 0) remove("environment_override") else putString("environment_override", environments[which]) }.apply()
                dialog.dismiss()
            }
            .show()
    }

    fun text(value: String, size: Float, color: Int) = TextView(this).apply { text = value; textSize = size; setTextColor(color); gravity = Gravity.CENTER_VERTICAL }
    /**
     * Rounds to whole pixels: 16 at density 2.75 gives 44.
     */
    fun dp(value: Int) = (value * resources.displayMetrics.density).roundToInt()
}
