/*
 * Converts window layout updates into rectangles for the activity that asked for them. Kinds 0 and
 * 1 keep only entries of type v.c_2 from the layout's feature list and filter them by different
 * rules. Each branch maps the kept entries to their bounds, replaces a list on the activity with
 * the result, and calls that activity's relayout method. Any other kind hands the layout unchanged
 * to a receiver held in target.
 */
package app.wallpaper2;

import com.tencent.deskgo.feature.catalog.WallpaperCenterActivity;
import com.tencent.deskgo.feature.settings.SettingsActivity;

import java.util.ArrayList;
import java.util.Iterator;

import kotlin.jvm.internal.Intrinsics;

// Receives window layout updates and passes the relevant feature bounds on.
public final class LayoutConsumer implements j.a_2 {
    /**
     * 0 means target is a WallpaperCenterActivity, 1 a SettingsActivity; any other value means
     * target is an E0.q_2.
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
        // The layout's field a is iterated below as the list of features.
        v.j_2 layoutInfo = (v.j_2) obj;
        switch (kind) {
            case 0: {
                WallpaperCenterActivity wallpaperCenterActivity = (WallpaperCenterActivity) target;
                Intrinsics.checkNotNullParameter(layoutInfo, "layout");
                Iterable features = (Iterable) layoutInfo.a;
                ArrayList foldingFeatures = new ArrayList();
                Iterator featureIterator = features.iterator();
                while (featureIterator.hasNext()) {
                    Object next = featureIterator.next();
                    if (next instanceof v.c_2) {
                        foldingFeatures.add(next);
                    }
                }
                ArrayList separating = new ArrayList();
                Iterator foldingIterator = foldingFeatures.iterator();
                while (foldingIterator.hasNext()) {
                    Object next = foldingIterator.next();
                    // The wallpaper center keeps only the features whose a() returns true.
                    if (((v.c_2) next).a()) {
                        separating.add(next);
                    }
                }
                // The capacity comes from the filtered list, so the list holds exactly one
                // rectangle per kept feature.
                ArrayList rects = new ArrayList(h0.j_2.U(separating));
                Iterator separatingIterator = separating.iterator();
                while (separatingIterator.hasNext()) {
                    rects.add(((v.c_2) separatingIterator.next()).a.a());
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
                Iterable features = (Iterable) layoutInfo.a;
                ArrayList foldingFeatures = new ArrayList();
                Iterator featureIterator = features.iterator();
                while (featureIterator.hasNext()) {
                    Object next = featureIterator.next();
                    if (next instanceof v.c_2) {
                        foldingFeatures.add(next);
                    }
                }
                // Keep separating features and those that fully occlude the screen.
                ArrayList kept = new ArrayList();
                for (Object feature : foldingFeatures) {
                    v.c_2 foldingFeature = (v.c_2) feature;
                    // Features whose a() is true are always kept. The others are kept only when
                    // the value picked from their bounds equals v.b_2.e, which is chosen when
                    // width and height are both nonzero. For example, bounds of a=0, b=1200,
                    // c=1080, d=1200 have zero height, pick v.b_2.d and are tested against v.b_2.e
                    // instead.
                    if (!foldingFeature.a()) {
                        s.b_2 bounds = foldingFeature.a;
                        int width = bounds.c - bounds.a;
                        v.b_2 full = v.b_2.e;
                        if (!(width != 0 && bounds.d - bounds.b != 0 ? full : v.b_2.d).equals(full)) {
                            continue;
                        }
                    }
                    kept.add(feature);
                }
                ArrayList rects = new ArrayList(h0.j_2.U(kept));
                Iterator keptIterator = kept.iterator();
                while (keptIterator.hasNext()) {
                    rects.add(((v.c_2) keptIterator.next()).a.a());
                }
                // The previous list is replaced entirely before the columns are laid out again.
                settingsActivity.items = rects;
                settingsActivity.updateColumnLayout();
                return;
            }
            default: {
                // The target is cast twice before the layout is passed on, so a target of another
                // type fails here.
                E0.p_2 receiver = (E0.p_2) ((E0.q_2) target);
                receiver.e(layoutInfo);
                return;
            }
        }
    }
}
