/*
 * Stand-in for the outside crash-report SDK: a sender of reports and the callback handed in
 * with a report.
 */
package com.tencent.bugly.common.reporter

interface IReporter {
    interface ReportCallback
}
