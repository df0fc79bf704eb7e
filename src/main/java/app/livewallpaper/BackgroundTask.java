/*
 * Runs one of three deferred jobs chosen by kind, with target and argument cast per kind. The jobs
 * are drawing a VideoPlayback frame, unregistering a network callback, and running a pre-download
 * and reporting it. The frame job acts only if the playback still uses the queued VideoRenderer
 * and is not released. The pre-download job logs each stage, turns any thrown failure into a
 * result value and passes that result to the downloader's mainRunner.
 */
package app.livewallpaper;

import android.net.ConnectivityManager;
import android.util.Log;
import android.view.Surface;

import app.wallpaper2.ElapsedRealtimeSupplier;
import app.wallpaper2.NetworkAvailableCallback;
import download.DownloadTask;
import download.PreDownloadRequest;
import download.PreDownloader;
import download.ProgressCallback;
import util.GeneralUtils;

public final class BackgroundTask implements kotlin.jvm.functions.Function0 {
  public final int kind;
  public final Object target;
  public final Object argument;

  public BackgroundTask(int kind, Object target, Object argument) {
    this.kind = kind;
    this.target = target;
    this.argument = argument;
  }

  @Override
  public final Object invoke() {
    switch (this.kind) {
      case 0:
        VideoPlayback videoPlayback = (VideoPlayback) this.target;
        VideoRenderer videoRenderer = (VideoRenderer) this.argument;
        // A renderer swapped after this task was queued, or a released playback, makes the task a
        // no-op.
        if (videoPlayback.renderer == videoRenderer && !videoPlayback.released) {
          try {
            videoPlayback.drawFrame(true);
          } catch (Exception e) {
            Log.w("VideoPlayback", "decoderFailure id=" + videoPlayback.wallpaper.sourceId + " attempt=" + (videoPlayback.retryCount + 1) + " reason=" + e.getMessage(), e);
            videoPlayback.releaseDecoder(true);
            if (videoPlayback.surfaceActive && videoPlayback.activeGeneration == videoPlayback.generation) {
              Surface surface = videoPlayback.surface;
              if (surface != null && surface.isValid()) {
                int i = videoPlayback.retryCount + 1;
                videoPlayback.retryCount = i;
                if (i == 1) {
                  kotlin.Lazy lazyValue = VideoPlayback.workerDispatcher;
                  GeneralUtils.mainHandler().postDelayed(videoPlayback.retryTask, 300L);
                } else {
                  int i2 = videoPlayback.activeGeneration;
                  videoPlayback.handler.post(new GenerationGuard(videoPlayback, i2));
                }
              }
            }
          }
        }
        return kotlin.Unit.INSTANCE;
      case 1:
        ConnectivityManager connectivityManager = (ConnectivityManager) this.target;
        // Any Throwable from unregisterNetworkCallback is caught, and the task still returns
        // normally.
        try {
          connectivityManager.unregisterNetworkCallback((NetworkAvailableCallback) this.argument);
          return kotlin.Unit.INSTANCE;
        } catch (Throwable th) {
          kotlin.ResultKt.createFailure(th);
          return kotlin.Unit.INSTANCE;
        }
      default:
        PreDownloadRequest preDownloadRequest = (PreDownloadRequest) this.target;
        String str = preDownloadRequest.requestId;
        String str2 = preDownloadRequest.contentId;
        PreDownloader preDownloader = (PreDownloader) this.argument;
        ElapsedRealtimeSupplier elapsedRealtimeSupplier = ElapsedRealtimeSupplier.INSTANCE;
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("preDownload executor BEGIN: id=");
        stringBuilder.append(str);
        stringBuilder.append(" t=");
        stringBuilder.append(elapsedRealtimeSupplier.invoke());
        String message = stringBuilder.toString();
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(message, "message");
        Object result;
        try {
          ProgressCallback progressCallback = new ProgressCallback(1, preDownloader, preDownloadRequest);
          StringBuilder stringBuilder1 = new StringBuilder();
          stringBuilder1.append("preDownload fetch BEGIN: id=");
          stringBuilder1.append(str);
          stringBuilder1.append(" url=");
          stringBuilder1.append(str2);
          stringBuilder1.append(" t=");
          stringBuilder1.append(elapsedRealtimeSupplier.invoke());
          String message1 = stringBuilder1.toString();
          kotlin.jvm.internal.Intrinsics.checkNotNullParameter(message1, "message");
          // isImage selects the imageLoader for the fetch; otherwise the videoLoader is used.
          if (preDownloadRequest.isImage) {
            result = preDownloader.imageLoader.invoke(str, str2, progressCallback);
          } else {
            result = preDownloader.videoLoader.invoke(str, str2, progressCallback);
          }
        } catch (Throwable incomingResult) {
          result = kotlin.ResultKt.createFailure(incomingResult);
        }
        StringBuilder stringBuilder2 = new StringBuilder();
        stringBuilder2.append("preDownload fetch DONE: id=");
        stringBuilder2.append(str);
        stringBuilder2.append(" success=");
        stringBuilder2.append(true ^ (result instanceof kotlin.Result.Failure));
        stringBuilder2.append(" t=");
        stringBuilder2.append(elapsedRealtimeSupplier.invoke());
        String message2 = stringBuilder2.toString();
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(message2, "message");
        // A failed result logs a warning with the exception's class name and message; an error
        // while logging is itself caught.
        Throwable throwable = (result instanceof kotlin.Result.Failure ? ((kotlin.Result.Failure) result).exception : null);
        if (throwable != null) {
          StringBuilder stringBuilder3 = new StringBuilder();
          stringBuilder3.append("preDownload FAILED: id=");
          stringBuilder3.append(str);
          stringBuilder3.append(": ");
          stringBuilder3.append(throwable.getClass().getSimpleName());
          stringBuilder3.append(": ");
          stringBuilder3.append(throwable.getMessage());
          stringBuilder3.append(" t=");
          stringBuilder3.append(elapsedRealtimeSupplier.invoke());
          String message3 = stringBuilder3.toString();
          kotlin.jvm.internal.Intrinsics.checkNotNullParameter(message3, "message");
          try {
            Log.w("DeskGoBridge", kotlin.text.StringsKt.take(message3, 600));
          } catch (Throwable th3) {
            kotlin.ResultKt.createFailure(th3);
          }
        }
        // The result, success or failure, is wrapped in a DownloadTask and handed to mainRunner.
        preDownloader.mainRunner.invoke(new DownloadTask(preDownloader, preDownloadRequest, result, 2));
        return kotlin.Unit.INSTANCE;
    }
  }
}
