/*
 * Marks events for the player, each of which identifies itself with a string id.
 */
package de.MellaNo.ManiDroid.services.events;

public interface NotifyPlayerEvent {

    String getUniqueId();
}
