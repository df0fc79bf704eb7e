/*
 * Declares the steps of one request and response: write request headers, create a body sink sized
 * by contentLength, flush and finish the request, read response headers, open the response body,
 * and cancel.
 */
package app.http;

import J0.I_2;
import J0.M;
import J0.N_2;
import J0.O_2;

import P0.D_2;

import S0.t_2;

import java.io.IOException;
import java.net.ProtocolException;

public interface ExchangeCodec {

    void cancel();

    void finishRequest();

    void flushRequest();

    void writeRequestHeaders(I_2 request) throws IOException;

    t_2 createRequestBody(I_2 request, long contentLength);

    M readResponseHeaders(boolean expectContinue) throws D_2, ProtocolException;

    O_2 openResponseBody(N_2 response);
}
