/*
 * Acts as a predicate over replay frames. It returns TRUE for frames older than the cutoff after
 * deleting their screenshot file, and FALSE for the rest. While doing so, it records into a shared
 * holder the screen of the first kept frame it sees.
 */
package com.tencent.bugly.common.replay;

import kotlin.jvm.internal.Ref;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class OldFrameFilter extends Lambda implements Function1 {

    public final long cutoffTime;
    public final ReplayCache cache;
    public final Ref.ObjectRef holder;

    public OldFrameFilter(long cutoffTime, ReplayCache cache, Ref.ObjectRef holder) {
        super(1);
        this.cutoffTime = cutoffTime;
        this.cache = cache;
        this.holder = holder;
    }

    @Override
    public final Object invoke(Object obj) {
        ReplayFrame it = (ReplayFrame) obj;
        Intrinsics.checkNotNullParameter(it, "it");
        // The comparison is strict. With cutoff 1000, a frame at 990 is removed and its file
        // deleted, while a frame at exactly 1000 is kept.
        if (it.getTimestamp() < cutoffTime) {
            cache.deleteFile(it.getScreenshot());
            return Boolean.TRUE;
        }
        // Only the first kept frame visited fills the holder, and later kept frames leave it
        // unchanged.
        if (holder.element == null) holder.element = it.getScreen();
        return Boolean.FALSE;
    }
}
