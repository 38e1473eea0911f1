/*
 * Wraps the NetworkInfo passed in for a connectivity change and exposes it through a getter.
 */
package de.MellaNo.ManiDroid.services.events;

import android.net.NetworkInfo;

public class NetworkConnectionChangeEvent {
    private NetworkInfo networkInfo;

    public NetworkConnectionChangeEvent(NetworkInfo networkInfo) {
        this.networkInfo=networkInfo;
    }

    public NetworkInfo getNetworkInfo() {
        return networkInfo;
    }
}
