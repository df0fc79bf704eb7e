/*
 * Appends a batch of root views to the spy's delegating list while holding the spy's view-list
 * lock, then returns that shared list.
 */
package com.tencent.bugly.common.replay;

import com.tencent.bugly.proguard.LockGuard;

import kotlin.io.CloseableKt;

import java.util.ArrayList;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class ViewListAppender extends Lambda implements Function1 {

    public final RootViewsSpy spy;

    public ViewListAppender(RootViewsSpy spy) {
        super(1);
        this.spy = spy;
    }

    @Override
    public final Object invoke(Object obj) {
        ArrayList mViews = (ArrayList) obj;
        Intrinsics.checkNotNullParameter(mViews, "mViews");
        RootViewsSpy rootViewsSpy = spy;
        LockGuard lockGuard = rootViewsSpy.viewListLock.acquire();
        ArrayList delegatingViewList;
        try {
            // ArrayList.addAll keeps duplicates, so appending the same views twice lists them
            // twice.
            rootViewsSpy.delegatingViewList.addAll(mViews);
            delegatingViewList = rootViewsSpy.delegatingViewList;
        } catch (Throwable th) {
            // The lock is released before the throwable is rethrown, so a failed append never
            // leaves the list locked.
            CloseableKt.closeFinally(lockGuard, th);
            throw th;
        }
        CloseableKt.closeFinally(lockGuard, null);
        // Returns the live shared list rather than a copy, read after the lock is released, so
        // callers see later additions.
        return delegatingViewList;
    }
}
