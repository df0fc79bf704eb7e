/*
 * Feeds a MediaPlayer error into the shared decoder-failure recovery by throwing and catching an
 * IllegalStateException that carries both error codes. The log line therefore uses the same
 * decoderFailure format as the other listeners.
 */
package app.livewallpaper;

import android.media.MediaPlayer;
import android.util.Log;
import android.view.Surface;

import util.GeneralUtils;

public final class ErrorListener implements MediaPlayer.OnErrorListener {
  public final VideoPlayback playback;
  public final MediaPlayer player;

  // <init>
  public ErrorListener(VideoPlayback videoPlayback, MediaPlayer mediaPlayer) {
    this.playback = videoPlayback;
    this.player = mediaPlayer;
  }

  // methods
  @Override // android.media.MediaPlayer.OnErrorListener
  public final boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
    VideoPlayback videoPlayback = this.playback;
    MediaPlayer mediaPlayer1 = this.player;
    if (videoPlayback.mediaPlayer == mediaPlayer1 && !videoPlayback.released) {
      try {
        // Example: what 1 and extra 2 produce reason=MediaPlayer error 1/2 in the log.
        throw new IllegalStateException(("MediaPlayer error " + what + "/" + extra).toString());
      } catch (Exception e) {
        Log.w("VideoPlayback", "decoderFailure id=" + videoPlayback.wallpaper.sourceId + " attempt=" + (videoPlayback.retryCount + 1) + " reason=" + e.getMessage(), e);
        videoPlayback.releaseDecoder(true);
        // Recovery: the first failure schedules retryTask after 300 ms, and later failures post a
        // GenerationGuard, provided the surface is active, the generation current and the surface
        // valid.
        if (videoPlayback.surfaceActive && videoPlayback.activeGeneration == videoPlayback.generation) {
          Surface surface = videoPlayback.surface;
          if (surface != null && surface.isValid()) {
            int i4 = videoPlayback.retryCount + 1;
            videoPlayback.retryCount = i4;
            if (i4 == 1) {
              kotlin.Lazy lazyValue = VideoPlayback.workerDispatcher;
              GeneralUtils.mainHandler().postDelayed(videoPlayback.retryTask, 300L);
            } else {
              int i5 = videoPlayback.activeGeneration;
              videoPlayback.handler.post(new GenerationGuard(videoPlayback, i5));
            }
          }
        }
      }
    }
    // Returning true marks the error as handled even for a stale or released player, so
    // MediaPlayer does not go on to call its completion listener.
    return true;
  }
}
