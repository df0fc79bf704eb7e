/*
 * Starts the app on the Robolectric host the way a user does: the launcher activity opens, every
 * screen shown is printed with its texts, and the -Dtaps list (texts separated by '|') is tapped
 * in order, following each activity that a tap starts. Run by README's start command; -Dsession
 * names another session to run, such as SdkExample.
 */
package start;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

public final class Launch {

	public static void main(String[] args) throws ClassNotFoundException {
		Result result = JUnitCore.runClasses(Class.forName(System.getProperty("session", Session.class.getName())));
		result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
		System.exit(result.wasSuccessful() ? 0 : 1);
	}
}
