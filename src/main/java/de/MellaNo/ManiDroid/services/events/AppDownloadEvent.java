/*
 * User message with an intent and action, which uses the parent's indefinite-duration constructor.
 */
package de.MellaNo.ManiDroid.services.events;

import android.content.Intent;

public class AppDownloadEvent extends UserMessageEvent {
    public AppDownloadEvent(String message, Intent intent, String intentAction) {
        super(message, intent, intentAction);
    }
}
