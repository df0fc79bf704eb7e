/*
 * Holds one fetched HTML response: HttpFetcher builds it from a successful connection, and
 * PolicyInjector reads its status, reason, content type, body and security headers to build the
 * WebResourceResponse it hands to the WebView.
 */
package web.policy;

import java.util.Arrays;
import java.util.Map;

import hashing.HashCodes;

import kotlin.jvm.internal.Intrinsics;

public final class FetchedDocument {
    public final int statusCode;
    public final String reasonPhrase;
    public final String contentType;
    public final byte[] body;
    /**
     * Keyed by the names in PolicyInjector.policyHeaders, spelled as
     * ResponseHelper.extractSecurityHeaders writes them, each holding the first value the server
     * sent.
     */
    public final Map<String, String> securityHeaders;

    public FetchedDocument(int statusCode, String reasonPhrase, String contentType, byte[] body, Map<String, String> securityHeaders) {
        this.statusCode = statusCode;
        this.reasonPhrase = reasonPhrase;
        this.contentType = contentType;
        this.body = body;
        this.securityHeaders = securityHeaders;
    }

    @Override
    public final boolean equals(Object o) {
        if (this != o) {
            if (o instanceof FetchedDocument) {
                FetchedDocument other = (FetchedDocument) o;
                // the body array is compared by reference
                if (this.statusCode == other.statusCode && Intrinsics.areEqual(this.reasonPhrase, other.reasonPhrase)
                        && this.contentType.equals(other.contentType) && this.body.equals(other.body)
                        && this.securityHeaders.equals(other.securityHeaders)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Mixes statusCode with reasonPhrase (null counts as 0) first, passes that with
        // contentType to HashCodes.combine, then adds the body hash times 31 and the header map
        // hash; body and headers are hashed by content.
        return this.securityHeaders.hashCode() + ((Arrays.hashCode(this.body) + HashCodes.combine(this.contentType, ((Integer.hashCode(this.statusCode) * 31) + (this.reasonPhrase == null ? 0 : this.reasonPhrase.hashCode())) * 31, 31)) * 31);
    }

    @Override
    public final String toString() {
        return "FetchedDocument(statusCode=" + this.statusCode + ", reasonPhrase=" + this.reasonPhrase + ", contentType=" + this.contentType + ", body=" + Arrays.toString(this.body) + ", securityHeaders=" + this.securityHeaders + ")";
    }
}
