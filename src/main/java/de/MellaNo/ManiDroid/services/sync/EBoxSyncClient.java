/*
 * Keeps the local ORMLite database of sets, DJs, comments and set-to-filter rows in step with the
 * MxlAPI REST client. Server calls return RxJava streams of node ids, which are cut into
 * SlicedEntries batches; fetchAndMergeNodes pulls the full nodes for each batch and hands them to
 * MischungxlSetNodeWriter, while the filter transformers write or mark rows in
 * manitoba_set_in_filter. A full rebuild raises a filter's activeCycle when it is subscribed,
 * inserts rows keyed by that cycle and deletes rows of other cycles on completion. Smart updates
 * instead set add and delete dates relative to when the filter was last viewed. Bookmarks and
 * votes merge the returned node, post an EventBus message and then block until that set's filter
 * rows are rechecked.
 */
package de.MellaNo.ManiDroid.services.sync;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;

import de.MellaNo.ManiDroid.SlicedEntries;
import de.MellaNo.ManiDroid.services.DatabaseHelper;
import de.MellaNo.ManiDroid.services.FilterFragmentRegister;
import de.MellaNo.ManiDroid.services.ManitobaDataProvider;
import de.MellaNo.ManiDroid.services.dao.DaoPool;
import de.MellaNo.ManiDroid.services.db.ManitobaComment;
import de.MellaNo.ManiDroid.services.db.ManitobaDJ;
import de.MellaNo.ManiDroid.services.db.ManitobaFilter;
import de.MellaNo.ManiDroid.services.db.ManitobaSet;
import de.MellaNo.ManiDroid.services.db.ManitobaSet2Filter;
import de.MellaNo.ManiDroid.services.db.ManitobaTrack;
import de.MellaNo.ManiDroid.services.events.ManitobaSetEvent;
import de.MellaNo.ManiDroid.services.events.filter.ManitobaFilterEvent;
import de.MellaNo.ManiDroid.services.helper.AppPreferences;
import de.zaltevio.mischungxl.rest.client.MxlAPI;
import de.zaltevio.mischungxl.rest.client.model.MischungxlArtist;
import de.zaltevio.mischungxl.rest.client.model.MischungxlComment;
import de.zaltevio.mischungxl.rest.client.model.MischungxlLoginResponse;
import de.zaltevio.mischungxl.rest.client.model.MischungxlNode;
import de.zaltevio.mischungxl.rest.client.model.MischungxlNodeScore;
import de.greenrobot.event.EventBus;

