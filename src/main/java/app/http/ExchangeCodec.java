/*
 * Declares the steps of one request and response: write request headers, create a body sink sized
 * by contentLength, flush and finish the request, read response headers, open the response body,
 * and cancel.
 */
package app.http;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import stream.Sink;

import java.io.IOException;
import java.net.ProtocolException;

public interface ExchangeCodec {

    void cancel();

    void finishRequest();

    void flushRequest();

    void writeRequestHeaders(Request request) throws IOException;

    Sink createRequestBody(Request request, long contentLength);

    Response.Builder readResponseHeaders(boolean expectContinue) throws IOException, ProtocolException;

    ResponseBody openResponseBody(Response response);
}
