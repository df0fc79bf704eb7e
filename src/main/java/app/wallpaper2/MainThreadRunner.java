/*
 * Runs a Function0 on the main thread. When the caller is already on the main looper, it runs
 * inline and finishes before invoke returns; otherwise it is posted to mainHandler inside a
 * TaskRunnable. The two modes differ only in the number passed to TaskRunnable: 5 for mode 0, 6
 * for any other mode.
 */
package app.wallpaper2;

import android.os.Handler;
import android.os.Looper;

import app.wallpaper.TaskRunnable;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

// Runs a task on the main thread, directly when already there.
public final class MainThreadRunner implements Function1 {
    public final int mode;
    public final Handler mainHandler;

    public MainThreadRunner(Handler mainHandler, int mode) {
        this.mode = mode;
        this.mainHandler = mainHandler;
    }

    @Override
    public final Object invoke(Object p) {
        Unit unit = Unit.INSTANCE;
        Handler handler = this.mainHandler;
        int mode = this.mode;
        Function0 task = (Function0) p;
        switch (mode) {
            case 0: {
                Intrinsics.checkNotNullParameter(task, "task");
                // On a thread without a looper, myLooper gives null, which never equals the main
                // looper, so such calls are posted.
                if (Intrinsics.areEqual(Looper.myLooper(), Looper.getMainLooper())) {
                    task.invoke();
                } else {
                    handler.post(new TaskRunnable(task, 5));
                }
                return unit;
            }
            default: {
                Intrinsics.checkNotNullParameter(task, "task");
                if (Intrinsics.areEqual(Looper.myLooper(), Looper.getMainLooper())) {
                    task.invoke();
                } else {
                    handler.post(new TaskRunnable(task, 6));
                }
                return unit;
            }
        }
    }
}
