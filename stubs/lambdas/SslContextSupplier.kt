/*
 * Stand-in for the outside crash-report SDK: creates a TLS SSLContext on first use and lets
 * the builder initialise it.
 */
package lambdas

import com.tencent.bugly.common.network.ssl.ISslContextBuilder
import javax.net.ssl.SSLContext

class SslContextSupplier(private val kind: Int, private val builder: ISslContextBuilder) : () -> SSLContext {
    override fun invoke(): SSLContext = SSLContext.getInstance("TLS").also { builder.initSslContext(it) }
}
