/*
 * Stand-in for the outside crash-report SDK: the reporting server is not reached; each
 * report is recorded in sent, with its callback, as it would have been sent.
 */
package com.tencent.rmonitor.base.reporter

import com.tencent.bugly.common.reporter.IReporter
import com.tencent.bugly.common.reporter.data.ReportData

object ReporterMachine {
    @JvmField
    val sent: MutableList<Pair<ReportData, IReporter.ReportCallback?>> = ArrayList()

    @JvmStatic
    fun doReport(data: ReportData, callback: IReporter.ReportCallback?) {
        synchronized(sent) { sent.add(data to callback) }
    }
}
