/*
 * Accepts a TLS peer hostname only when it equals the host part of either of two configured URLs
 * and the session's certificate is issued for that hostname.
 */
package com.tencent.bugly.common.network.ssl;

import com.tencent.bugly.BuildConfigWrapper;

import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

import okhttp3.internal.tls.OkHostnameVerifier;

public final class DefaultNameVerifier implements HostnameVerifier {

    @Override
    public boolean verify(String hostname, SSLSession session) {
        try {
            // Both URLs are parsed again on every call. Nothing is cached between verifications.
            URL domainUrl = new URL(BuildConfigWrapper.getDomain());
            URL attaUrl = new URL(BuildConfigWrapper.getAttaUrl());
            return (hostname.equals(domainUrl.getHost())
                    || hostname.equals(attaUrl.getHost()))
                    && OkHostnameVerifier.INSTANCE.verify(hostname, session);
        } catch (MalformedURLException e) {
            // A malformed value in either setting rejects every hostname, including one that would
            // have matched the other URL.
            return false;
        }
    }
}
