/*
 * Creates daemon threads for window recording, so these threads never keep the process alive, and
 * names each with an increasing suffix.
 */
package com.tencent.bugly.common.replay;

import kotlin.jvm.internal.Intrinsics;

import java.util.concurrent.ThreadFactory;

public final class WindowThreadFactory implements ThreadFactory {

    /**
     * Starts at 0 and is post-incremented, so names run BuglyWindowRecorder-0,
     * BuglyWindowRecorder-1 and so on.
     */
    public int threadCount;

    @Override
    public final Thread newThread(Runnable r) {
        Intrinsics.checkNotNullParameter(r, "r");
        Thread thread = new Thread(r, "BuglyWindowRecorder-" + threadCount++);
        thread.setDaemon(true);
        return thread;
    }
}
