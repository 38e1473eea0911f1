/*
 * Message to show the user, with a display duration code and optionally an intent and action.
 * Subclasses pass their text in through these constructors.
 */
package de.MellaNo.ManiDroid.services.events;

import android.content.Intent;

public class UserMessageEvent {
    /**
     * Duration codes are 0 for long, -1 for short and -2 for indefinite; the one-argument
     * constructor uses LENGTH_LONG.
     */
    public final static int LENGTH_LONG =0;
    public final static int LENGTH_SHORT=-1;
    public final static int LENGTH_INDEFINITE=-2;

    private int showDuration;
    private String message;
    private Intent intent;
    private String intentAction;
    public UserMessageEvent(String message) {
        this.message=message;
        this.showDuration = LENGTH_LONG;
    }

    /**
     * Stores any int unchecked as the duration; intent and action stay null.
     */
    public UserMessageEvent(String message, int showDuration) {
        this.message=message;
        this.showDuration = showDuration;
    }

    /**
     * Message with an attached intent and action, shown until dismissed.
     */
    public UserMessageEvent(String message, Intent intent, String intentAction) {
        this.message=message;
        this.intent=intent;
        this.intentAction=intentAction;
        this.showDuration = LENGTH_INDEFINITE;
    }

    public String getMessage() {
        return message;
    }

    public int getShowDuration() {
        return showDuration;
    }

    public Intent getIntent() {
        return intent;
    }

    public String getIntentAction() {
        return intentAction;
    }
}
