/*
 * Stand-in for the outside crash-report SDK: one stored frame: its file, time and scene.
 */
package com.tencent.bugly.common.replay

import java.io.File

data class ReplayFrame(val screenshot: File, val timestamp: Long, val screen: String?)
