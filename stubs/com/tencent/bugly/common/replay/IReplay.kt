/*
 * Stand-in for the outside crash-report SDK: the controls of a screen recorder.
 */
package com.tencent.bugly.common.replay

interface IReplay {
    fun start()
    fun stop()
    fun pause()
    fun resume()
    fun close()
}
