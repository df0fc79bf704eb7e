/*
 * Stand-in for the outside crash-report SDK: the "replay_report" remote config, which says
 * whether screen replay is recorded.
 */
package com.tencent.bugly.proguard

class ReplayReportConfig(private val enabled: Boolean) {
    fun isReplayReportEnabled(): Boolean = enabled

    companion object {
        const val NAME = "replay_report"
    }
}
