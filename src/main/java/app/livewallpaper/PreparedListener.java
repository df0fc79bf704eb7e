/*
 * Resumes playback once its MediaPlayer has prepared. It records the video size, then either seeks
 * to the saved position or, with none saved, starts right away if the generation is current and
 * the surface valid. The seek branch does not start the player here. Any exception runs the shared
 * decoder-failure recovery.
 */
package app.livewallpaper;

import android.media.MediaPlayer;
import android.util.Log;
import android.view.Surface;

import util.GeneralUtils;

public final class PreparedListener implements MediaPlayer.OnPreparedListener {
  public final VideoPlayback playback;
  public final MediaPlayer player;

  // <init>
  public PreparedListener(VideoPlayback videoPlayback, MediaPlayer mediaPlayer) {
    this.playback = videoPlayback;
    this.player = mediaPlayer;
  }

  // methods
  @Override // android.media.MediaPlayer.OnPreparedListener
  public final void onPrepared(MediaPlayer mediaPlayer) {
    VideoPlayback videoPlayback = this.playback;
    MediaPlayer mediaPlayer1 = this.player;
    if (videoPlayback.mediaPlayer == mediaPlayer1 && !videoPlayback.released) {
      try {
        videoPlayback.viewWidth = mediaPlayer1.getVideoWidth();
        videoPlayback.viewHeight = mediaPlayer1.getVideoHeight();
        long j = videoPlayback.lastPosition;
        // Seek mode 3 is MediaPlayer.SEEK_CLOSEST, which lands on the exact saved frame rather
        // than a nearby sync frame.
        if (j > 0) {
          mediaPlayer1.seekTo(j, MediaPlayer.SEEK_CLOSEST);
        } else if (videoPlayback.activeGeneration == videoPlayback.generation) {
          Surface surface = videoPlayback.surface;
          if (surface != null && surface.isValid()) {
            mediaPlayer1.start();
            // prepared is set only after start() returns, then updatePlayback applies the current
            // visibility.
            videoPlayback.prepared = true;
            videoPlayback.updatePlayback();
          }
        }
      } catch (Exception e) {
        Log.w("VideoPlayback", "decoderFailure id=" + videoPlayback.wallpaper.sourceId + " attempt=" + (videoPlayback.retryCount + 1) + " reason=" + e.getMessage(), e);
        videoPlayback.releaseDecoder(true);
        if (videoPlayback.surfaceActive && videoPlayback.activeGeneration == videoPlayback.generation) {
          Surface surface2 = videoPlayback.surface;
          if (surface2 != null && surface2.isValid()) {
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
  }
}
