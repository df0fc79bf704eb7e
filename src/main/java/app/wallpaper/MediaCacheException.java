/*
 * IOException whose message is "reason: detail", also keeping reason and a retryable flag for
 * callers.
 */
package app.wallpaper;

import kotlin.jvm.internal.Intrinsics;

import java.io.IOException;

public final class MediaCacheException extends IOException {
	public final String reason;
	public final boolean retryable;

	public MediaCacheException(String reason, String detail, boolean retryable) {
		// detail is null-checked only after super builds the message, yet a null detail still
		// fails construction.
		super(reason + ": " + detail);
		Intrinsics.checkNotNullParameter(detail, "detail");
		this.reason = reason;
		this.retryable = retryable;
	}
}
