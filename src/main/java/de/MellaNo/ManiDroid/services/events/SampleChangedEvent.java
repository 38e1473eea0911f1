/*
 * Serializable event that names which sample type changed; the type is set once in the
 * constructor.
 */
package de.MellaNo.ManiDroid.services.events;

import de.MellaNo.ManiDroid.services.player.SampleTypes;

import java.io.Serializable;

public class SampleChangedEvent implements Serializable {
    private SampleTypes type;

    public SampleChangedEvent(SampleTypes type) {
        this.type = type;
    }

    public SampleTypes getType() {
        return type;
    }
}
