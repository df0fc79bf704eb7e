/*
 * Runs one of three VideoPlayback operations, chosen by kind. Kind 0 hides the playback and
 * deactivates it, kind 1 refreshes the playback state, and any other kind redraws a frame.
 */
package app.livewallpaper;

public final class DeferredAction implements kotlin.jvm.functions.Function0 {
  public final int kind;
  public final VideoPlayback target;

  public DeferredAction(VideoPlayback videoPlayback, int i) {
    this.kind = i;
    this.target = videoPlayback;
  }

  @Override
  public final Object invoke() {
    switch (this.kind) {
      case 0:
        VideoPlayback videoPlayback = this.target;
        if (videoPlayback.visible) {
            videoPlayback.visible = false;
            // The state refresh is queued on the worker only when the visibility flag actually
            // flips.
            videoPlayback.postToWorker(new DeferredAction(videoPlayback, 1));
        }
        videoPlayback.setActive(false);
        return kotlin.Unit.INSTANCE;
      case 1:
        this.target.updatePlayback();
        return kotlin.Unit.INSTANCE;
      default:
        this.target.drawFrame(false);
        return kotlin.Unit.INSTANCE;
    }
  }
}
