/*
 * Serves the tracks matched by a ManitobaFilter as a playlist, using queries built by
 * DAOFilterAssociationView. The DAO cannot add, remove, reorder or count plays, so those
 * operations do nothing. findNextFrom chooses the next track inside a transaction, either by
 * stepping a row offset or by picking a random row. It turns that track into an item, with set and
 * track positions, through fetchPlaylistItem. The inner iterator drives findNextFrom and
 * translates the repeat mode into its repeat flag. Most lookups reload the filter row first, so
 * edits to the filter take effect immediately.
 */
package de.MellaNo.ManiDroid.services.playlist.impl;

import com.j256.ormlite.stmt.QueryBuilder;

import de.MellaNo.ManiDroid.services.dao.DAOFilterAssociationView;
import de.MellaNo.ManiDroid.services.dao.DaoPool;
import de.MellaNo.ManiDroid.services.db.ManitobaFilter;
import de.MellaNo.ManiDroid.services.db.ManitobaSet;
import de.MellaNo.ManiDroid.services.db.ManitobaTrack;
import de.MellaNo.ManiDroid.services.db.PlaylistDiscriminator;
import de.MellaNo.ManiDroid.services.playlist.PlaylistDAO;
import de.MellaNo.ManiDroid.services.playlist.PlaylistItem;
import de.MellaNo.ManiDroid.services.playlist.PlaylistIterator;
import de.MellaNo.ManiDroid.services.playlist.PlaylistRepeatModes;

import java.sql.SQLException;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;

/**
 * The data access object for database-filters
 */
public class PlaylistDAO4ManitobaFilter implements PlaylistDAO<PlaylistItem4Filter> {
    
    private static final String LOG_TAG = "PlaylistDAO4Filter";

    private ManitobaFilter filter;
    private DaoPool daoPool;

    /**
     * A single Random instance is shared by every shuffle pick this DAO makes.
     */
    private Random random = new Random();

    public PlaylistDAO4ManitobaFilter(final DaoPool daoPool, final ManitobaFilter filter) {
        this.daoPool = daoPool;
        this.filter = filter;
    }

