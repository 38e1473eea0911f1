/*
 * User message event that also carries the affected set and what happened to it. The message goes
 * to UserMessageEvent, so it gets the default long duration.
 */
package de.MellaNo.ManiDroid.services.events;

import de.MellaNo.ManiDroid.services.db.ManitobaSet;

public class ManitobaSetEvent extends UserMessageEvent {
    public enum EventType {
        /**
         * The types cover both changes to a single set and notices about fetched data.
         */
        SET_VOTED, SET_COMMENT_ADDED, SET_BOOKMARKED, SET_DISABLED, SET_UPDATED, TRACKS_DELETED,
        INFO_NEW_DJ_SETS_FETCHED, INFO_INITIAL_MANITOBAXL_DATA_FETCHED
    }

    private EventType type;
    private ManitobaSet set;

    /**
     * Arguments are ordered set, type, message, unlike the type-first DownloaderProgressEvent
     * constructor.
     */
    public ManitobaSetEvent(ManitobaSet set, EventType type, String userMsg) {
        super(userMsg);
        this.set=set;
        this.type=type;
    }

    public EventType getType() {
        return type;
    }

    public ManitobaSet getSet() {
        return set;
    }

    @Override
    public String toString() {
        return "ManitobaSetEvent{" +
                "type=" + type +
                ", set=" + set +
                '}';
    }
}
