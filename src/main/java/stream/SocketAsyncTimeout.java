/*
 * Timeout that reacts to expiry by closing its socket and reports expiry as a
 * SocketTimeoutException.
 */
package stream;

import app.math.FloatClamp;

import okio.AsyncTimeout;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class SocketAsyncTimeout extends AsyncTimeout {
	public final Socket socket;
	public final Logger logger = Logger.getLogger("okio.Okio");

	public SocketAsyncTimeout(Socket socket) {
		this.socket = socket;
	}

	/**
	 * Builds a SocketTimeoutException with message "timeout", chaining the given cause only when
	 * one is passed.
	 */
	@Override
	public final IOException newTimeoutException(IOException cause) {
		SocketTimeoutException socketTimeoutException = new SocketTimeoutException("timeout");
		if (cause != null) {
			socketTimeoutException.initCause(cause);
		}
		return socketTimeoutException;
	}

	/**
	 * Closing the socket makes threads blocked on its streams fail. A close failure is logged at
	 * WARNING. An AssertionError is logged only when FloatClamp.isSocketCloseError accepts it, and
	 * is rethrown otherwise.
	 */
	@Override
	public final void timedOut() {
		Logger logger = this.logger;
		Socket socket = this.socket;
		try {
			socket.close();
		} catch (Exception e) {
			logger.log(Level.WARNING, "Failed to close timed out socket " + socket, e);
		} catch (AssertionError error) {
			if (FloatClamp.isSocketCloseError(error)) {
				logger.log(Level.WARNING, "Failed to close timed out socket " + socket, error);
				return;
			}
			throw error;
		}
	}
}
