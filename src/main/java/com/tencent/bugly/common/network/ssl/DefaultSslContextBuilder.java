/*
 * Supplies one SSLContext per builder, created on first access through a lazy holder whose
 * supplier is given this builder. build and getSslContext both return that same instance.
 * initSslContext installs the provider's trust manager when one is available and otherwise falls
 * back to the platform defaults.
 */
package com.tencent.bugly.common.network.ssl;

import lambdas.SslContextSupplier;

import kotlin.LazyKt;

import com.tencent.bugly.proguard.TrustManagerProvider;

import kotlin.Lazy;

import java.security.KeyManagementException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.X509TrustManager;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class DefaultSslContextBuilder implements ISslContextBuilder {

    public static final String TAG = "Bugly_common_DefaultSslContextBuilder";

    public static final Companion Companion = new Companion(null);

    private final Lazy<SSLContext> sslContext = LazyKt.lazy(new SslContextSupplier(0, this));

    @Override
    public SSLContext build() {
        // Does not create a new context, so repeated builds hand every caller the same shared
        // instance.
        return getSslContext();
    }

    @Override
    public SSLContext getSslContext() {
        return this.sslContext.getValue();
    }

    @Override
    public void initSslContext(SSLContext ssl) throws KeyManagementException {
        Intrinsics.checkNotNullParameter(ssl, "ssl");

        // With a non-null manager, only that manager validates server certificates. Key managers
        // and the random source stay null, so the JSSE defaults are used for them.
        X509TrustManager trustManager = TrustManagerProvider.getTrustManager();
        if (trustManager != null) {
            ssl.init(
                    null,
                    new X509TrustManager[]{trustManager},
                    null
            );
            return;
        }

        // Passing null for all three arguments makes SSLContext.init use the default trust
        // managers and SecureRandom. Any KeyManagementException propagates to the caller.
        ssl.init(null, null, null);
    }

    /**
     * Holds no state and is reachable only through the static Companion field.
     */
    public static final class Companion {

        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
