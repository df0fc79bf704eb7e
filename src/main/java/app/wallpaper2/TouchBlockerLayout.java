/*
 * A frame layout whose dispatchTouchEvent always returns false without calling super, so neither
 * it nor its children receive any touch.
 */
package app.wallpaper2;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import kotlin.jvm.internal.Intrinsics;

public final class TouchBlockerLayout extends FrameLayout {

    public TouchBlockerLayout(Context context) {
        super(context);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        Intrinsics.checkNotNullParameter(event, "ev");
        return false;
    }
}
