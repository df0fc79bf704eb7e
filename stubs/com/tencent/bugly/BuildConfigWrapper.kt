/*
 * Stand-in for the outside crash-report SDK: the reporting server's addresses, read from the
 * settings bugly.domain and bugly.atta.url; both point at this machine unless set.
 */
package com.tencent.bugly

object BuildConfigWrapper {
    @JvmStatic
    fun getDomain(): String = System.getProperty("bugly.domain", "https://localhost")

    @JvmStatic
    fun getAttaUrl(): String = System.getProperty("bugly.atta.url", "https://localhost")
}
