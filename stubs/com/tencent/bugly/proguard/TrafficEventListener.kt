/*
 * Stand-in for the outside crash-report SDK: the traffic listener of OkHttp calls. It adds
 * the bytes each call sends and receives to the totals below and forwards those events and the
 * call's end to the listener it wraps.
 */
package com.tencent.bugly.proguard

import okhttp3.Call
import okhttp3.EventListener
import okhttp3.Request
import okhttp3.Response
import java.io.IOException
import java.util.concurrent.atomic.AtomicLong

class TrafficEventListener @JvmOverloads constructor(private val delegate: EventListener = NONE) : EventListener() {

    override fun requestHeadersEnd(call: Call, request: Request) {
        bytesSent.addAndGet(request.headers.byteCount())
        delegate.requestHeadersEnd(call, request)
    }

    override fun requestBodyEnd(call: Call, byteCount: Long) {
        bytesSent.addAndGet(byteCount)
        delegate.requestBodyEnd(call, byteCount)
    }

    override fun responseHeadersEnd(call: Call, response: Response) {
        bytesReceived.addAndGet(response.headers.byteCount())
        delegate.responseHeadersEnd(call, response)
    }

    override fun responseBodyEnd(call: Call, byteCount: Long) {
        bytesReceived.addAndGet(byteCount)
        delegate.responseBodyEnd(call, byteCount)
    }

    override fun callEnd(call: Call) = delegate.callEnd(call)

    override fun callFailed(call: Call, ioe: IOException) = delegate.callFailed(call, ioe)

    companion object {
        @JvmField
        val bytesSent = AtomicLong()

        @JvmField
        val bytesReceived = AtomicLong()
    }
}
