/*
 * Event that pairs a ManitobaFilter with an EventType saying what happened to it, plus a result of
 * whatever type T the sender chooses. The constructor sets all three fields and the class exposes
 * them only through getters. toString prints the filter and type but leaves out the result.
 */
package de.MellaNo.ManiDroid.services.events.filter;

import de.MellaNo.ManiDroid.services.db.ManitobaFilter;

public class ManitobaFilterEvent<T> {
    private ManitobaFilter filter;
    private EventType type;
    /**
     * The constructor does not check it, so it may be null; its meaning depends on the event type.
     */
    private T result;

    public ManitobaFilterEvent(ManitobaFilter filter, EventType type, T result) {
        this.filter = filter;
        this.type = type;
        this.result = result;
    }

    public ManitobaFilter getFilter() {
        return filter;
    }

    public EventType getType() {
        return type;
    }

    public T getResult() {
        return result;
    }

    @Override
    public String toString() {
        return "ManitobaFilterEvent{" +
                "filter=" + filter +
                ", type=" + type +
                '}';
    }

    public enum EventType{
        FILTER_CREATED,
        FILTER_DEFINITION_CHANGED,
        FILTER_DELETED,

        FILTER_NEW_INSTANCE_CREATED,
        FILTER_ASSOCIATIONS_CHECKED,
    }
}
