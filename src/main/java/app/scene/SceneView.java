/*
 * Shows a vertically paged set of animated scenes inside an activity, drawing each scene's
 * renderer onto the view canvas while a frame loop drives animation. Pages come from entries, and
 * the current page is chosen by the shared holder's index. renderers maps each scene to its loaded
 * renderer and is trimmed to the current page and its two neighbours on every page change.
 * loadNeighbors starts at most one missing renderer at a time on the single background executor;
 * completeLoad takes the result and then asks loadNeighbors for the next one. Touches move offset
 * and either settle back or queue a pendingSwipe, which commitSwipe applies once its renderer
 * exists; attach, detach, size and visibility callbacks all end in updateVisibility, which tells
 * the frame loop whether it may run.
 */
package app.scene;

import android.content.res.AssetManager;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.accessibility.AccessibilityNodeInfo;

import com.tencent.deskgo.feature.catalog.WallpaperCenterActivity;

import app.callback.ArtworkTapListener;
import app.collection.CollectionUtils;
import app.collection.DefaultProps;
import app.frame.FrameLoop;
import app.frame.ReceiverRegistrar;
import app.index.IndexHolder;
import app.livewallpaper.ActivityCallbackAdapter;
import app.math.FloatClamp;
import app.sequence.ActionCallable;
import app.text.PostAtTimeFunction;
import app.wallpaper.TaskRunnable;
import app.wallpaper.WallpaperComponentsFunction;
import util.GeneralUtils;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class SceneView extends View {
  /**
   * One thread shared by every instance, so scene loads run one after another.
   */
  public static final ExecutorService loaderExecutor;
  public final IndexHolder holder;
  /**
   * Pages in order; the constructor builds exactly one entry, a copy of the first registered scene
   * with a title taken from a string resource.
   */
  public final List entries;
  /**
   * Scene to renderer, in insertion order; goToIndex keeps only the current page and its two
   * neighbours, detach empties it, and every renderer removed is released.
   */
  public final LinkedHashMap renderers = new LinkedHashMap();
  public final Handler handler = new Handler(Looper.getMainLooper());
  public final ReceiverRegistrar receiverRegistrar;
  public List reservedRegions;
  public Bounds runnerExclusion;
  public Long lastFrameTime;
  public long frameTime;
  /**
   * Set true in the constructor; when true, sceneIdAt returns the current scene for every offset
   * and touches only restart the current renderer's session.
   */
  public final boolean previewMode;
  public boolean hostResumed;
  public Function1 onPageChanged;
  public ArtworkTapListener onArtworkTap;
  public final FrameLoop frameLoop;
  /**
   * Scene whose renderer is loading on the executor, or null; while it is set, loadNeighbors
   * starts nothing else.
   */
  public SceneType loadingSceneId;
  public boolean attached;
  /**
   * Page that a released swipe or an accessibility action wants, held until its renderer has
   * loaded.
   */
  public PageRequest pendingSwipe;
  public Settle settleAnimation;
  public VelocityTracker velocityTracker;
  public final ViewConfiguration touchConfig;
  /**
   * -1 while no gesture is tracked.
   */
  public int activePointerId;
  public float touchStartX;
  public float touchStartY;
  /**
   * offset at ACTION_DOWN, so a drag that interrupts a settle continues from where the page was.
   */
  public float swipeStartOffset;
  public boolean verticalDrag;
  public boolean horizontalDrag;
  /**
   * Vertical shift of the current page in pixels, clamped during drags to plus or minus the view
   * height; a negative value reveals the next page below, a positive one the previous page above.
   */
  public float offset;
  /**
   * Scene left by commitSwipe, with its frame time below, so the outgoing page keeps its own
   * animation time while it slides away.
   */
  public SceneType transitionFromScene;
  public long transitionFromTime;

  public SceneView(WallpaperCenterActivity context, IndexHolder holder) {
    super(context);
    this.holder = holder;
    previewMode = true;
    // The first registered scene is reused under a new title, so this view pages over a single
    // entry.
    SceneInfo item = (SceneInfo) CollectionUtils.first(SceneRegistry.entries);
    String string = context.getString(2131492905);
    Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
    entries = GeneralUtils.singletonList(new SceneInfo(item.id, string, item.category, item.serviceClassName));
    PostAtTimeFunction postAt = new PostAtTimeFunction(3, this);
    receiverRegistrar = new ReceiverRegistrar(context, new ActivityCallbackAdapter(0, this, SceneView.class, "updateLoop", "updateLoop()V", 0, 6), false);
    reservedRegions = DefaultProps.DEFAULT_LIST;
    touchConfig = ViewConfiguration.get(context);
    activePointerId = -1;
    WallpaperComponentsFunction cancelCallback = new WallpaperComponentsFunction(1, handler, Handler.class, "removeCallbacks", "removeCallbacks(Ljava/lang/Runnable;)V", 0, 1);
    // FrameLoop receives the callbacks built here plus UptimeClockFunction.uptimeClock as its clock;
    // the adapters name this view's updateLoop and frame methods.
    ActivityCallbackAdapter activityCallbackAdapter = new ActivityCallbackAdapter(0, this, SceneView.class, "frame", "frame()J", 0, 5);
    ActionCallable actionCallable = new ActionCallable(3, this);
    UptimeClockFunction clock = UptimeClockFunction.uptimeClock;
    frameLoop = new FrameLoop(postAt, cancelCallback, activityCallbackAdapter, actionCallable, clock);
    setClickable(true);
    setFocusable(true);
    // The view is reported as a node that speaks the page
    // title set as its content description.
    setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_YES);
    setBackgroundColor(-15721690);
    setContentDescription(((SceneInfo) entries.get(getIndex())).title);
    SceneType sceneId = getSceneId();
    AssetManager sharedAssets = context.getAssets();
    Intrinsics.checkNotNullExpressionValue(sharedAssets, "getAssets(...)");
    // The current page's renderer is created synchronously with the activity's assets, so the
    // first page does not wait for the executor.
    renderers.put(sceneId, new LoadedScene(sharedAssets, sceneId, true));
  }

  // Takes a renderer loaded in the background; keeps it only while its scene is still wanted.
  public static final void completeLoad(SceneView sceneView, SceneType sceneType, LoadedScene sceneRenderer) {
    // Cleared first so that the loadNeighbors call at the end can start the next load.
    sceneView.loadingSceneId = null;
    PageRequest pageRequest = sceneView.pendingSwipe;
    // requested is true only when a pending swipe is waiting for exactly this scene.
    boolean requested = pageRequest != null && ((SceneInfo) sceneView.entries.get(pageRequest.index)).id == sceneType;
    // The renderer is kept only while the view is attached and its scene is the pending target,
    // the current page or a neighbour; otherwise it is released at once, so a load that finishes
    // after detach or after paging away is not stored.
    if (sceneView.attached && (requested || sceneType == sceneView.getSceneId() || sceneType == sceneView.sceneIdAt(-1) || sceneType == sceneView.sceneIdAt(1))) {
      sceneView.renderers.put(sceneType, sceneRenderer);
      if (pageRequest != null && requested) {
        // The awaited page is ready, so the swipe is applied now.
        sceneView.commitSwipe(pageRequest);
      } else {
        if (sceneType == sceneView.getSceneId()) {
          // Calling goToIndex with the same index trims renderers, notifies listeners and
          // refreshes visibility now that the current page can draw.
          sceneView.goToIndex(sceneView.getIndex());
        } else {
          sceneView.invalidate();
        }
      }
    } else {
      sceneRenderer.release();
    }
    sceneView.loadNeighbors();
  }

  private final LoadedScene getCurrentRenderer() {
    return (LoadedScene) renderers.get(getSceneId());
  }

  private final int getIndex() {
    return holder.index;
  }

  /**
   * While the frame loop has no running job, the offset is set to zero at once and no settle is
   * recorded; otherwise a Settle starts from targetOffset at the current uptime.
   */
  private final void settle(float targetOffset) {
    float effectiveOffset;
    if (frameLoop.runningJob == null) {
      effectiveOffset = 0.0f;
    } else {
      effectiveOffset = targetOffset;
    }
    offset = effectiveOffset;
    settleAnimation = effectiveOffset == 0.0f ? null : new Settle(effectiveOffset, SystemClock.uptimeMillis());
    // At rest there is no outgoing page left to draw.
    if (offset == 0.0f) {
      transitionFromScene = null;
    }
    invalidate();
  }

  /**
   * Moves to newIndex, then trims renderers, updates the description, passes the new entry to
   * onPageChanged and queues loads; with the current index only the time reset is skipped.
   */
  public final void goToIndex(int newIndex) {
    if (getIndex() != newIndex) {
      // The step is applied through cyclicIndex relative to the current index, and animation time
      // restarts for the new page.
      holder.index = RectFitter.cyclicIndex(holder.index, newIndex - getIndex());
      frameTime = 0L;
      lastFrameTime = null;
    }
    // Drop every renderer that is neither the current page nor one of its neighbours.
    Iterator<Map.Entry<SceneType, LoadedScene>> it = renderers.entrySet().iterator();
    while (it.hasNext()) {
      Map.Entry<SceneType, LoadedScene> next = it.next();
      SceneType type = next.getKey();
      LoadedScene renderer = next.getValue();
      boolean currentOrPrevious = (type == getSceneId()) | (type == sceneIdAt(-1));
      boolean isNext = type == sceneIdAt(1);
      if (!currentOrPrevious && !isNext) {
        it.remove();
        renderer.release();
      }
    }
    setContentDescription(((SceneInfo) entries.get(getIndex())).title);
    Function1 onPageChanged = this.onPageChanged;
    if (onPageChanged != null) {
      onPageChanged.invoke(entries.get(getIndex()));
    }
    loadNeighbors();
    updateVisibility();
    invalidate();
  }

  /**
   * Applies a page change. When the request has a direction, the page was off-centre and the frame
   * loop is running, the offset is rebased onto the new page so the motion carries on; otherwise
   * the view jumps with no transition.
   */
  public final void commitSwipe(PageRequest request) {
    pendingSwipe = null;
    SceneType prevScene = getSceneId();
    long prevTime = frameTime;
    float prevOffset = offset;
    goToIndex(request.index);
    int direction = request.direction;
    boolean hasDirection = direction != 0;
    boolean hasOffset = prevOffset != 0.0f;
    if (!hasDirection || !hasOffset || frameLoop.runningJob == null) {
      resetSwipe();
    } else {
      transitionFromScene = prevScene;
      transitionFromTime = prevTime;
      // Example: height 1000, released at offset -400 with direction 1 gives 600; the new current
      // page starts 600 px below and the old page is drawn above it at 600 - 1000 = -400, exactly
      // where it was.
      settle(prevOffset + direction * getHeight());
    }
  }

  /**
   * Cancels the gesture, any pending page request and any settle, and puts the current page back
   * at rest.
   */
  public final void resetSwipe() {
    resetTouchState();
    pendingSwipe = null;
    offset = 0.0f;
    transitionFromScene = null;
    settleAnimation = null;
    invalidate();
  }

  /**
   * Draws one renderer shifted down by verticalOffset and clipped to the view bounds; a missing or
   * unready renderer draws nothing, and save with restoreToCount keeps the translate and clip from
   * reaching later draws.
   */
  public final void drawRenderer(Canvas canvas, LoadedScene sceneRenderer, float verticalOffset, long animationTime) {
    if (sceneRenderer == null || !sceneRenderer.isReady()) {
      return;
    }
    int saved = canvas.save();
    canvas.translate(0.0f, verticalOffset);
    canvas.clipRect(0.0f, 0.0f, getWidth(), getHeight());
    sceneRenderer.draw(canvas, animationTime, reservedRegions, runnerExclusion);
    canvas.restoreToCount(saved);
  }

  /**
   * Starts at most one background load, the first scene in priority order that has no renderer;
   * returns at once while detached or while a load is in flight, and completeLoad calls back in so
   * the rest follow one by one.
   */
  public final void loadNeighbors() {
    SceneType sceneId;
    if (!attached || loadingSceneId != null) {
      return;
    }
    PageRequest pageRequest = pendingSwipe;
    if (pageRequest != null) {
      sceneId = ((SceneInfo) entries.get(pageRequest.index)).id;
    } else {
      sceneId = null;
    }
    float verticalOffset = offset;
    // Load order: requested page, current page, page being revealed, then both neighbours.
    SceneType[] candidates = {sceneId, getSceneId(), verticalOffset == 0.0f ? null : sceneIdAt(verticalOffset < 0.0f ? 1 : -1), sceneIdAt(1), sceneIdAt(-1)};
    ArrayList sceneIds = new ArrayList();
    for (SceneType candidate : candidates) {
      if (candidate != null) {
        sceneIds.add(candidate);
      }
    }
    // Example: no pending swipe, offset 0, current page loaded and next page missing gives
    // candidates current, next, previous, so the next page is loaded.
    Iterator it = sceneIds.iterator();
    SceneType sceneToLoad = null;
    while (it.hasNext()) {
      Object element = it.next();
      if (!renderers.containsKey(element)) {
        sceneToLoad = (SceneType) element;
        break;
      }
    }
    if (sceneToLoad == null) {
      return;
    }
    loadingSceneId = sceneToLoad;
    AssetManager appAssets = getContext().getApplicationContext().getAssets();
    loaderExecutor.execute(new TaskRunnable(appAssets, sceneToLoad, this, 1));
  }

  /**
   * Returns the scene indexOffset pages from the current one through cyclicIndex; in preview mode
   * every offset gives the current scene, so neighbour lookups never ask for another renderer.
   */
  public final SceneType sceneIdAt(int indexOffset) {
    if (previewMode) {
      return getSceneId();
    }
    return ((SceneInfo) entries.get(RectFitter.cyclicIndex(getIndex(), indexOffset))).id;
  }

  /**
   * True once the current page's renderer exists and reports ready; updateVisibility uses it to
   * decide whether the loop may draw.
   */
  public final boolean getAvailable() {
    LoadedScene currentRenderer = getCurrentRenderer();
    return currentRenderer != null && currentRenderer.isReady();
  }

  public final ArtworkTapListener getOnArtworkTap() {
    return onArtworkTap;
  }

  public final Function1 getOnPageChanged() {
    return onPageChanged;
  }

  public final SceneType getSceneId() {
    return ((SceneInfo) entries.get(getIndex())).id;
  }

  /**
   * Recycles the tracker back to the platform pool and clears both axis flags, so the next gesture
   * decides its axis again.
   */
  public final void resetTouchState() {
    VelocityTracker velocityTracker = this.velocityTracker;
    if (velocityTracker != null) {
      velocityTracker.recycle();
    }
    this.velocityTracker = null;
    activePointerId = -1;
    verticalDrag = false;
    horizontalDrag = false;
  }

  public final void updateVisibility() {
    // First argument: the host is resumed and the view is attached, shown and its window VISIBLE
    // (0); second: the registrar's isInteractive result; third: the current renderer is ready and
    // the view has a non-zero size.
    frameLoop.update(hostResumed && attached && isShown() && getWindowVisibility() == VISIBLE, receiverRegistrar.isInteractive(), getAvailable() && getWidth() > 0 && getHeight() > 0);
  }

  @Override
  public final void onAttachedToWindow() {
    super.onAttachedToWindow();
    // attached must be set before loadNeighbors, which returns early while it is false.
    attached = true;
    receiverRegistrar.register();
    loadNeighbors();
    updateVisibility();
  }

  @Override
  public final void onDetachedFromWindow() {
    // Cleared first so updateVisibility stops the loop and any load that completes later is
    // released by completeLoad instead of being stored.
    attached = false;
    updateVisibility();
    resetSwipe();
    ReceiverRegistrar receiverRegistrar = this.receiverRegistrar;
    // The registered flag guards the call, since unregisterReceiver throws for a receiver that is
    // not registered.
    if (receiverRegistrar.registered) {
      receiverRegistrar.registered = false;
      receiverRegistrar.context.unregisterReceiver(receiverRegistrar.receiver);
    }
    // Every renderer is released and the map emptied; on the next attach, loadNeighbors loads the
    // current page again.
    Collection renderers = this.renderers.values();
    Iterator it = renderers.iterator();
    while (it.hasNext()) {
      LoadedScene r = (LoadedScene) it.next();
      r.release();
    }
    this.renderers.clear();
    super.onDetachedFromWindow();
  }

  @Override
  public final void onDraw(Canvas canvas) {
    Intrinsics.checkNotNullParameter(canvas, "canvas");
    super.onDraw(canvas);
    // The current page is always drawn at offset; the rest handles the page being revealed.
    drawRenderer(canvas, getCurrentRenderer(), offset, frameTime);
    float currentOffset = offset;
    if (currentOffset == 0.0f) {
      return;
    }
    SceneType targetScene = sceneIdAt(currentOffset < 0.0f ? 1 : -1);
    LoadedScene target = (LoadedScene) renderers.get(targetScene);
    // Example: height 1000 and offset -300 draws the current page at -300 and the next page at
    // -300 + 1000 = 700.
    float yOffset = currentOffset < 0.0f ? currentOffset + getHeight() : currentOffset - getHeight();
    long targetTime = 0;
    // The outgoing page from commitSwipe keeps its own frame time; any other revealed page is
    // drawn at time zero.
    if (targetScene == transitionFromScene) {
      targetTime = transitionFromTime;
    }
    if (target == null || !target.isReady()) {
      // While the revealed page is not ready, the current renderer is drawn again to fill the gap.
      drawRenderer(canvas, getCurrentRenderer(), yOffset, frameTime);
    } else {
      drawRenderer(canvas, target, yOffset, targetTime);
    }
  }

  @Override
  public final void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo accessibilityNodeInfo) {
    Intrinsics.checkNotNullParameter(accessibilityNodeInfo, "info");
    super.onInitializeAccessibilityNodeInfo(accessibilityNodeInfo);
    if (previewMode) {
      return;
    }
    // 8192 and 4096 are the scroll-backward and scroll-forward action ids, labelled from string
    // resources; performAccessibilityAction turns them into previous and next page.
    accessibilityNodeInfo.setScrollable(true);
    accessibilityNodeInfo.addAction(new AccessibilityNodeInfo.AccessibilityAction(AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD, getContext().getString(2131492880)));
    accessibilityNodeInfo.addAction(new AccessibilityNodeInfo.AccessibilityAction(AccessibilityNodeInfo.ACTION_SCROLL_FORWARD, getContext().getString(2131492879)));
  }

  @Override
  public final void onSizeChanged(int newWidth, int newHeight, int oldWidth, int oldHeight) {
    super.onSizeChanged(newWidth, newHeight, oldWidth, oldHeight);
    // Offsets are in pixels of the old height, so any drag or settle is dropped; a zero size also
    // stops the loop through updateVisibility.
    resetSwipe();
    updateVisibility();
  }

  @Override
  public final boolean onTouchEvent(MotionEvent motionEvent) {
    Intrinsics.checkNotNullParameter(motionEvent, "event");
    int actionMasked;
    if (previewMode) {
      // In preview mode only ACTION_DOWN acts, restarting the current renderer's session; every
      // event is still reported as consumed.
      if (motionEvent.getActionMasked() == MotionEvent.ACTION_DOWN) {
        LoadedScene renderer = getCurrentRenderer();
        if (renderer != null) {
          renderer.startSession();
        }
        invalidate();
        return true;
      }
    } else {
      actionMasked = motionEvent.getActionMasked();
      boolean isTap = false;
      // ACTION_DOWN starts tracking, cancels any settle or pending swipe and continues from the
      // current offset.
      if (actionMasked == MotionEvent.ACTION_DOWN) {
        resetTouchState();
        settleAnimation = null;
        pendingSwipe = null;
        swipeStartOffset = offset;
        activePointerId = motionEvent.getPointerId(0);
        touchStartX = motionEvent.getX();
        touchStartY = motionEvent.getY();
        VelocityTracker velocityTracker = VelocityTracker.obtain();
        velocityTracker.addMovement(motionEvent);
        this.velocityTracker = velocityTracker;
        return true;
      } else if (actionMasked == MotionEvent.ACTION_UP || actionMasked == MotionEvent.ACTION_MOVE) {
        int pointerIndex = motionEvent.findPointerIndex(activePointerId);
        if (pointerIndex >= 0) {
          VelocityTracker tracker = velocityTracker;
          if (tracker != null) {
            tracker.addMovement(motionEvent);
            float deltaX = motionEvent.getX(pointerIndex) - touchStartX;
            float deltaY = motionEvent.getY(pointerIndex) - touchStartY;
            // Until movement passes the touch slop on either axis, no axis is locked; then the
            // larger axis is kept for the whole gesture. Example: slop 8, dx 3 and dy 10 lock a
            // vertical drag.
            if (!verticalDrag && !horizontalDrag) {
              float moved = Math.max(Math.abs(deltaX), Math.abs(deltaY));
              int scaledTouchSlop = touchConfig.getScaledTouchSlop();
              if (moved > scaledTouchSlop) {
                boolean vertical = Math.abs(deltaY) > Math.abs(deltaX);
                verticalDrag = vertical;
                horizontalDrag = !vertical;
              }
            }
            if (verticalDrag) {
              // The clamp keeps at most one neighbour in view.
              offset = FloatClamp.clamp(swipeStartOffset + deltaY, -getHeight(), getHeight());
              loadNeighbors();
              invalidate();
            }
            if (motionEvent.getActionMasked() == MotionEvent.ACTION_UP) {
              tracker = velocityTracker;
              if (tracker != null) {
                tracker.computeCurrentVelocity(1000, touchConfig.getScaledMaximumFlingVelocity());
                // Example: a minimum fling velocity of 50 px/s sets the bar at max(50 * 4, 350) =
                // 350 px/s.
                float verticalVelocity = tracker.getYVelocity(activePointerId);
                // A fling must be fast enough, go the way of the drag and be mostly vertical.
                if (Math.abs(verticalVelocity) >= Math.max(touchConfig.getScaledMinimumFlingVelocity() * 4.0f, 350.0f) && verticalVelocity * deltaY > 0.0f && Math.abs(verticalVelocity) > Math.abs(tracker.getXVelocity(activePointerId))) {
                  // actionMasked is reused here as a fling flag: 1 for a fling, 0 otherwise.
                  actionMasked = 1;
                } else {
                  actionMasked = 0;
                }
                // Distance a slow drag must cover to change page: 23% of the height, capped at 120
                // dp. Example: height 2000 and density 3 give min(460, 360) = 360 px.
                float dragDistance = Math.min(getHeight() * 0.23f, getResources().getDisplayMetrics().density * 120.0f);
                boolean verticalSwipe = verticalDrag;
                // No axis was ever locked, so the finger stayed inside the slop and the gesture
                // counts as a tap.
                if (!verticalSwipe && !horizontalDrag) {
                  isTap = true;
                }
                // The page stays when the drag was not vertical, when offset and drag point
                // opposite ways, or when a drag that was not a fling was short; a non-zero offset
                // is then passed to settle.
                if (!verticalSwipe || offset * deltaY <= 0.0f || (Math.abs(deltaY) < dragDistance && actionMasked == 0)) {
                  if (offset != 0.0f) {
                    settle(offset);
                  }
                } else {
                  // A negative offset, dragged upward, asks for the next page; a positive one asks
                  // for the previous page.
                  int direction = offset < 0.0f ? 1 : -1;
                  PageRequest pageRequest = new PageRequest(RectFitter.cyclicIndex(getIndex(), direction), direction);
                  pendingSwipe = pageRequest;
                  // A loaded target commits at once; otherwise the request waits in pendingSwipe
                  // until completeLoad applies it.
                  if (renderers.containsKey(((SceneInfo) entries.get(pageRequest.index)).id)) {
                    commitSwipe(pageRequest);
                  } else {
                    loadNeighbors();
                  }
                }
                resetTouchState();
              }
              if (isTap) {
                performClick();
              }
            }
          }
        }
        return true;
      } else if (actionMasked == MotionEvent.ACTION_CANCEL || actionMasked == MotionEvent.ACTION_POINTER_DOWN) {
        resetTouchState();
        settle(offset);
        return true;
      }
    }
    return true;
  }

  @Override
  public final void onVisibilityAggregated(boolean isVisible) {
    super.onVisibilityAggregated(isVisible);
    updateVisibility();
  }

  @Override
  public final void onWindowVisibilityChanged(int visibility) {
    super.onWindowVisibilityChanged(visibility);
    updateVisibility();
  }

  @Override
  public final boolean performAccessibilityAction(int action, Bundle args) {
    if (previewMode) {
      return super.performAccessibilityAction(action, args);
    }
    int direction;
    if (action == AccessibilityNodeInfo.ACTION_SCROLL_FORWARD) {
      direction = 1;
    } else if (action == AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD) {
      direction = -1;
    } else {
      return super.performAccessibilityAction(action, args);
    }
    PageRequest pending = pendingSwipe;
    // Actions chain from a page still waiting to load, so two quick forward actions move two
    // pages.
    int startIndex = pending != null ? pending.index : getIndex();
    resetSwipe();
    // Direction 0 makes commitSwipe jump without a slide.
    PageRequest pageRequest = new PageRequest(RectFitter.cyclicIndex(startIndex, direction), 0);
    pendingSwipe = pageRequest;
    if (renderers.containsKey(((SceneInfo) entries.get(pageRequest.index)).id)) {
      commitSwipe(pageRequest);
    } else {
      loadNeighbors();
    }
    return true;
  }

  @Override
  public final boolean performClick() {
    // In preview mode a click restarts the current scene's session; the tap listener runs in
    // either mode.
    boolean didPerform = super.performClick();
    if (previewMode) {
      LoadedScene currentRenderer = getCurrentRenderer();
      if (currentRenderer != null) {
        currentRenderer.startSession();
      }
      invalidate();
    }
    ArtworkTapListener listener = onArtworkTap;
    if (listener != null) {
      listener.invoke();
    }
    // Reports the click as handled when the base class handled it, preview mode acted or a tap
    // listener is set.
    if (!didPerform && !previewMode && onArtworkTap == null) {
      return false;
    }
    return true;
  }

  public final void setHostResumed(boolean resumed) {
    hostResumed = resumed;
    updateVisibility();
  }

  public final void setOnArtworkTap(ArtworkTapListener listener) {
    onArtworkTap = listener;
  }

  public final void setOnPageChanged(Function1 listener) {
    onPageChanged = listener;
  }

  public final void setReservedRegions(List<Bounds> regions) {
    Intrinsics.checkNotNullParameter(regions, "regions");
    // Equal regions skip the store and the redraw.
    if (Intrinsics.areEqual(reservedRegions, regions)) {
      return;
    }
    reservedRegions = CollectionUtils.toList((Iterable) regions);
    invalidate();
  }

  public final void setRunnerExclusion$Prototype_release(Bounds exclusion) {
    Intrinsics.checkNotNullParameter(exclusion, "bounds");
    // An equal exclusion skips the store and the redraw.
    if (Intrinsics.areEqual(runnerExclusion, exclusion)) {
      return;
    }
    runnerExclusion = exclusion;
    invalidate();
  }

  static {
    loaderExecutor = Executors.newSingleThreadExecutor();
  }
}
