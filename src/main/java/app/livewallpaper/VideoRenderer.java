/*
 * The renderer a VideoPlayback draws its frames through; a queued frame task only runs while the
 * playback still holds the renderer it was queued for.
 */
package app.livewallpaper;

public final class VideoRenderer {
}
