/*
 * Merges one set node from the Mischungxl REST model into the local ORMLite tables.
 * mergeJsonSetNodeIntoDB skips nodes without track infos and deletes sets whose status is not 1.
 * Otherwise it runs one transaction in a fixed order: user, DJ, set, tracks, genres, votes,
 * comments. createOrUpdateSet must come before the genre, vote and comment steps, because it
 * assigns the shared status field that they read to decide whether to clear old rows, and that the
 * transaction returns. An inner cache keeps genres, DJs and users already seen by this writer
 * instance, and DJs may also be refreshed asynchronously from artist info when that is enabled.
 */
package de.MellaNo.ManiDroid.services.sync;

import android.util.Log;
import android.util.SparseArray;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;

import de.MellaNo.ManiDroid.AppController;
import de.MellaNo.ManiDroid.services.ManitobaDataProvider;
import de.MellaNo.ManiDroid.services.dao.DaoPool;
import de.MellaNo.ManiDroid.services.db.ManitobaComment;
import de.MellaNo.ManiDroid.services.db.ManitobaDJ;
import de.MellaNo.ManiDroid.services.db.ManitobaGenre;
import de.MellaNo.ManiDroid.services.db.ManitobaSet;
import de.MellaNo.ManiDroid.services.db.ManitobaSet2Genre;
import de.MellaNo.ManiDroid.services.db.ManitobaTrack;
import de.MellaNo.ManiDroid.services.db.ManitobaUser;
import de.MellaNo.ManiDroid.services.db.ManitobaVote;
import de.MellaNo.ManiDroid.services.jobs.set.DeleteSetFilesJob;
import de.zaltevio.mischungxl.rest.client.MxlAPI;
import de.zaltevio.mischungxl.rest.client.model.MischungxlArtist;
import de.zaltevio.mischungxl.rest.client.model.MischungxlComment;
import de.zaltevio.mischungxl.rest.client.model.MischungxlNode;
import de.zaltevio.mischungxl.rest.client.model.MischungxlNodeTrack;
import de.zaltevio.mischungxl.rest.client.model.MischungxlTaxonomy;
import de.zaltevio.mischungxl.rest.client.model.MischungxlUserVote;

import io.reactivex.schedulers.Schedulers;

