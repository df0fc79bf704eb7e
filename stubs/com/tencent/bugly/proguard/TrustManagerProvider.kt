/*
 * Stand-in for the outside crash-report SDK: the trust manager of the reporting channel. It
 * trusts only the certificates pinned in pinnedCertificates (the JDK's PKIX trust manager over
 * them); with none pinned it gives null and the platform defaults apply.
 */
package com.tencent.bugly.proguard

import java.security.KeyStore
import java.security.cert.X509Certificate
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

object TrustManagerProvider {
    @JvmField
    val pinnedCertificates: MutableList<X509Certificate> = ArrayList()

    @JvmStatic
    fun getTrustManager(): X509TrustManager? {
        if (pinnedCertificates.isEmpty()) return null
        val keyStore = KeyStore.getInstance(KeyStore.getDefaultType()).apply { load(null, null) }
        pinnedCertificates.forEachIndexed { i, cert -> keyStore.setCertificateEntry("pin$i", cert) }
        val factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        factory.init(keyStore)
        return factory.trustManagers.filterIsInstance<X509TrustManager>().first()
    }
}
