/*
 * One method call from the page: the method name, its param object (null when the param had a
 * shape that is not an object) and the seq the answer is sent back with.
 */
package app.bridge;

import envelope.Envelope;

import org.json.JSONObject;

public final class DesktopBridgeHost extends Envelope {
	public final String method;
	public final JSONObject param;
	public final Object seq;

	public DesktopBridgeHost(final String method, final JSONObject param, final Object seq) {
		this.method = method;
		this.param = param;
		this.seq = seq;
	}
}
