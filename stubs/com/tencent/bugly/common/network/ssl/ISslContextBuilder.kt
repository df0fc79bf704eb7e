/*
 * Stand-in for the outside crash-report SDK: builds the SSLContext of the reporting channel.
 */
package com.tencent.bugly.common.network.ssl

import java.security.KeyManagementException
import javax.net.ssl.SSLContext

interface ISslContextBuilder {
    fun build(): SSLContext

    fun getSslContext(): SSLContext

    @Throws(KeyManagementException::class)
    fun initSslContext(ssl: SSLContext)
}
