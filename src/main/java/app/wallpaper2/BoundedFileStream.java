/*
 * Wraps an already open file stream and stops after a byte budget. Each read caps its request at
 * remaining and subtracts what was actually read. Once the budget is spent it returns -1 without
 * touching the underlying stream again.
 */
package app.wallpaper2;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import kotlin.jvm.internal.Intrinsics;

/** Reads at most a given number of bytes from a file stream. */
public final class BoundedFileStream extends InputStream {
    public final java.io.FileInputStream stream;
    public long remaining;

    public BoundedFileStream(final long remaining, final FileInputStream stream) {
        this.stream = stream;
        this.remaining = remaining;
    }

    @Override
    public int read(final byte[] array, final int n, int min) throws IOException {
        Intrinsics.checkNotNullParameter(array, "b");
        if (this.remaining <= 0L) {
            return -1;
        }
        // Example: with 5 bytes left, a request for 100 reads at most 5.
        min = (int) Math.min(min, this.remaining);
        final int read = this.stream.read(array, n, min);
        if (read > 0) {
            this.remaining -= read;
        }
        return read;
    }

    @Override
    public int read() throws IOException {
        if (this.remaining <= 0L) {
            return -1;
        }
        final int read = this.stream.read();
        if (read >= 0) {
            // A read that hits end of file returns -1 and leaves the budget unchanged.
            --this.remaining;
        }
        return read;
    }

    @Override
    public void close() throws IOException {
        this.stream.close();
    }
}
