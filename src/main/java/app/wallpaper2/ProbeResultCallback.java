/*
 * Receives one probe script result for a given generation. A stale generation is ignored. A result
 * of true, with or without JSON quotes, calls onFirstScreenReady and ends the chain. Any other
 * result reposts the same ProbeRunnable on mainHandler after 100 ms, which is what keeps polling
 * alive.
 */
package app.wallpaper2;

import android.webkit.ValueCallback;

import com.tencent.deskgo.feature.catalog.WallpaperCenterActivity;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;

public final class ProbeResultCallback implements ValueCallback {

    public final int generation;

    public final WallpaperCenterActivity activity;

    public final Ref.IntRef attempts;

    public final ProbeRunnable retryRunnable;

    public ProbeResultCallback(int generation, WallpaperCenterActivity wallpaperCenterActivity, Ref.IntRef attemptCounter, ProbeRunnable probeRunnable) {
        this.generation = generation;
        this.activity = wallpaperCenterActivity;
        this.attempts = attemptCounter;
        this.retryRunnable = probeRunnable;
    }

    @Override
    public void onReceiveValue(Object obj) {
        boolean z;
        String str;
        String raw = (String) obj;
        WallpaperCenterActivity wallpaperCenterActivity2 = this.activity;
        // A newer page start or finish has bumped failureCount; returning here also ends this
        // retry chain.
        if (this.generation != wallpaperCenterActivity2.failureCount) {
            return;
        }
        if (raw != null && (str = StringsKt.trim((CharSequence) raw).toString()) != null) {
            // The script result arrives JSON-encoded, so a string value may still carry its quotes.
            if (str.length() >= 2 && StringsKt.startsWith(str, "\"", false) && StringsKt.endsWith(str, "\"", false)) {
                str = str.substring(1, str.length() - 1);
                Intrinsics.checkNotNullExpressionValue(str, "substring(...)");
            }
            // A null result, or any text other than true, counts as a miss.
            z = str.equals("true");
        } else {
            z = false;
        }
        if (z) {
            Intrinsics.checkNotNullParameter("probe hit after " + this.attempts.element + " tries", "message");
            wallpaperCenterActivity2.onFirstScreenReady();
            return;
        }
        int missCount = this.attempts.element;
        // ProbeRunnable bumps attempts before each evaluation, so state is dumped on the 10th,
        // 20th, 30th miss and so on.
        if (missCount % 10 == 0) {
            Intrinsics.checkNotNullParameter("probe miss x" + missCount + " " + wallpaperCenterActivity2.describeState(), "message");
            wallpaperCenterActivity2.dumpPageState("probe miss x" + this.attempts.element);
        }
        wallpaperCenterActivity2.mainHandler.postDelayed(this.retryRunnable, 100L);
    }
}
