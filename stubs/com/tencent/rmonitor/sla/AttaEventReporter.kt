/*
 * Stand-in for the outside crash-report SDK: the event ("atta") reporting server is not
 * reached; each event list or batch is recorded in sent as it would have been sent.
 */
package com.tencent.rmonitor.sla

class AttaEventReporter {
    @JvmField
    val sent: MutableList<List<*>> = ArrayList()

    companion object {
        @JvmStatic
        fun reportEventList(reporter: AttaEventReporter, events: List<*>, immediately: Boolean) {
            synchronized(reporter.sent) { reporter.sent.add(ArrayList(events)) }
        }

        @JvmStatic
        fun reportEventBatch(reporter: AttaEventReporter, events: ArrayList<*>) {
            reportEventList(reporter, events, true)
        }
    }
}
