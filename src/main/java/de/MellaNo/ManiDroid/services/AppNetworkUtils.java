/*
 * Declares connectivity checks for streaming, download and auto-download, plus RxJava streams of
 * connection state and its changes.
 */
package de.MellaNo.ManiDroid.services;

import io.reactivex.Flowable;

public interface AppNetworkUtils {
    public boolean isConnectedForStreaming();
    public boolean isConnectedForDownload();
    public boolean isConnectedForAutoDownload();
    public Flowable<Boolean> connectedObserver();
    public Flowable<Boolean> isConnectionChanged();
}
