/*
 * Stand-in for the outside crash-report SDK: the replay settings: frames per second, the
 * scale of the recorded frames, and whether text and images are masked.
 */
package com.tencent.bugly.common.replay

class BuglyReplayOptions(
    val frameRate: Int = 1,
    val scale: Float = 0.5f,
    val maskAllText: Boolean = true,
    val maskAllImages: Boolean = true
)