import java.sql.SQLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class MischungxlSetNodeWriter {

    private final DaoPool daoPool;
    private final int prefDiskRemoveBadVoted;
    /**
     * Upper bound for the user's own vote at which a fully offline set has its files deleted. With
     * 2, votes 1 and 2 trigger deletion, while 0, 3 or null do not.
     */
    private final MxlAPI restClient;
    /**
     * Lives as long as the writer, so entities cached during one merge are reused by later merges
     * on the same instance.
     */
    private MyEntityCache entityCache = new MyEntityCache();
    /**
     * Written by createOrUpdateSet on every merge that reaches the transaction, then read by the
     * genre, vote and comment steps and returned as the merge result.
     */
    private Dao.CreateOrUpdateStatus status;
    /**
     * False by default, so no artist-info requests are made unless a caller enables them.
     */
    private boolean allowArtistFetch = false;

    public MischungxlSetNodeWriter(DaoPool daoPool, int prefDiskRemoveBadVoted, MxlAPI restClient) {
        this.daoPool = daoPool;
        this.prefDiskRemoveBadVoted = prefDiskRemoveBadVoted;
        this.restClient = restClient;
    }

    public void setAllowArtistFetch(boolean allowArtistFetch) {
        this.allowArtistFetch = allowArtistFetch;
    }

    /**
     * Returns (false, true, 0) when nothing was written or the set was deleted, otherwise the
     * status from createOrUpdateSet. Node fields such as the vote object are dereferenced without
     * checks, so they must be present.
     */
    public Dao.CreateOrUpdateStatus mergeJsonSetNodeIntoDB(MischungxlNode node) throws SQLException {
        // A node without track infos is treated as incomplete and leaves the local database
        // unchanged.
        if(node.getTrackinfos() == null)
            return new Dao.CreateOrUpdateStatus(false, true, 0);

        // Comparing against Integer.valueOf(1) also treats a null status as unpublished, so that
        // set is removed locally too.
        if(!Integer.valueOf(1).equals(node.getStatus())) {
            ManitobaDataProvider.deleteSetFromLocalDB(daoPool, node.getNid());
            return new Dao.CreateOrUpdateStatus(false, true, 0);
        }

        // Any SQLException inside rolls back all rows written for this node, so the set, its
        // tracks and its links are not left half-updated.
        return daoPool.callInTransaction(() -> {
            createUser(node);
            ManitobaDJ manitobaDJ = createOrUpdateDj(node.getDj());
            ManitobaSet set = createOrUpdateSet(node, manitobaDJ);

            boolean allTracksAreOffline = createOrUpdateTracks(node, set);

            // The set row was already saved by createOrUpdateSet, so it is written a second time
            // only when the recomputed offline flag differs.
            if (set.isTracksOfflineAvailable() != allTracksAreOffline) {
                set.setTracksOfflineAvailable(allTracksAreOffline);
                daoPool.getDaoSets().update(set);
            }

            // Example: with prefDiskRemoveBadVoted 2 and every track saved, own vote 2 starts
            // deletion of the set's files, vote 3 does not, and a null or 0 vote never does.
            if (allTracksAreOffline && set.getMyVote() != null && set.getMyVote() > 0 && set.getMyVote() <= prefDiskRemoveBadVoted) {
                DeleteSetFilesJob.run(AppController.getInstance(), Collections.singletonList(set.getNid()));
            }

            // These three steps must follow createOrUpdateSet, since they branch on the status it
            // set.
            createOrUpdateGenres(node, set);
            createOrUpdateVotes(node, set);
            createOrUpdateComments(node, set);

            return status;
        });
    }

    /**
     * A node without DJ yields a null DJ, and the set is then stored with no DJ.
     */
    private ManitobaDJ createOrUpdateDj(MischungxlArtist dj) throws SQLException {
        return dj != null ? entityCache.fetchOrCreateDj(dj) : null;
    }

    private void createUser(MischungxlNode node) throws SQLException {
        if (node.getUid() != null) {
            entityCache.fetchOrCreateUser(node.getUid(), node.getUserName());
        }
    }

    /**
     * Looks up the set by nid and overwrites its fields from the node, so local values are
     * replaced by server data on every merge.
     */
    private ManitobaSet createOrUpdateSet(MischungxlNode node, ManitobaDJ manitobaDJ) throws SQLException {
        boolean create = false;
        ManitobaSet set = daoPool.getDaoSets().queryForId(node.getNid());
        if (set == null) {
            set = new ManitobaSet(node.getNid());
            create = true;
        }
        set.setTitle(node.getTitle());
        set.setDj(manitobaDJ);
        set.setMyVote(node.getVote().getMyVote());
        set.setAvgVotes(node.getVote().getAverage());
        set.setVoteCount(node.getVote().getCount());
        set.setVoteSum(node.getVote().getVoteSum());
        set.setDuration(node.getDurationInSeconds());
        // Uses the size of the track info list, or 1 when there is none.
        set.setTrackCount(node.getTrackinfos() != null ? node.getTrackinfos().size() : 1);
        set.setStatus(node.getStatus());
        set.setSetCreated(node.getPublished());
        set.setCreated(node.getCreated());
        set.setLastheard(node.getLastheared());
        set.setMyPlayCounter(node.getMyplaycounter());
        set.setAllPlayCounter(node.getAllplaycounter());
        // Only overwritten when the node carries a first good vote, so a previously stored date
        // survives if it is omitted.
        if (node.getVote().getFirstGoodVote() != null) {
            set.setFirstGoodVote(node.getVote().getFirstGoodVote().getDate());
        }
        set.setBookmarked(node.isBookmarked());
        // Records whether this merge created or updated the set; later steps clear old genre, vote
        // and comment rows only on update.
        if (create) {
            daoPool.getDaoSets().create(set);
            status = new Dao.CreateOrUpdateStatus(true, false, 1);
        } else {
            daoPool.getDaoSets().update(set);
            status = new Dao.CreateOrUpdateStatus(false, true, 1);
        }
        return set;
    }

    /**
     * Matches existing tracks to incoming ones by original filename and returns true only when
     * every incoming track has a saved file; an empty list yields true. Stored tracks that are
     * absent from the node are left as they are.
     */
    private boolean createOrUpdateTracks(MischungxlNode node, ManitobaSet set) throws SQLException {
        Map<String, ManitobaTrack> trackLookup = new HashMap<>();

        if (set.getTracks() != null) {
            for (ManitobaTrack track : set.getTracks()) {
                trackLookup.put(track.getOrigFilename(), track);
            }
        }

        boolean allTracksAreOffline = true;

        for (MischungxlNodeTrack jsonTrackinfo : node.getTrackinfos()) {
            boolean insert = false;

            ManitobaTrack track = trackLookup.get(jsonTrackinfo.getDownloadFilename());
            if (track == null) {
                track = new ManitobaTrack(set);
                track.setOrigFilename(jsonTrackinfo.getDownloadFilename());
                track.setFileSizeInBytes(jsonTrackinfo.getFilesize());
                insert = true;
            } else {
                // An existing track gets the new size through syncFileState instead of a plain
                // setter, so its local file state is reconciled with the server size.
                track.syncFileState(jsonTrackinfo.getFilesize());
            }

            // Falls back to the DJ name when the track has no artist; if neither exists, an
            // existing track keeps its stored artist.
            if (jsonTrackinfo.getArtist() != null && !jsonTrackinfo.getArtist().isEmpty()) {
                track.setArtist(jsonTrackinfo.getArtist());
            } else if (node.getDj() != null) {
                track.setArtist(node.getDj().getName());
            }
            track.setTitle(jsonTrackinfo.getTitle());
            // A missing duration is stored as 0.
            track.setDuration(jsonTrackinfo.getDuration() != null ? jsonTrackinfo.getDuration() : 0);

            // A single track without a saved file name turns the result false for the whole set.
            allTracksAreOffline &= track.getFile4SavedName() != null;

            if (insert) {
                daoPool.getDaoTracks().create(track);
            } else {
                daoPool.getDaoTracks().update(track);
            }
        }
        return allTracksAreOffline;
    }

    /**
     * On update, all genre links of the set are removed first so genres dropped on the server
     * disappear; a newly created set has none to remove.
     */
    private void createOrUpdateGenres(MischungxlNode node, ManitobaSet set) throws SQLException {
        if (status.isUpdated()) {
            DeleteBuilder<ManitobaSet2Genre, String> db = daoPool.getDaoSets2Genre().deleteBuilder();
            db.where().eq("manitoba_set", set.getId());
            db.delete();
        }

        for (MischungxlTaxonomy jsonGenre : node.getGenre().values()) {
            // Genres without a name are skipped and get no link.
            if (jsonGenre.getName() == null) continue;

            ManitobaGenre genre = entityCache.fetchOrCreateGenres(jsonGenre);
            ManitobaSet2Genre set2Genre = new ManitobaSet2Genre(set, genre);
            daoPool.getDaoSets2Genre().createOrUpdate(set2Genre);
        }
    }

    /**
     * Same clear-then-insert scheme as genres: on update, all stored votes of the set are deleted
     * before the node's votes are written.
     */
    private void createOrUpdateVotes(MischungxlNode node, ManitobaSet set) throws SQLException {
        if (status.isUpdated()) {
            DeleteBuilder<ManitobaVote, String> db = daoPool.getDaoVote().deleteBuilder();
            db.where().eq("set", set.getId());
            db.delete();
        }

        // A null vote list leaves the set with no votes after the clear.
        if (node.getVote().getVotesList() != null) {
            for (MischungxlUserVote jsonVote : node.getVote().getVotesList()) {
                ManitobaVote vote = new ManitobaVote(set, jsonVote.getUid());
                vote.setName(jsonVote.getName());
                vote.setTimestamp(jsonVote.getDate());
                vote.setVote(jsonVote.getVote());
                daoPool.getDaoVote().createOrUpdate(vote);
            }
        }
    }

    /**
     * Comments follow the same scheme, keyed by the comment id from the node.
     */
    private void createOrUpdateComments(MischungxlNode node, ManitobaSet set) throws SQLException {
        if (status.isUpdated()) {
            DeleteBuilder<ManitobaComment, Integer> db = daoPool.getDaoComment().deleteBuilder();
            db.where().eq("set", set.getId());
            db.delete();
        }

        if (node.getComments() != null) {
            for (MischungxlComment jsonComment : node.getComments()) {
                ManitobaComment comment = new ManitobaComment(jsonComment.getCid(), set);
                comment.setName(jsonComment.getUsername());
                comment.setUid(jsonComment.getUid());
                comment.setTimestamp(jsonComment.getTimestamp());
                comment.setSubject(jsonComment.getSubject());
                comment.setComment(jsonComment.getComment());
                daoPool.getDaoComment().createOrUpdate(comment);
            }
        }
    }

    /**
     * Per-writer cache keyed by integer ids. Entries are never evicted, and a cache hit skips the
     * database entirely.
     */
    private class MyEntityCache {
        private SparseArray<ManitobaGenre> genres = new SparseArray<>();
        private SparseArray<ManitobaDJ> djs = new SparseArray<>();
        private SparseArray<ManitobaUser> users = new SparseArray<>();

        ManitobaGenre fetchOrCreateGenres(MischungxlTaxonomy jsonGenre) throws SQLException {
            ManitobaGenre genre = genres.get(jsonGenre.getTid());
            if (genre == null) {
                // createIfNotExists leaves an existing genre row unchanged, so renamed genres are
                // not updated here.
                genre = daoPool.getDaoGenre().createIfNotExists(new ManitobaGenre(jsonGenre));
                genres.put(jsonGenre.getTid(), genre);
            }
            return genre;
        }

        /**
         * Resolves the DJ from the cache, then the database, and creates it when missing. Only on
         * that first resolution per writer can an artist-info refresh start, because cache hits
         * return early.
         */
        ManitobaDJ fetchOrCreateDj(MischungxlArtist jsonDJ) throws SQLException {
            ManitobaDJ manitobaDJ = djs.get(jsonDJ.getDjid());
            if (manitobaDJ != null) return manitobaDJ;

            boolean created = false;
            manitobaDJ = daoPool.getDaoDj().queryForId(jsonDJ.getDjid());
            if (manitobaDJ == null) {
                manitobaDJ = new ManitobaDJ(jsonDJ);
                daoPool.getDaoDj().create(manitobaDJ);
                created = true;
            }
            djs.put(jsonDJ.getDjid(), manitobaDJ);

            if (!allowArtistFetch) return manitobaDJ;

            // Refreshes when the DJ is new, when either timestamp is missing, or when the stored
            // update is older. For example, stored 1000 ms against remote 2000 ms triggers a
            // fetch, while equal times do not.
            if (created
                            || manitobaDJ.getLastFmUpdate() == null
                            || jsonDJ.getLastfmArtistinfoTime() == null
                            || manitobaDJ.getLastFmUpdate().getTime() < jsonDJ.getLastfmArtistinfoTime().getTime()) {
                // Runs on the io scheduler and is not awaited, so the DJ update happens outside
                // the merge transaction and possibly after it returns.
                restClient
                        .artistinfo(jsonDJ.getDjid(), jsonDJ.getArtistId())
                        .subscribeOn(Schedulers.io())
                        // A failed request (network, server) is logged and leaves the DJ as stored.
                        .subscribe(dj -> daoPool.getDaoDj().update(new ManitobaDJ(dj)),
                                error -> Log.w(MischungxlSetNodeWriter.class.getName(), "artist info not fetched", error));
            }

            return manitobaDJ;
        }

        /**
         * A uid already cached is ignored. createIfNotExists keeps an existing user row, so a
         * changed user name is not written.
         */
        void fetchOrCreateUser(Integer uid, String userName) throws SQLException {
            if (users.get(uid) == null) {
                ManitobaUser user = new ManitobaUser(uid, userName);
                daoPool.getDaoUser().createIfNotExists(user);
                users.put(uid, user);
            }
        }
    }
}
