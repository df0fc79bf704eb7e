/*
 * Thrown when an APK has no APK Signing Block in front of its central directory.
 */
package apkverify;

public final class SigningBlockNotFoundException extends Exception {

	public SigningBlockNotFoundException(String message) {
		super(message);
	}
}
