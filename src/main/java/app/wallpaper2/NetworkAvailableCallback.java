/*
 * Connectivity callback that runs the given Function0 (an ActivityCallbackAdapter) each time the
 * system reports a network as available. Every other network event keeps the base class's empty
 * handling.
 */
package app.wallpaper2;

import android.net.ConnectivityManager;
import android.net.Network;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class NetworkAvailableCallback extends ConnectivityManager.NetworkCallback {

    public final Function0 callback;

    public NetworkAvailableCallback(Function0 activityCallbackAdapter) {
        this.callback = activityCallbackAdapter;
    }

    @Override
    public void onAvailable(Network network) {
        Intrinsics.checkNotNullParameter(network, "network");
        this.callback.invoke();
    }
}
