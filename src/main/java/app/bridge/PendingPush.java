/*
 * Bundles one push as its method name, JSON parameter and an untyped callback object, all fixed in
 * the constructor.
 */
package app.bridge;

import app.math.FloatClamp;

import org.json.JSONObject;

public final class PendingPush extends FloatClamp {
    public final JSONObject param;
    public final Object callback;
    public final String method;

    public PendingPush(final String method, final JSONObject param, final Object callback) {
        this.method = method;
        this.param = param;
        this.callback = callback;
    }
}
