/*
 * Wraps a WallpaperWebClient so that a WebView first offers each resource request to a list of
 * RequestInterceptor objects and otherwise behaves as the delegate does. Every callback except
 * shouldInterceptRequest checks its non-null Kotlin parameters and forwards the call with the same
 * arguments, returning the delegate's result where there is one. In shouldInterceptRequest the
 * interceptors are tried in list order. The first non-null response goes to the WebView, and a
 * throwing interceptor is reported through errorLogger and skipped. Only when none answers does
 * the delegate get the request.
 */
package web.policy;

import app.sequence.ValueMapper;

import app.wallpaper2.WallpaperWebClient;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Message;
import android.webkit.ClientCertRequest;
import android.webkit.HttpAuthHandler;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SafeBrowsingResponse;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.List;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

import util.GeneralUtils;

public final class InterceptingWebViewClient extends WebViewClient {
    /**
     * Tried in iteration order for every request, so an earlier entry shadows later ones for the
     * same URL; an empty list sends every request straight to the delegate.
     */
    public final List<? extends RequestInterceptor> interceptors;
    /**
     * Receives every callback this class overrides, and after the interceptors, any request none
     * of them answered.
     */
    public final WallpaperWebClient delegate;
    /**
     * Gets one formatted line per interceptor failure; the ValueMapper is created in the
     * constructor and never replaced.
     */
    public final Function1<String, Unit> errorLogger;

    public InterceptingWebViewClient(List<? extends RequestInterceptor> list, WallpaperWebClient webViewClient) {
        this.interceptors = list;
        this.delegate = webViewClient;
        this.errorLogger = (Function1) new ValueMapper(7);
    }

    @Override
    public final void doUpdateVisitedHistory(WebView webView, String url, boolean isReload) {
        // checkNotNullParameter throws when view is null, naming the parameter, so the delegate is
        // never called with a null view; url is not checked and may reach it as null.
        Intrinsics.checkNotNullParameter(webView, "view");
        this.delegate.doUpdateVisitedHistory(webView, url, isReload);
    }

    @Override
    public final void onFormResubmission(WebView webView, Message dontResend, Message resend) {
        // Both Message arguments are forwarded untouched, leaving the delegate to decide which one
        // is sent to answer the resubmission prompt.
        Intrinsics.checkNotNullParameter(webView, "view");
        Intrinsics.checkNotNullParameter(dontResend, "dontResend");
        Intrinsics.checkNotNullParameter(resend, "resend");
        this.delegate.onFormResubmission(webView, dontResend, resend);
    }

    @Override
    public final void onLoadResource(WebView webView, String url) {
        Intrinsics.checkNotNullParameter(webView, "view");
        this.delegate.onLoadResource(webView, url);
    }

    @Override
    public final void onPageCommitVisible(WebView webView, String url) {
        Intrinsics.checkNotNullParameter(webView, "view");
        this.delegate.onPageCommitVisible(webView, url);
    }

    @Override
    public final void onPageFinished(WebView webView, String url) {
        Intrinsics.checkNotNullParameter(webView, "view");
        this.delegate.onPageFinished(webView, url);
    }

    @Override
    public final void onPageStarted(WebView webView, String url, Bitmap bitmap) {
        Intrinsics.checkNotNullParameter(webView, "view");
        this.delegate.onPageStarted(webView, url, bitmap);
    }

    @Override
    public final void onReceivedClientCertRequest(WebView webView, ClientCertRequest clientCertRequest) {
        // The request object is handed over as is, so answering it by proceeding, cancelling or
        // ignoring is left entirely to the delegate.
        Intrinsics.checkNotNullParameter(webView, "view");
        Intrinsics.checkNotNullParameter(clientCertRequest, "request");
        this.delegate.onReceivedClientCertRequest(webView, clientCertRequest);
    }

