/*
 * Carries whether power is connected, fixed at construction and read through isConnected.
 */
package de.MellaNo.ManiDroid.services.events;

public class PowerConnectionEvent {
    private boolean connected;

    public PowerConnectionEvent(boolean connected) {
        this.connected = connected;
    }

    public boolean isConnected() {
        return connected;
    }
}
