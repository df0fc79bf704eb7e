/*
 * Supplies objects the recorder needs. Kind 0 yields a scaling Matrix built from the configured X
 * and Y factors. Any other kind yields a Canvas that draws into the recorder's single-pixel
 * bitmap.
 */
package com.tencent.bugly.common.replay;

import android.graphics.Canvas;
import android.graphics.Matrix;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

public final class MatrixCanvasProvider extends Lambda implements Function0 {
  public final int kind;
  public final ScreenshotRecorder recorder;

  public MatrixCanvasProvider(ScreenshotRecorder recorder, int kind) {
    super(0);
    this.kind = kind;
    this.recorder = recorder;
  }

  @Override
  public final Object invoke() {
    switch (kind) {
      case 0:
        Matrix matrix = new Matrix();
        // preScale on a fresh identity matrix gives a plain scale. For example, factors 0.5 and
        // 0.5 map a 1080x2400 capture to 540x1200.
        matrix.preScale(recorder.getConfig().getScaleFactorX(), recorder.getConfig().getScaleFactorY());
        return matrix;
      default:
        return new Canvas(recorder.getSinglePixelBitmap());
    }
  }
}
