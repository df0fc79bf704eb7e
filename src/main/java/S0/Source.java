/*
 * Supplier that reads bytes into a Buffer under its own Timeout.
 */
package stream;

import java.io.Closeable;

public interface Source extends Closeable {
	long read(Buffer buffer, long byteCount);

	Timeout timeout();
}
