/*
 * Process-wide static holder for an EGL display, initialised to EGL_NO_DISPLAY, plus an integer
 * reference count.
 */
package app.livewallpaper;

import android.opengl.EGL14;
import android.opengl.EGLDisplay;

public abstract class EglState {
  public static EGLDisplay display;
  public static int referenceCount;

  // static initializers
  static {
    EGLDisplay display = EGL14.EGL_NO_DISPLAY;
    kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(display, "EGL_NO_DISPLAY");
    EglState.display = display;
  }
}
