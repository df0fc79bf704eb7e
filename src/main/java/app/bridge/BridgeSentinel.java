/*
 * Offers two distinct shared instances, success and failure, which differ only by identity.
 */
package app.bridge;

import envelope.Envelope;

public final class BridgeSentinel extends Envelope {
    public final static BridgeSentinel success = new BridgeSentinel();
    public final static BridgeSentinel failure = new BridgeSentinel();
}
