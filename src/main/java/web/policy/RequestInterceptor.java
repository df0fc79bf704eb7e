/*
 * One step of InterceptingWebViewClient's chain: answers a WebView resource request with a
 * response of its own, or with null to pass it on to the next interceptor.
 */
package web.policy;

import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

public interface RequestInterceptor {
	WebResourceResponse intercept(WebResourceRequest request);
}
