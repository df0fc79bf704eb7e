/*
 * Stand-in for the outside crash-report SDK: one report to be sent to the reporting server.
 */
package com.tencent.bugly.common.reporter.data

class ReportData
