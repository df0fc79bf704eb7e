/*
 * Stand-in for the outside crash-report SDK: the scene (activity class name) last resumed.
 */
package com.tencent.rmonitor.common.lifecycle

object ActivityInfo {
    @Volatile
    internal var currentScene: String? = null

    @JvmStatic
    fun getCurrentScene(): String? = currentScene
}
