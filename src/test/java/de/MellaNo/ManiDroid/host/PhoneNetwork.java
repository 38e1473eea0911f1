package de.MellaNo.ManiDroid.host;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowConnectivityManager;

/**
 * The host's network, as a phone's system would run it: once AppHost has brought up wifi, a
 * callback that the app or a library registers hears at once, on its handler, that the network
 * is there, what it can do and that it is not blocked.
 */
@Implements(ConnectivityManager.class)
public class PhoneNetwork extends ShadowConnectivityManager {

    static NetworkCapabilities wifi;

    @Implementation
    @Override
    protected void registerNetworkCallback(NetworkRequest request, ConnectivityManager.NetworkCallback callback) {
        super.registerNetworkCallback(request, callback);
        tell(callback, null);
    }

    @Implementation
    @Override
    protected void registerNetworkCallback(NetworkRequest request, ConnectivityManager.NetworkCallback callback, Handler handler) {
        super.registerNetworkCallback(request, callback, handler);
        tell(callback, handler);
    }

    @Implementation
    @Override
    protected void registerDefaultNetworkCallback(ConnectivityManager.NetworkCallback callback) {
        super.registerDefaultNetworkCallback(callback);
        tell(callback, null);
    }

    @Implementation
    @Override
    protected void registerDefaultNetworkCallback(ConnectivityManager.NetworkCallback callback, Handler handler) {
        super.registerDefaultNetworkCallback(callback, handler);
        tell(callback, handler);
    }

    void tell(ConnectivityManager.NetworkCallback callback, Handler handler) {
        NetworkCapabilities capabilities = wifi;
        Network network = getActiveNetwork();
        if (capabilities == null || network == null) {
            return;
        }
        new Handler(handler != null ? handler.getLooper() : Looper.getMainLooper()).post(() -> {
            callback.onAvailable(network);
            callback.onCapabilitiesChanged(network, capabilities);
            callback.onBlockedStatusChanged(network, false);
        });
    }
}
