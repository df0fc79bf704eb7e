/*
 * Connectivity callback that runs the given ActivityCallbackAdapter each time the system reports a
 * network as available. Every other network event keeps the base class's empty handling.
 */
package app.wallpaper2;

import android.net.ConnectivityManager;
import android.net.Network;

import app.livewallpaper.ActivityCallbackAdapter;
import kotlin.jvm.internal.Intrinsics;

public final class NetworkAvailableCallback extends ConnectivityManager.NetworkCallback {

    public final ActivityCallbackAdapter callback;

    public NetworkAvailableCallback(ActivityCallbackAdapter activityCallbackAdapter) {
        this.callback = activityCallbackAdapter;
    }

    @Override
    public void onAvailable(Network network) {
        Intrinsics.checkNotNullParameter(network, "network");
        this.callback.invoke();
    }
}
