/*
 * Destination that takes bytes from a Buffer; flush and close redeclare no checked exceptions.
 */
package stream;

import okio.Buffer;
import okio.Timeout;

import java.io.Closeable;
import java.io.Flushable;

public interface Sink extends Closeable, Flushable {
	void write(Buffer buffer, long byteCount);

	Timeout timeout();

	@Override
	void flush();

	@Override
	void close();
}
