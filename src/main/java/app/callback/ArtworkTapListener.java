/*
 * A no-argument callback: what SceneView runs when its artwork is tapped, and the clock a frame
 * loop reads.
 */
package app.callback;

import kotlin.jvm.functions.Function0;

public interface ArtworkTapListener extends Function0 {
}
