/*
 * Serves bytes from a file that another writer may still be extending, up to a fixed end offset.
 * The constructor opens the file, seeks to the start offset and records it in position. Each read
 * compares position with total. When no new bytes have arrived, a read sleeps and retries, and it
 * gives up with -1 after about six seconds. If close is called from another thread, it sets the
 * volatile flag so that a waiting read leaves its loop.
 */
package app.wallpaper2;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import envelope.Envelope;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

/**
 * Reads a file that may still be growing: waits for more data until the expected
 * total length is reached, the stream is closed, or the wait times out.
 */
public final class GrowingFileStream extends InputStream {
    public final java.io.FileInputStream stream;
    public final File file;
    /**
     * Absolute end offset, not a length: with a start of 100 and a total of 1000 the stream yields
     * 900 bytes.
     */
    public final long total;
    public long position;
    public volatile boolean closed;

    public GrowingFileStream(File file, long n, long total) throws IOException {
        this.file = file;
        this.total = total;
        final FileInputStream stream = new FileInputStream(file);
        stream.getChannel().position(n);
        this.stream = stream;
        this.position = n;
    }

    @Override
    public int read(final byte[] array, final int n, int n2) throws IOException {
        try {
            Intrinsics.checkNotNullParameter(array, "b");
            if (n2 == 0) {
                return 0;
            }
            long n3 = 0L;
            while (!this.closed && this.position < this.total) {
                // Never requests past total: at position 990 with total 1000, a request for 4096
                // asks for only 10 bytes.
                final int n4 = (int)Math.min(n2, this.total - this.position);
                final int read = this.stream.read(array, n, n4);
                if (read > 0) {
                    this.position += read;
                    return read;
                }
                // A result of zero or -1 from the file means the writer has not caught up yet, so
                // the loop waits instead of ending; n3 counts the milliseconds waited and is 0
                // only on the first wait of this call.
                if (n3 == 0L) {
                    // Debug log: the message is built but not written.
                    Intrinsics.checkNotNullParameter("GrowingFileStream wait: " + this.file.getName() + " position=" + this.position + " total=" + this.total, "message");
                }
                Thread.sleep(20L);
                // The budget starts again on every call: 300 sleeps of 20 ms reach 6000 and end
                // this read with -1, even if the file grows later.
                if ((n3 += 20L) >= 6000L) {
                    final String s = "GrowingFileStream give up: " + this.file.getName() + " position=" + this.position + " total=" + this.total;
                    Intrinsics.checkNotNullParameter(s, "message");
                    try {
                        Log.w("DeskGoBridge", StringsKt.take(s, 600));
                        return -1;
                    } catch (Throwable e) {
                        Envelope.failure(e);
                        return -1;
                    }
                }
            }
            return -1;
        } catch (Throwable thrown) {
            // An interrupted sleep or an I/O error escapes unchecked through rethrow.
            throw rethrow(thrown);
        }
    }

    @Override
    public int read() throws IOException {
        final byte[] b = new byte[1];
        if (this.read(b, 0, 1) <= 0) {
            return -1;
        }
        return b[0] & 0xFF;
    }

    @Override
    public int available() {
        // Reports 1 while bytes remain, as a hint that reading may go on, not as a byte count.
        return (this.position >= this.total) ? 0 : 1;
    }

    @Override
    public void close() {
        this.closed = true;
        try {
            this.stream.close();
        } catch (Throwable e) {
            Envelope.failure(e);
        }
    }

    /** Throws any throwable without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Because T is inferred unchecked at the call site and this line never completes, callers
        // can write throw rethrow(...) without declaring the type.
        throw (T) thrown;
    }
}
