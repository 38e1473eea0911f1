/*
 * Notice that a playlist's content, its selection or the playlist itself changed, naming the
 * playlist by its discriminator. activeItemChanged says whether the currently active item is
 * affected. The two-argument constructor delegates with false for that flag. toString prints only
 * the event.
 */
package de.MellaNo.ManiDroid.services.events.playlist;

import de.MellaNo.ManiDroid.services.db.PlaylistDiscriminator;

public class PlaylistStatusEvents {
    /**
     * The initializer has no effect, because both constructors end up assigning this field.
     */
    private boolean activeItemChanged = false;
    private Event event;
    private PlaylistDiscriminator playlistDiscriminator;

    public PlaylistStatusEvents(Event event, PlaylistDiscriminator playlistDiscriminator, boolean activeItemChanged) {
        this.event = event;
        this.playlistDiscriminator = playlistDiscriminator;
        this.activeItemChanged = activeItemChanged;
    }

    public PlaylistStatusEvents(Event event, PlaylistDiscriminator playlistDiscriminator) {
        this(event, playlistDiscriminator, false);
    }

    public Event getEvent() {
        return event;
    }

    public PlaylistDiscriminator getPlaylistDiscriminator() {
        return playlistDiscriminator;
    }

    public boolean isActiveItemChanged() {
        return activeItemChanged;
    }

    @Override
    public String toString() {
        return "PlaylistStatusEvents{" +
                "event=" + event +
                '}';
    }

    /**
     * Grouped into content changes, lifecycle changes of a playlist, and a change of the current
     * item.
     */
    public enum Event {
        INFO_PLAYLIST_CONTENT_CHANGED,
        INFO_PLAYLIST_ITEMS_REMOVED,
        INFO_PLAYLIST_SWITCHED,

        INFO_PLAYLIST_CREATED,
        INFO_PLAYLIST_CHANGED,
        INFO_PLAYLIST_DELETED,

        INFO_PLAYLIST_CURRENT_ITEM_CHANGED,
    }
}