    @Override
    public PlaylistItem4Filter findNextFrom(final PlaylistItem4Filter current, final boolean shuffle, final boolean repeat, final boolean previous) {
        try {
            return daoPool.callInTransaction(new Callable<PlaylistItem4Filter>() {
                @Override
                public PlaylistItem4Filter call() throws Exception {
                    refreshDiscriminator();

                    ManitobaTrack track = null;
                    // Shuffle excludes the current track and keeps only tracks with a lower
                    // playCounter. For example, a current count of 3 allows counts 0 to 2, and a
                    // count of 0 is raised to 1, so only unplayed tracks qualify.
                    if (shuffle) {
                        final QueryBuilder<ManitobaTrack, Integer> qb4Tracks = DAOFilterAssociationView.buildQb4Tracks(daoPool, filter);
                        if (current != null) {
                            /* we prefer those tracks which had a lower playcounter */
                            qb4Tracks.where().ne("_id", current.getTrackId()).and().lt("playCounter", Math.max(current.getPlayCounter(), 1 /* 0 would fetch each item, but would lead
                             to paradox conditions */));
                        }
                        // countOf switches the builder into count mode; setCountOf(false) switches
                        // it back, so the same builder can then fetch a row.
                        long size = qb4Tracks.countOf();
                        qb4Tracks.setCountOf(false);
                        // The random offset lies in [0, size) and picks exactly one row. The count
                        // is cast to int for Random.nextInt.
                        if (size > 0) {
                            /* select random element */
                            final int offset = random.nextInt((int) size);
                            track = qb4Tracks.offset((long) offset).limit(1L).queryForFirst();
                        } else if (repeat) {
                            /* try to select next element without policy that lower playCounters are preferred */
                            final QueryBuilder<ManitobaTrack, Integer> qb4Tracks2 = DAOFilterAssociationView.buildQb4Tracks(daoPool, filter);
                            // With repeat on, a second query drops the playCounter preference. If
                            // even that finds nothing, the current item is returned unchanged.
                            // Without repeat, the track stays null.
                            if (current != null) {
                                /* exclude the current one */
                                qb4Tracks2.where().ne("_id", current.getTrackId());
                            }
                            size = qb4Tracks2.countOf();
                            qb4Tracks2.setCountOf(false);
                            if (size > 0) {
                                /* select random element */
                                final int offset = random.nextInt((int) size);
                                track = qb4Tracks2.offset((long) offset).limit(1L).queryForFirst();
                            } else {
                                /* give up */
                                return current;
                            }
                        }
                    } else {
                        // Sequential mode uses the position as a row offset. With no current item,
                        // the offset is 0.
                        final QueryBuilder<ManitobaTrack, Integer> qb4Tracks = DAOFilterAssociationView.buildQb4Tracks(daoPool, filter);
                        /* count */
                        final long size = qb4Tracks.countOf();
                        qb4Tracks.setCountOf(false);

                        if (size > 0) {
                            long offset = 0;
                            if (current != null) {
                                offset = current.getTrackPosition() + (previous ? -1 : 1);
                            }

                            // Wrapping example with size 5: next from position 4 gives (5+5)%5=0,
                            // and previous from 0 gives (-1+5)%5=4.
                            if (repeat) {
                                /* normalize ... warp position */
                                offset = (offset + size) % size;
                            }

                            // Without repeat, stepping past either end leaves the track null, so
                            // the method returns null.
                            if (offset >= 0 && offset < size) {
                                qb4Tracks.offset(offset).limit(1L);
                                track = qb4Tracks.queryForFirst();
                            }
                        }
                    }

                    if (track != null) {
                        // The item is rebuilt through fetchPlaylistItem so that its set and track
                        // positions are computed afresh.
                        return fetchPlaylistItem(track.getTrackId());
                    } else {
                        return null;
                    }
                }
            });
        } catch (SQLException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    @Override
    public PlaylistItem4Filter fetchPlaylistItem(final int trackId) {
        try {
            final ManitobaTrack track = daoPool.getDaoTracks().queryForId(trackId);
            if (track != null) {
                refreshDiscriminator();
                // The set position comes back as a long and is narrowed to int for the item.
                long setPosition = DAOFilterAssociationView.fetchSetPositionInFilter(daoPool, filter, track.getManitobaSet());
                int trackPosition = DAOFilterAssociationView.determineTrackPosition(daoPool, filter, track);
                return new PlaylistItem4Filter(track, (int) setPosition, trackPosition);
            } else {
                return null;
            }
        } catch (SQLException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    @Override
    public ManitobaTrack fetchTrack(final int trackId) {
        try {
            return daoPool.getDaoTracks().queryForId(trackId);
        } catch (SQLException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    @Override
    public ManitobaSet fetchSet(final int setId) {
        try {
            return daoPool.getDaoSets().queryForId(setId);
        } catch (SQLException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    /**
     * This is a no-op, because a filter determines its own ordering.
     */
    @Override
    public void swapItemPositions(final PlaylistItem4Filter fromItem, final PlaylistItem4Filter toItem) {
        // not supported: we have no control in filter-playlists about the order of the items
    }

    @Override
    public PlaylistIterator<PlaylistItem4Filter> createIterator(final PlaylistItem4Filter initial, final PlaylistRepeatModes repeatMode, boolean shuffle) {
        return new PlaylistIteratorImpl(initial, repeatMode, shuffle);
    }

    @Override
    public long getSize() {
        // This counts sets rather than tracks, so it can differ from the number of items the
        // iterator returns.
        refreshDiscriminator();
        /* we will not use the number of files but the real count of sets */
        return DAOFilterAssociationView.countCurrentSetsInFilter(daoPool, filter);
    }

    @Override
    public String getPlaylistPrefPrefix() {
        // The preference keys of each filter are namespaced by its id; for example, filter id 7
        // gives the prefix "Filter_7.".
        return "Filter_" + filter.getFilterId() + ".";
    }

    @Override
    public PlaylistDiscriminator getDiscriminator() {
        return filter;
    }

    @Override
    public void refreshDiscriminator() {
        try {
            // The held filter object is replaced, so getDiscriminator and getPlaylistName reflect
            // the row as last reloaded.
            filter = daoPool.getDaoFilter().queryForId(filter.getId());
        } catch (SQLException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    @Override
    public PlaylistItem incrementPlaycounter(final PlaylistItem4Filter distinctItem) {
        // The item is returned unchanged and no counter is written, so shuffle's playCounter
        // preference never changes through this playlist.
        return distinctItem;
    }

    @Override
    public String getPlaylistName() {
        return filter.getFilterName();
    }

    @Override
    public boolean removeTrack(final int trackID) {
        /* can be ignored: filters allow no explicit remove of a covered track */
        return false;
    }

    @Override
    public void removeAllTracks() {
        /* can be ignored: filters allow no explicit remove of covered tracks */
    }

    @Override
    public void insertTracks(final List<ManitobaTrack> tracks, final int startingPosition) {
        /* can be ignored: filters allow no explicit adding of tracks */
    }

    /**
     * Keeps the current item and advances it through findNextFrom. Only REPEATE_ENDLESS enables
     * wrapping; the other modes stop at the ends.
     */
    private class PlaylistIteratorImpl implements PlaylistIterator<PlaylistItem4Filter> {

        private PlaylistItem4Filter current;
        private PlaylistRepeatModes repeat;
        private boolean shuffle;

        public PlaylistIteratorImpl(final PlaylistItem4Filter initial, final PlaylistRepeatModes repeat, final boolean shuffle) {
            this.current = initial;
            this.repeat = repeat;
            this.shuffle = shuffle;
        }

        @Override
        public boolean hasNext() {
            // REPEAT_SINGLE never queries: it repeats the current item for as long as there is
            // one.
            if (repeat == PlaylistRepeatModes.REPEAT_SINGLE) {
                return current != null;
            }
            // hasNext runs the same query as next but discards the result. In shuffle mode the
            // random pick can therefore differ from what next returns.
            return findNextFrom(current, shuffle, repeat == PlaylistRepeatModes.REPEATE_ENDLESS, false) != null;
        }

        @Override
        public PlaylistItem4Filter next() {
            if (repeat == PlaylistRepeatModes.REPEAT_SINGLE) {
                return current;
            }
            // Under REPEATE_ENDLESS with shuffle, a filter left with only the current track makes
            // findNextFrom return that same item again.
            current = findNextFrom(current, shuffle, repeat == PlaylistRepeatModes.REPEATE_ENDLESS, false);
            return current;
        }

        @Override
        public boolean hasPrevious() {
            if (repeat == PlaylistRepeatModes.REPEAT_SINGLE) {
                return current != null;
            }
            return findNextFrom(current, shuffle, repeat == PlaylistRepeatModes.REPEATE_ENDLESS, true) != null;
        }

        @Override
        public PlaylistItem4Filter previous() {
            if (repeat == PlaylistRepeatModes.REPEAT_SINGLE) {
                return current;
            }
            current = findNextFrom(current, shuffle, repeat == PlaylistRepeatModes.REPEATE_ENDLESS, true);
            return current;
        }
    }
}