    @Override
    public final void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
        Intrinsics.checkNotNullParameter(webView, "view");
        Intrinsics.checkNotNullParameter(webResourceRequest, "request");
        Intrinsics.checkNotNullParameter(webResourceError, "error");
        this.delegate.onReceivedError(webView, webResourceRequest, webResourceError);
    }

    @Override
    public final void onReceivedHttpAuthRequest(WebView webView, HttpAuthHandler httpAuthHandler, String host, String realm) {
        Intrinsics.checkNotNullParameter(webView, "view");
        Intrinsics.checkNotNullParameter(httpAuthHandler, "handler");
        this.delegate.onReceivedHttpAuthRequest(webView, httpAuthHandler, host, realm);
    }

    @Override
    public final void onReceivedHttpError(WebView webView, WebResourceRequest webResourceRequest, WebResourceResponse webResourceResponse) {
        Intrinsics.checkNotNullParameter(webView, "view");
        Intrinsics.checkNotNullParameter(webResourceRequest, "request");
        Intrinsics.checkNotNullParameter(webResourceResponse, "errorResponse");
        this.delegate.onReceivedHttpError(webView, webResourceRequest, webResourceResponse);
    }

    @Override
    public final void onReceivedLoginRequest(WebView webView, String realm, String account, String args) {
        Intrinsics.checkNotNullParameter(webView, "view");
        this.delegate.onReceivedLoginRequest(webView, realm, account, args);
    }

    @Override
    public final void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
        // The SslErrorHandler reaches the delegate unchanged, so the delegate's choice between
        // proceeding and cancelling decides the load; this class adds no decision of its own.
        Intrinsics.checkNotNullParameter(webView, "view");
        Intrinsics.checkNotNullParameter(sslErrorHandler, "handler");
        Intrinsics.checkNotNullParameter(sslError, "error");
        this.delegate.onReceivedSslError(webView, sslErrorHandler, sslError);
    }

    @Override
    public final boolean onRenderProcessGone(WebView webView, RenderProcessGoneDetail renderProcessGoneDetail) {
        // The boolean comes back from the delegate unchanged, so whether the WebView treats the
        // lost render process as handled rests wholly on the delegate.
        Intrinsics.checkNotNullParameter(webView, "view");
        Intrinsics.checkNotNullParameter(renderProcessGoneDetail, "detail");
        return this.delegate.onRenderProcessGone(webView, renderProcessGoneDetail);
    }

    @Override
    public final void onSafeBrowsingHit(WebView webView, WebResourceRequest webResourceRequest, int threatType, SafeBrowsingResponse safeBrowsingResponse) {
        // threatType is a primitive and needs no check; the callback is forwarded so the delegate
        // chooses how to answer the Safe Browsing hit.
        Intrinsics.checkNotNullParameter(webView, "view");
        Intrinsics.checkNotNullParameter(webResourceRequest, "request");
        Intrinsics.checkNotNullParameter(safeBrowsingResponse, "callback");
        this.delegate.onSafeBrowsingHit(webView, webResourceRequest, threatType, safeBrowsingResponse);
    }

    @Override
    public final void onScaleChanged(WebView webView, float oldScale, float newScale) {
        Intrinsics.checkNotNullParameter(webView, "view");
        this.delegate.onScaleChanged(webView, oldScale, newScale);
    }

    @Override
    public final WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest webResourceRequest) {
        Intrinsics.checkNotNullParameter(webView, "view");
        Intrinsics.checkNotNullParameter(webResourceRequest, "request");
        // the first interceptor that produces a response wins; failures are logged and skipped
        for (RequestInterceptor requestInterceptor : this.interceptors) {
            WebResourceResponse webResourceResponse;
            try {
                // A null result means this interceptor declines, and the loop moves on to the next
                // one.
                webResourceResponse = requestInterceptor.intercept(webResourceRequest);
            } catch (Throwable error) {
                // The message joins 'request interceptor failed: ', the interceptor's simple class
                // name, the URL after GeneralUtils.stripQuery and the throwable's toString,
                // separated by spaces.
                String simpleName = requestInterceptor.getClass().getSimpleName();
                String stripQuery = GeneralUtils.stripQuery(webResourceRequest.getUrl().toString());
                StringBuilder sb = new StringBuilder();
                sb.append("request interceptor failed: ");
                sb.append(simpleName);
                sb.append(" ");
                sb.append(stripQuery);
                sb.append(" ");
                sb.append(error);
                this.errorLogger.invoke(sb.toString());
                // Treating the failure as a null response lets the next interceptor, and finally
                // the delegate, still handle the request.
                webResourceResponse = null;
            }
            if (webResourceResponse != null) {
                return webResourceResponse;
            }
        }
        // Reached when the list is empty or every interceptor returned null or threw.
        return this.delegate.shouldInterceptRequest(webView, webResourceRequest);
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
        Intrinsics.checkNotNullParameter(webView, "view");
        Intrinsics.checkNotNullParameter(webResourceRequest, "request");
        // The delegate alone decides whether navigation is overridden; interceptors play no part
        // in it.
        return this.delegate.shouldOverrideUrlLoading(webView, webResourceRequest);
    }
}
