/*
 * Wraps a Sink, forwards every call to it unchanged, and keeps a running total of the byte
 * counts passed to write.
 */
package app.http;

import kotlin.jvm.internal.Intrinsics;

import okio.Buffer;
import okio.Timeout;

import stream.Sink;

public final class CountingSink implements Sink {

    public final Sink delegate;

    public long bytesWritten;

    public CountingSink(Sink delegate) {
        Intrinsics.checkNotNullParameter(delegate, "delegate");
        this.delegate = delegate;
    }

    @Override
    public final Timeout timeout() {
        return this.delegate.timeout();
    }

    @Override
    public final void close() {
        this.delegate.close();
    }

    @Override
    public final void flush() {
        this.delegate.flush();
    }

    @Override
    public final void write(Buffer source, long byteCount) {
        Intrinsics.checkNotNullParameter(source, "source");
        this.delegate.write(source, byteCount);
        // Added only after the delegate write returns, so a write that throws is not counted;
        // writes of 100 then 28 give 128.
        this.bytesWritten += byteCount;
    }

    @Override
    public final String toString() {
        return CountingSink.class.getSimpleName() + "(" + this.delegate + ")";
    }
}
