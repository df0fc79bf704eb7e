/*
 * Converts window layout updates into rectangles for the activity that asked for them. Kinds 0 and
 * 1 keep only entries of type FoldingFeature from the layout's feature list and filter them by
 * different rules. Each branch maps the kept entries to their bounds, replaces a list on the activity with
 * the result, and calls that activity's relayout method. Any other kind hands the layout unchanged
 * to a receiver held in target.
 */
package app.wallpaper2;

import androidx.core.util.Consumer;
import androidx.window.layout.FoldingFeature;
import androidx.window.layout.WindowLayoutInfo;

import com.tencent.deskgo.feature.catalog.WallpaperCenterActivity;
import com.tencent.deskgo.feature.settings.SettingsActivity;

import java.util.ArrayList;
import java.util.Iterator;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.channels.ProducerScope;
import kotlinx.coroutines.channels.SendChannel;

// Receives window layout updates and passes the relevant feature bounds on.
public final class LayoutConsumer implements Consumer {
    /**
     * 0 means target is a WallpaperCenterActivity, 1 a SettingsActivity; any other value means
     * target is a ProducerScope.
     */
    public final int kind;
    public final Object target;

    public LayoutConsumer(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void accept(Object obj) {
        Object target = this.target;
        int kind = this.kind;
        // The layout's display features are iterated below.
        WindowLayoutInfo layoutInfo = (WindowLayoutInfo) obj;
        switch (kind) {
            case 0: {
                WallpaperCenterActivity wallpaperCenterActivity = (WallpaperCenterActivity) target;
                Intrinsics.checkNotNullParameter(layoutInfo, "layout");
                Iterable features = layoutInfo.getDisplayFeatures();
                ArrayList foldingFeatures = new ArrayList();
                Iterator featureIterator = features.iterator();
                while (featureIterator.hasNext()) {
                    Object next = featureIterator.next();
                    if (next instanceof FoldingFeature) {
                        foldingFeatures.add(next);
                    }
                }
                ArrayList separating = new ArrayList();
                Iterator foldingIterator = foldingFeatures.iterator();
                while (foldingIterator.hasNext()) {
                    Object next = foldingIterator.next();
                    // The wallpaper center keeps only the separating features.
                    if (((FoldingFeature) next).isSeparating()) {
                        separating.add(next);
                    }
                }
                // The capacity comes from the filtered list, so the list holds exactly one
                // rectangle per kept feature.
                ArrayList rects = new ArrayList(CollectionsKt.collectionSizeOrDefault(separating, 10));
                Iterator separatingIterator = separating.iterator();
                while (separatingIterator.hasNext()) {
                    rects.add(((FoldingFeature) separatingIterator.next()).getBounds());
                }
                // The previous rectangles are replaced entirely, not merged, before the padding is
                // recomputed.
                wallpaperCenterActivity.exclusionRects = rects;
                wallpaperCenterActivity.updateRootPadding();
                return;
            }
            case 1: {
                SettingsActivity settingsActivity = (SettingsActivity) target;
                Intrinsics.checkNotNullParameter(layoutInfo, "info");
                Iterable features = layoutInfo.getDisplayFeatures();
                ArrayList foldingFeatures = new ArrayList();
                Iterator featureIterator = features.iterator();
                while (featureIterator.hasNext()) {
                    Object next = featureIterator.next();
                    if (next instanceof FoldingFeature) {
                        foldingFeatures.add(next);
                    }
                }
                // Keep separating features and those that fully occlude the screen.
                ArrayList kept = new ArrayList();
                for (Object feature : foldingFeatures) {
                    FoldingFeature foldingFeature = (FoldingFeature) feature;
                    // Separating features are always kept. The others are kept only when their
                    // occlusion type is FULL, which the window library gives when width and height
                    // are both nonzero. For example, bounds of left 0, top 1200, right 1080,
                    // bottom 1200 have zero height and report NONE instead.
                    if (!foldingFeature.isSeparating()) {
                        if (!foldingFeature.getOcclusionType().equals(FoldingFeature.OcclusionType.FULL)) {
                            continue;
                        }
                    }
                    kept.add(feature);
                }
                ArrayList rects = new ArrayList(CollectionsKt.collectionSizeOrDefault(kept, 10));
                Iterator keptIterator = kept.iterator();
                while (keptIterator.hasNext()) {
                    rects.add(((FoldingFeature) keptIterator.next()).getBounds());
                }
                // The previous list is replaced entirely before the columns are laid out again.
                settingsActivity.featureBounds = rects;
                settingsActivity.updateColumnLayout();
                return;
            }
            default: {
                // The target is cast twice before the layout is passed on, so a target of another
                // type fails here. trySend's JVM name cannot be called from Java; offer sends alike
                // but throws on a closed channel.
                SendChannel receiver = (SendChannel) ((ProducerScope) target);
                receiver.offer(layoutInfo);
                return;
            }
        }
    }
}
