/*
 * Stand-in for the outside crash-report SDK: the remote config service is not reached; the
 * "replay_report" config follows the setting bugly.replay.enabled.
 */
package com.tencent.rmonitor.base.config

import com.tencent.bugly.proguard.ReplayReportConfig

class ConfigFetcher private constructor() {
    fun getConfig(name: String): Any? = when (name) {
        ReplayReportConfig.NAME -> ReplayReportConfig(java.lang.Boolean.getBoolean("bugly.replay.enabled"))
        else -> null
    }

    companion object {
        private val instance = ConfigFetcher()

        @JvmStatic
        fun getInstance(): ConfigFetcher = instance
    }
}
