/*
 * Supplier that reads bytes into a Buffer under its own Timeout.
 */
package stream;

import okio.Buffer;
import okio.Timeout;

import java.io.Closeable;

public interface Source extends Closeable {
	long read(Buffer buffer, long byteCount);

	Timeout timeout();
}
