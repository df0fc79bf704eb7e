/*
 * Finds the Window that hosts a view's hierarchy. It passes the hierarchy's root view, not the
 * view itself, to WindowSpy.
 */
package com.tencent.bugly.common.replay;

import android.view.View;
import android.view.Window;

import kotlin.jvm.internal.Intrinsics;

public final class WindowsKt {

    public static final Window getPhoneWindow(View receiver) {
        Intrinsics.checkNotNullParameter(receiver, "<this>");
        View rootView = receiver.getRootView();
        Intrinsics.checkNotNullExpressionValue(rootView, "rootView");
        return WindowSpy.INSTANCE.pullWindow(rootView);
    }
}
