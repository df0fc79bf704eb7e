/*
 * Wraps a t_2 sink, forwards every call to it unchanged, and keeps a running total of the byte
 * counts passed to g.
 */
package app.http;

import S0.g_2;
import S0.t_2;
import S0.x_2;

public final class CountingSink implements t_2 {

    public final t_2 delegate;

    public long bytesWritten;

    public CountingSink(t_2 delegate) {
        t0.h_2.g(delegate, "delegate");
        this.delegate = delegate;
    }

    @Override
    public final x_2 c() {
        return this.delegate.c();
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
    public final void g(g_2 source, long j) {
        t0.h_2.g(source, "source");
        this.delegate.g(source, j);
        // Added only after the delegate write returns, so a write that throws is not counted;
        // writes of 100 then 28 give 128.
        this.bytesWritten += j;
    }

    @Override
    public final String toString() {
        return CountingSink.class.getSimpleName() + "(" + this.delegate + ")";
    }
}
