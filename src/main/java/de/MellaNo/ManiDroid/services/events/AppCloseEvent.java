/*
 * Player-notification event for closing the app, identified by a fixed unique id.
 */
package de.MellaNo.ManiDroid.services.events;

import java.io.Serializable;

public class AppCloseEvent implements Serializable, NotifyPlayerEvent {

    @Override
    public String getUniqueId() {
        return "AppCloseEvent";
    }
}
