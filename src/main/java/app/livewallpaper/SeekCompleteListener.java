/*
 * Completes a resume after a seek. When the seek finishes on the playback's current MediaPlayer,
 * it starts the player and refreshes playback state, if the generation is still current and the
 * surface valid. Errors run the shared decoder-failure recovery.
 */
package app.livewallpaper;

import android.media.MediaPlayer;
import android.util.Log;
import android.view.Surface;

import util.GeneralUtils;

public final class SeekCompleteListener implements MediaPlayer.OnSeekCompleteListener {
  public final VideoPlayback playback;
  public final MediaPlayer player;

  // <init>
  public SeekCompleteListener(VideoPlayback videoPlayback, MediaPlayer mediaPlayer) {
    this.playback = videoPlayback;
    this.player = mediaPlayer;
  }

  // methods
  @Override // android.media.MediaPlayer.OnSeekCompleteListener
  public final void onSeekComplete(MediaPlayer mediaPlayer) {
    VideoPlayback videoPlayback = this.playback;
    MediaPlayer mediaPlayer1 = this.player;
    // Callbacks from a replaced player, or after release, are ignored.
    if (videoPlayback.mediaPlayer == mediaPlayer1 && !videoPlayback.released) {
      try {
        // A generation change or invalid surface since the seek began leaves the player paused at
        // the seek point.
        if (videoPlayback.activeGeneration == videoPlayback.generation) {
          Surface surface = videoPlayback.surface;
          if (surface != null && surface.isValid()) {
            mediaPlayer1.start();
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