import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.FlowableTransformer;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class EBoxSyncClient {

    private static final String TAG = EBoxSyncClient.class.getSimpleName();

    private final DaoPool daoPool;

    private final MxlAPI restClient;

    /**
     * Merges server set nodes into the local tables; bookmark, vote, disable and the bulk fetch
     * all route nodes through this one writer.
     */
    private final MischungxlSetNodeWriter jsonSetNodeWriter;

    /**
     * Used as the rail count for the parallel artist fetch, and doubled as the flatMap concurrency
     * limit in fetchAndMergeNodes.
     */
    private final int nrOfThreads = Runtime.getRuntime().availableProcessors();

    /**
     * Slice size passed to every SlicedEntries.createFlowableSlices call, which bounds the ids per
     * REST request and per IN clause.
     */
    private int restNodeBlockSize;

    /**
     * Read once in the constructor, so a later change to the preference has no effect on this
     * instance.
     */
    private String djJunkiesBaseUrl;

    /**
     * Package-private entry point that takes the slice size explicitly; the public constructor
     * delegates here with 100.
     */
    EBoxSyncClient(DaoPool dp, AppPreferences ps, MxlAPI restClient, int restNodeBlockSize) {
        this.daoPool = dp;
        this.restNodeBlockSize = restNodeBlockSize;
        djJunkiesBaseUrl = ps.fetchManitobaUrlFromPreferences();
        this.restClient = restClient;
        jsonSetNodeWriter = new MischungxlSetNodeWriter(daoPool, ps.getPrefDiskRemoveBadVoted(), restClient);
    }

    public EBoxSyncClient(DaoPool daoPool, AppPreferences ps, MxlAPI restClient) {
        this(daoPool, ps, restClient, 100);
    }

    int getRestNodeBlockSize() {
        return restNodeBlockSize;
    }

    void setRestNodeBlockSize(int restNodeBlockSize) {
        this.restNodeBlockSize = restNodeBlockSize;
    }

    /**
     * Uri.Builder percent-encodes each query value, so a track file name with spaces or '&' stays
     * a single trackname parameter, e.g. base + "/mischungxl/download?token=…&nid=42&trackname=…".
     */
    public Uri buildTrackDownloadUrl(ManitobaTrack track, String prefManitobaAuthtoken) {
        return Uri.parse(djJunkiesBaseUrl + "/mischungxl/download").buildUpon()
                .appendQueryParameter("token", prefManitobaAuthtoken)
                .appendQueryParameter("nid", "" + track.getManitobaSet().getNid())
                .appendQueryParameter("trackname", track.getOrigFilename())
                .build();
    }

    /**
     * firstOrError turns the client's Flowable into a Single; it fails with NoSuchElementException
     * if the server stream completes empty.
     */
    public Single<MischungxlLoginResponse> connect() {
        return restClient.connect().firstOrError();
    }

    public Single<MischungxlLoginResponse> login(String name, String password) {
        return restClient.login(name, password).firstOrError();
    }

    /**
     * Filters are read from the DAO when this method is called, not on subscription, and a
     * SQLException is rethrown unchecked right here. Every filter's transformer sees all slices,
     * because checkedAssignSetNodesToFilter passes each slice on unchanged.
     */
    public Flowable<SlicedEntries<Integer>> syncSetDB() {
        Flowable<SlicedEntries<Integer>> flow = updateSetNodes();
        try {
            for (ManitobaFilter filter : daoPool.getDaoFilter().queryForAll()) {
                flow = flow.compose(checkedAssignSetNodesToFilter(filter));
            }
            return flow;
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }


    /**
     * Same chaining as syncSetDB, but only sets modified since the date are fetched, and each
     * filter is updated by add/delete dates instead of a cycle rebuild.
     */
    public Flowable<SlicedEntries<Integer>> syncSetDBAndFilterSince(Date since) {
        Flowable<SlicedEntries<Integer>> flow = syncSets(since);
        try {
            List<ManitobaFilter> filters = daoPool.getDaoFilter().queryForAll();
            for (ManitobaFilter filter : filters) {
                flow = flow.compose(smartFilterUpdate(filter));
            }
            return flow;
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    public Flowable<SlicedEntries<Integer>> syncSets(Date since) {
        return restClient.modifiedsets(since)
                .flatMap(nodes -> Flowable.fromIterable(SlicedEntries.createFlowableSlices(nodes, this.restNodeBlockSize)))
                .compose(this.fetchAndMergeNodes());
    }

    /**
     * Only the score column is written, one UPDATE per score; a nid with no local row updates zero
     * rows and the score is still emitted. The DAO work runs on whichever thread delivers the
     * server items.
     */
    public Flowable<MischungxlNodeScore> syncScoresSince(Date since) {
        return restClient.modifiedscores(since)
                .flatMap(set -> Flowable.fromIterable(set))
                .map(score -> {
                    UpdateBuilder<ManitobaSet, Integer> qb = daoPool.getDaoSets().updateBuilder();
                    qb.updateColumnValue("score", score.getScore())
                            .where().idEq(score.getNid());
                    qb.update();
                    return score;
                });
    }


    /**
     * Artist ids are spread over nrOfThreads rails on the io scheduler, so details are fetched and
     * stored concurrently; sequential() merges the rails back, and the emitted order need not
     * match the id order.
     */
    public Flowable<MischungxlArtist> syncArtistInfosSince(Date date) {
        return restClient.modifiedartists(date)
                .flatMap(ids -> Flowable.fromIterable(ids))
                .parallel(this.nrOfThreads)
                .runOn(Schedulers.io())
                .flatMap(id -> {
                    return this.restClient.artistinfo(id, null);
                })
                .map(node -> {
                    daoPool.getDaoDj().createOrUpdate(new ManitobaDJ(node));
                    return node;
                })
                .sequential();
    }

    /**
     * Full rebuild of one filter: every server match is inserted under a new activeCycle and rows
     * from earlier cycles are removed afterwards.
     */
    public Flowable<SlicedEntries<Integer>> updateFilterAssociation(final ManitobaFilter filter) {
        return getSetsInFilter(filter)
                .compose(assignSetNodesToFilter(filter));
    }

    /**
     * Only the first node of the server response is used, and an empty response fails the
     * Completable. The set is re-read from the local DB after merging, so the event and the filter
     * recheck see the merged values. The recheck blocks the thread that delivers the result.
     */
    public Completable bookmarkSet(int nid, boolean createBookmark, Date createDate) {
        Flowable<List<MischungxlNode>> flow;
        if (createBookmark) {
            flow = this.restClient.addbookmark(createDate, Collections.singleton(nid));
        } else {
            flow = this.restClient.delbookmark(Collections.singleton(nid));
        }
        return flow.flatMap(nodes -> Flowable.fromIterable(nodes))
                .firstOrError()
                .doOnSuccess(this.jsonSetNodeWriter::mergeJsonSetNodeIntoDB)
                .map(set -> daoPool.getDaoSets().queryForId(set.getNid()))
                .doOnSuccess(set -> sendUserEvent(set, createBookmark))
                .doOnSuccess(set -> smartUpdateFilterAssociation(Collections.singletonList(set.getNid())).blockingAwait())
                .ignoreElement();
    }

    private void sendUserEvent(ManitobaSet set, boolean createBookmark) {
        String msg = String.format("Bookmark f\u00fcr Set \"%s\" wurde erfolgreich %s!", set.getTitle(), createBookmark ? "erstellt" : "gel\u00f6scht");
        EventBus.getDefault().post(new ManitobaSetEvent(set, ManitobaSetEvent.EventType.SET_BOOKMARKED, msg));
    }

    /**
     * Same flow as bookmarkSet, except that the merged local set is emitted instead of being
     * discarded.
     */
    public Single<ManitobaSet> voteSet(int nid, int votevalue, Date created) {
        return this.restClient.vote(nid, votevalue, created)
                .doOnSuccess(this.jsonSetNodeWriter::mergeJsonSetNodeIntoDB)
                .map(set -> daoPool.getDaoSets().queryForId(set.getNid()))
                .doOnSuccess(this::sendSuccessMsgToUser)
                .doOnSuccess(set -> smartUpdateFilterAssociation(Collections.singletonList(set.getNid())).blockingAwait());
    }

    private void sendSuccessMsgToUser(ManitobaSet set) {
        String message;
        // A null myVote after the merge means the vote was removed, so a different message is
        // posted.
        if (set.getMyVote() != null) {
            message = String.format(Locale.GERMAN, "%s wurde erfolgreich mit %d bewertet", set.getTitle(), set.getMyVote());
        } else {
            message = String.format("Die Bewertung von %s wurde entfernt.", set.getTitle());
        }
        EventBus.getDefault().post(new ManitobaSetEvent(set, ManitobaSetEvent.EventType.SET_VOTED, message));
    }

    /**
     * Each node the server emits is merged; the Completable finishes only after the server stream
     * completes.
     */
    public Completable disableSet(int nid) {
        return this.restClient.disableSet(nid)
                .doOnNext(this.jsonSetNodeWriter::mergeJsonSetNodeIntoDB)
                .ignoreElements();
    }


    /**
     * The comment is sent with a null id; the server's cid becomes the local key. The timestamp is
     * taken from the object that was sent, so both copies carry the same time. createIfNotExists
     * leaves an existing row with that cid as it is.
     */
    public Single<ManitobaComment> createComment4Set(ManitobaSet set, String name, int uid, String subject, String comment) {
        MischungxlComment commentObject = new MischungxlComment(null, uid, set.getNid(), name, new Date(), subject, comment);
        return this.restClient.createComment(commentObject).firstOrError().map(res -> {
            ManitobaComment c = new ManitobaComment(res.getCid(), set);
            c.setUid(uid);
            c.setName(name);
            c.setSubject(subject);
            c.setComment(comment);
            c.setTimestamp(commentObject.getTimestamp());
            return this.daoPool.getDaoComment().createIfNotExists(c);
        });
    }

    public Completable sendPlayNotification(int nid, Date date, String participant) {
        return this.restClient.playinform(nid, participant, date);
    }

    /**
     * Filters are processed concurrently through flatMapCompletable, each subscribing its own
     * slice stream on the io scheduler. The filter list is read eagerly, so a SQLException
     * surfaces on the caller's thread and not in the Completable.
     */
    public Completable smartUpdateFilterAssociation(List<Integer> nids) {
        try {
            List<ManitobaFilter> filters = daoPool.getDaoFilter().queryForAll();

            Completable res = Flowable.fromIterable(filters)
                    .flatMapCompletable(f -> Flowable.fromIterable(SlicedEntries.createFlowableSlices(nids, this.restNodeBlockSize))
                            .subscribeOn(Schedulers.io())
                            .compose(smartFilterUpdate(f))
                            .ignoreElements()
                    );

            // Only batch rechecks announce FILTER_ASSOCIATIONS_CHECKED; single-set calls from
            // bookmarkSet and voteSet complete without that event.
            if (nids.size() > 1) {
                res = res.doOnComplete(() -> {
                    EventBus.getDefault().post(new ManitobaFilterEvent(null, ManitobaFilterEvent.EventType.FILTER_ASSOCIATIONS_CHECKED, ""));
                });
            }
            return res;

        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Rechecks one filter against every set the server reports as modified since the date, without
     * fetching or merging the nodes themselves.
     */
    public Flowable<SlicedEntries<Integer>> smartUpdateFilterAssociation(Date since, ManitobaFilter filter) {
        return restClient.modifiedsets(since)
                .flatMap(nodes -> Flowable.fromIterable(SlicedEntries.createFlowableSlices(nodes, this.restNodeBlockSize)))
                .compose(smartFilterUpdate(filter));
    }


    public Flowable<SlicedEntries<Integer>> updateSetNodes() {
        // Resolves the filter that matches all sets, so the full node refresh covers the whole
        // server catalogue.
        ManitobaFilter filter = ManitobaDataProvider.getAllSetsFilter(this.daoPool);
        return updateSetNodes(filter);
    }

    Flowable<SlicedEntries<Integer>> updateSetNodes(ManitobaFilter filter) {
        return getSetsInFilter(filter)
                .compose(fetchAndMergeNodes());
    }

    Flowable<SlicedEntries<Integer>> smartUpdateFilterAssociation(ManitobaFilter filter, List<Integer> nids) {
        return Flowable.fromIterable(SlicedEntries.createFlowableSlices(nids, this.restNodeBlockSize))
                .compose(smartFilterUpdate(filter));
    }

    /**
     * Asks the server with an empty id list and nulls for the last two arguments, and slices
     * whatever ids come back.
     */
    Flowable<SlicedEntries<Integer>> getSetsInFilter(ManitobaFilter filter) {
        return this.restClient.filtercheck(filter.buildSearchMap(), Collections.emptyList(), null, null)
                .flatMap(nodes -> Flowable.fromIterable(SlicedEntries.createFlowableSlices(nodes, this.restNodeBlockSize)));
    }

    /**
     * The cycle bump runs on subscription, before any slice, so every row written in this run
     * carries the new cycle. Example: filter 7 moves from cycle 3 to 4; after completion "7@3#12"
     * is deleted and "7@4#12" is kept. If the stream errors, doOnComplete never runs and rows of
     * both cycles remain.
     */
    private <T> FlowableTransformer<SlicedEntries<Integer>, SlicedEntries<Integer>> assignSetNodesToFilter(final ManitobaFilter filter) {
        return t -> t.doOnSubscribe(ignored -> {
            filter.setActiveCycle(filter.getActiveCycle() + 1);
            daoPool.getDaoFilter().update(filter);
        }).doOnNext(seb -> writeSetsIntoFilter(filter, seb.getEntries(), seb.getProcessStarted()))
                .doOnComplete(() -> {
                    deleteStaleFilterEntries(filter);
                    EventBus.getDefault().post(new ManitobaFilterEvent(filter, ManitobaFilterEvent.EventType.FILTER_NEW_INSTANCE_CREATED, null));
                });

    }

    /**
     * For each slice of just-merged ids the server is asked which of them match this filter, and
     * only those are written. The original slice is then re-emitted, so the next composed filter
     * sees the same ids.
     */
    private <T> FlowableTransformer<SlicedEntries<Integer>, SlicedEntries<Integer>> checkedAssignSetNodesToFilter(final ManitobaFilter filter) {
        return t -> t.doOnSubscribe(ignored -> {
            filter.setActiveCycle(filter.getActiveCycle() + 1);
            daoPool.getDaoFilter().update(filter);
        }).flatMap(seb ->
                getSetsInFilter(filter, seb.getEntries())
                        .map(filteredSeb -> writeSetsIntoFilter(filter, filteredSeb.getEntries(), seb.getProcessStarted()))
                        .ignoreElements().andThen(Flowable.just(seb)))
                .doOnComplete(() -> {
                    deleteStaleFilterEntries(filter);
                    EventBus.getDefault().post(new ManitobaFilterEvent(filter, ManitobaFilterEvent.EventType.FILTER_NEW_INSTANCE_CREATED, null));
                });

    }

    /**
     * The server checks only the given ids against the filter's search map, so the result is a
     * subset of them.
     */
    Flowable<SlicedEntries<Integer>> getSetsInFilter(ManitobaFilter filter, List<Integer> nids) {
        return this.restClient.filtercheck(filter.buildSearchMap(), nids, null, null)
                .flatMap(entries -> Flowable.fromIterable(SlicedEntries.createFlowableSlices(entries, restNodeBlockSize)));
    }

    /**
     * Returns the complement of the server's answer. Example: nids [1, 2, 3] with server matches
     * [2] gives slices of [1, 3]; removeAll also drops duplicates of a matched id.
     */
    Flowable<SlicedEntries<Integer>> getSetsOutFilter(ManitobaFilter filter, List<Integer> nids) {
        return this.restClient.filtercheck(filter.buildSearchMap(), nids, null, null)
                .flatMap(entries -> {
                    List<Integer> filteredOutEntries = new ArrayList<>(nids);
                    filteredOutEntries.removeAll(entries);
                    return Flowable.fromIterable(SlicedEntries.createFlowableSlices(filteredOutEntries, this.restNodeBlockSize));
                });
    }

    /**
     * Each slice is handled synchronously and in order: matching ids are merged in, then
     * non-matching ids are marked deleted, both blocking the emitting thread. The slice is passed
     * on unchanged, which lets several filters be chained.
     */
    FlowableTransformer<SlicedEntries<Integer>, SlicedEntries<Integer>> smartFilterUpdate(ManitobaFilter filter) {
        return t -> t.doOnNext(
                seb -> getSetsInFilter(filter, seb.getEntries())
                        .compose(smartMergeNodesIntoFilter(filter))
                        .ignoreElements()
                        .blockingAwait())
                .doOnNext(
                        seb -> getSetsOutFilter(filter, seb.getEntries())
                                .compose(smartMergeNodesOutOfFilter(filter))
                                .ignoreElements()
                                .blockingAwait());
    }

    /**
     * Up to nrOfThreads * 2 slices are fetched at once, each subscribed and requested on the io
     * scheduler. A slice is emitted only after all of its nodes are merged, and slices may
     * complete out of input order.
     */
    private <T> FlowableTransformer<SlicedEntries<Integer>, SlicedEntries<Integer>> fetchAndMergeNodes() {
        return t -> t.flatMap(
                nodeIdSet -> restClient.getNodes(nodeIdSet.getEntries())
                        .subscribeOn(Schedulers.io(), true)
                        .flatMap(setNodes -> Flowable.fromIterable(setNodes))
                        .map(jsonSetNodeWriter::mergeJsonSetNodeIntoDB)
                        .ignoreElements().andThen(Flowable.just(nodeIdSet)),
                this.nrOfThreads * 2
        );
    }

    /**
     * Each slice runs in one DB transaction; the callable's false result is discarded by doOnNext.
     */
    private <T> FlowableTransformer<SlicedEntries<Integer>, SlicedEntries<Integer>> smartMergeNodesIntoFilter(final ManitobaFilter filter) {
        return t -> t.doOnNext(sebNewEntries -> {
            daoPool.callInTransaction(() -> {
                // The time the filter screen last registered (or now) decides what counts as
                // already visible, so sets that reappear after that time are shown as new.
                Date filterViewTime = FilterFragmentRegister.getFilterRegisterTimeOrNow(filter.getFilterId());
                Log.d("DEBUG", String.format("Smart add to filter %s with time %s!", filter.getFilterName(), filterViewTime.toGMTString()));

                QueryBuilder<ManitobaSet, Integer> qb = daoPool.getDaoSets().queryBuilder();
                qb.where().in("_id", sebNewEntries.getEntries());
                // Only ids that already exist in the local set table are considered; unknown ids
                // are skipped silently.
                for (ManitobaSet set : qb.query()) {

                    boolean filterConstraintPassed = filter.checkLocalFilterConstraints(set);

                    ManitobaSet2Filter set2filter = new ManitobaSet2Filter(set, filter);
                    set2filter = daoPool.getDaoSets2Filter().queryForId(set2filter.getId());

                    if (set2filter != null) {
                        if (!set2filter.isVisibleOnTime(filterViewTime)) {
                            // the set was not visible at view time, so it counts as newly added
                            set2filter.setAddDate(sebNewEntries.getProcessStarted());
                        }
                        // clear delDate if the set passes the local constraints, otherwise mark it deleted
                        set2filter.setDelDate(filterConstraintPassed ? null : sebNewEntries.getProcessStarted());
                        daoPool.getDaoSets2Filter().update(set2filter);

                    } else {
                        // A set that fails the local constraints and has no row gets none, rather
                        // than a row with a delete date.
                        if (filterConstraintPassed) {
                            set2filter = new ManitobaSet2Filter(set, filter);
                            set2filter.setAddDate(sebNewEntries.getProcessStarted());
                            daoPool.getDaoSets2Filter().create(set2filter);
                        }
                    }

                }
                return false;
            });
        });
    }

    /**
     * Marks removal for ids the server says no longer match; like the add path, a slice runs as
     * one transaction.
     */
    private <T> FlowableTransformer<SlicedEntries<Integer>, SlicedEntries<Integer>> smartMergeNodesOutOfFilter(ManitobaFilter filter) {
        return t -> t.doOnNext(sebNewEntries -> {
            daoPool.callInTransaction(() -> {
                Date filterViewTime = FilterFragmentRegister.getFilterRegisterTimeOrNow(filter.getFilterId());
                Log.d("DEBUG", String.format("Smart remove from filter %s with time %s!", filter.getFilterName(), filterViewTime.toGMTString()));

                QueryBuilder<ManitobaSet2Filter, String> set2filterQB = daoPool.getDaoSets2Filter().queryBuilder();
                set2filterQB.where().in("manitoba_set", sebNewEntries.getEntries())
                        .and()
                        .eq("manitoba_filter", filter);

                for (ManitobaSet2Filter set2filter : set2filterQB.query()) {
                    // Rows already invisible at view time keep their earlier delete date, so the
                    // removal time is not pushed forward.
                    if (set2filter.isVisibleOnTime(filterViewTime)) {
                        set2filter.setDelDate(sebNewEntries.getProcessStarted());
                        daoPool.getDaoSets2Filter().update(set2filter);
                    }
                }
                return false;
            });

        });
    }

    /**
     * Runs after the cycle bump and the inserts. Example: filterId 7, cycle 4 deletes rows
     * matching "7@%#%" but not "7@4#%". Rows of filter 17 start with "17@", so the pattern leaves
     * them alone.
     */
    private void deleteStaleFilterEntries(ManitobaFilter filter) throws SQLException {
        Log.d(TAG, String.format("DELETE STALE ENTRIES FOR FILTER %s with cycle<>%d:", filter.getFilterName(), filter.getActiveCycle()));
        DeleteBuilder<ManitobaSet2Filter, String> qb = daoPool.getDaoSets2Filter().deleteBuilder();
        qb.where()
                .like("_id", filter.getFilterId() + "@%#%").and()
                .not().like("_id", filter.getFilterId() + "@" + filter.getActiveCycle() + "#%");
        PreparedDelete<ManitobaSet2Filter> pq = qb.prepare();
        daoPool.getDaoSets2Filter().delete(pq);
    }

    /**
     * Inserts all slice ids with one INSERT…SELECT against manitoba_set, so ids without a local
     * set row are skipped. Returns the affected row count from executeRaw.
     */
    private int writeSetsIntoFilter(ManitobaFilter filter, List<Integer> entries, Date processStarted) throws SQLException {
        // Four fixed bind values come first, in placeholder order: filterId and cycle for the key
        // expression, then filterId and addDate for the columns; one more value follows per entry.
        // Example: 3 entries gives 7 arguments.
        String[] pstmtArgs = new String[4 + entries.size()];

        pstmtArgs[0] = "" + filter.getFilterId();
        pstmtArgs[1] = "" + filter.getActiveCycle();
        pstmtArgs[2] = "" + filter.getFilterId();
        // The date is formatted with the database helper's formatter so it is stored in the same
        // text form as dates written through the DAO.
        pstmtArgs[3] = DatabaseHelper.getDateFormatter().format(processStarted);

        // Ids are bound as strings, one per "?" built with nCopies below, which keeps the
        // placeholder count equal to entries.size().
        for (int i = 0; i < entries.size(); i++)
            pstmtArgs[4 + i] = "" + entries.get(i);

        // the primary key is built as "<filterId>@<activeCycle>#<setId>"
        return daoPool.getDaoSets2Filter().executeRaw(
                "INSERT INTO " +
                        "manitoba_set_in_filter" +
                        " (" +
                        ManitobaSet2Filter.COLUMN_ID + ", " +
                        ManitobaSet2Filter.COLUMN_SET + ", " +
                        ManitobaSet2Filter.COLUMN_FILTER + ", " +
                        ManitobaSet2Filter.COLUMN_ADD_DATE +
                        ")  " +
                        "SELECT " +
                        "?||'@'||?||'#'||s." + ManitobaSet.COLUMN_ID + ", " +
                        "s." + ManitobaSet.COLUMN_ID + ", " +
                        "?, ?  " +
                        "FROM " + "manitoba_set" + " s " +
                        "WHERE " + "s." + ManitobaSet.COLUMN_ID + " IN (" + TextUtils.join(",", Collections.nCopies(entries.size(), "?")) + ")" +
                        (filter.isOnlyOfflineSets() ? " AND s.tracks_offline = 1" : ""),
                pstmtArgs
        );
    }
}
