/*
 * What one message from the page parses to: a sentinel (page ready, ignored echo) or a method
 * call (DesktopBridgeHost). It carries FloatClamp's failure, which wraps a caught Throwable as a
 * failed kotlin.Result.
 */
package envelope;

import app.math.FloatClamp;

public class Envelope extends FloatClamp {
}
