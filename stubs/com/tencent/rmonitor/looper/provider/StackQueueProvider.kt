/*
 * Stand-in for the outside crash-report SDK: collects the stack queues handed to it.
 */
package com.tencent.rmonitor.looper.provider

import com.tencent.rmonitor.looper.meta.StackQueue

class StackQueueProvider {
    @JvmField
    val handled: MutableList<StackQueue> = ArrayList()

    companion object {
        @JvmStatic
        fun handleStackQueue(provider: StackQueueProvider, queue: StackQueue) {
            synchronized(provider.handled) { provider.handled.add(queue) }
        }
    }
}
