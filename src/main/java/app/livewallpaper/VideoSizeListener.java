/*
 * Copies a new video size into its VideoPlayback and redraws. Events from a player the playback no
 * longer holds, or from a released playback, are ignored. A drawing failure goes through the same
 * decoder-failure recovery as the other player listeners.
 */
package app.livewallpaper;

import android.media.MediaPlayer;
import android.util.Log;
import android.view.Surface;

import util.GeneralUtils;

public final class VideoSizeListener implements MediaPlayer.OnVideoSizeChangedListener {
  public final VideoPlayback playback;
  public final MediaPlayer player;

  // <init>
  public VideoSizeListener(VideoPlayback videoPlayback, MediaPlayer mediaPlayer) {
    this.playback = videoPlayback;
    this.player = mediaPlayer;
  }

  // methods
  @Override // android.media.MediaPlayer.OnVideoSizeChangedListener
  public final void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height) {
    VideoPlayback videoPlayback = this.playback;
    MediaPlayer mediaPlayer1 = this.player;
    // The identity check discards late callbacks from a MediaPlayer that is no longer bound to the
    // playback.
    if (videoPlayback.mediaPlayer == mediaPlayer1 && !videoPlayback.released) {
      try {
        videoPlayback.viewWidth = width;
        videoPlayback.viewHeight = height;
        videoPlayback.drawFrame(false);
      } catch (Exception e) {
        Log.w("VideoPlayback", "decoderFailure id=" + videoPlayback.wallpaper.sourceId + " attempt=" + (videoPlayback.retryCount + 1) + " reason=" + e.getMessage(), e);
        videoPlayback.releaseDecoder(true);
        // Retry only while the surface is active, the generation current and the surface valid.
        // The first failure schedules retryTask after 300 ms, and any later one posts a
        // GenerationGuard.
        if (videoPlayback.surfaceActive && videoPlayback.activeGeneration == videoPlayback.generation) {
          Surface surface = videoPlayback.surface;
          if (surface != null && surface.isValid()) {
            int i3 = videoPlayback.retryCount + 1;
            videoPlayback.retryCount = i3;
            if (i3 == 1) {
              kotlin.Lazy lazyValue = VideoPlayback.workerDispatcher;
              GeneralUtils.mainHandler().postDelayed(videoPlayback.retryTask, 300L);
            } else {
              int i4 = videoPlayback.activeGeneration;
              videoPlayback.handler.post(new GenerationGuard(videoPlayback, i4));
            }
          }
        }
      }
    }
  }
}
