/*
 * Fills the download queue from filters that have a positive auto-download priority. startQueuing
 * does nothing when more than 10 downloads are pending or no such filter exists. Otherwise it
 * opens one lazy set cursor per filter, hands the pending list to FlashSpaceManager, then visits
 * the cursors in passes, each pass trying to queue one not-yet-offline set per filter. It stops
 * when 20 downloads are pending or a whole pass queues nothing. An InsufficientSpaceException ends
 * the run and is reported through message.
 */
package de.MellaNo.ManiDroid.services.downloader;

import com.golshadi.majid.report.ReportStructure;
import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import de.MellaNo.ManiDroid.services.dao.DaoPool;
import de.MellaNo.ManiDroid.services.db.ManitobaFilter;
import de.MellaNo.ManiDroid.services.db.ManitobaSet;
import de.MellaNo.ManiDroid.services.db.ManitobaSet2Filter;

import io.reactivex.BackpressureStrategy;
import io.reactivex.subjects.BehaviorSubject;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

import org.reactivestreams.Publisher;

public class AutoDownloaderManager {
    private DaoPool daoPool;
    private DownloaderService downloaderService;
    private FlashSpaceManager spaceManager;

    /**
     * A BehaviorSubject replays the last message to each new subscriber.
     */
    private BehaviorSubject<String> message = BehaviorSubject.create();

    public AutoDownloaderManager(DaoPool daoPool, DownloaderService downloaderService) {
        this.daoPool = daoPool;
        this.downloaderService = downloaderService;

        this.spaceManager = new FlashSpaceManager(daoPool);
    }

    public Publisher<String> getMessage() {
        // LATEST keeps only the newest message for a subscriber that falls behind.
        return message.toFlowable(BackpressureStrategy.LATEST);
    }


    public void startQueuing() {
        List<ReportStructure> pendingDownloads = downloaderService.getPendingDownloads();

        // Don't start auto downloader if there is allready a queue
        if (pendingDownloads.size() > 10) {
            return;
        }

        List<ManitobaFilter> autoDownloadFilters = getAutoDownloadFilters();

        // Enable auto download filter before start
        if (autoDownloadFilters.isEmpty()) {
            return;
        }

        // Cursors follow the filters' descending priority, so within each pass the higher-priority
        // filters queue first.
        List<CloseableIterator<ManitobaSet>> queries = new ArrayList<>();
        for (ManitobaFilter filter : autoDownloadFilters) {
            CloseableIterator<ManitobaSet> preparedQuery = this.fetchDownloadableSets(filter);
            queries.add(preparedQuery);
        }

        // Must run before the loop, because tryToQueueAtLeastOneSet asks spaceManager to free
        // space for each set.
        this.spaceManager.initialize(pendingDownloads);

        try {
            boolean queuedAtLeastOnce;
            // The limit is checked only between passes, so one pass can overshoot it; with 19
            // pending and 3 filters up to 22 can end up queued.
            while (downloaderService.getPendingDownloads().size() < 20) {
                queuedAtLeastOnce = false;
                for (CloseableIterator<ManitobaSet> it : queries) {
                    // |= rather than || keeps every cursor getting its turn even after an earlier
                    // one has queued a set.
                    queuedAtLeastOnce |= tryToQueueAtLeastOneSet(it);
                }

                if (!queuedAtLeastOnce) {
                    break;
                }
            }
        } catch (InsufficientSpaceException e) {
            // pendingDownloads is the list fetched at the start, so the space message is published
            // only when the queue was empty at the start.
            if (pendingDownloads.isEmpty()) {
                this.message.onNext(e.getMessage());
            }
        } finally {
            // The finally block closes every cursor's database resources, whether the loop ended
            // normally or by exception.
            queries.forEach(CloseableIterator::closeQuietly);
        }
    }

    private List<ManitobaFilter> getAutoDownloadFilters() {
        QueryBuilder<ManitobaFilter, Integer> qb4filter = this.daoPool.getDaoFilter().queryBuilder();
        // Descending order puts the highest priority first; the gt filter drops filters with a
        // priority of 0 or less.
        qb4filter.orderBy("autoDownloaderPriority", false);
        try {
            return qb4filter.where().gt("autoDownloaderPriority", 0).query();
        } catch (SQLException e) {
            // Wrapped unchecked, so a query failure aborts startQueuing instead of returning an
            // empty list.
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    // Queues the next set of the iterator that is not yet available offline; returns true if one was queued
    private boolean tryToQueueAtLeastOneSet(CloseableIterator<ManitobaSet> it) throws InsufficientSpaceException {
        // Sets already available offline are skipped, and so are sets whose addSetDownload returns
        // 0 or less, so one call may consume several rows. An InsufficientSpaceException from the
        // space manager propagates to startQueuing.
        while (it.hasNext()) {
            try {
                ManitobaSet set = it.next();
                if (set.isTracksOfflineAvailable()) {
                    continue;
                }
                this.spaceManager.tryToGainSpace4Set(set);

                int queueID = downloaderService.addSetDownload(set.getId());
                if (queueID > 0) {
                    return true;
                }
            } catch (NoSuchElementException e) {
                return false;
            }
        }

        return false;
    }

    private CloseableIterator<ManitobaSet> fetchDownloadableSets(ManitobaFilter filter) {
        try {
            QueryBuilder<ManitobaSet, Integer> qb4Sets = this.daoPool.getDaoSets().queryBuilder();
            QueryBuilder<ManitobaSet2Filter, String> qb4s2f = this.daoPool.getDaoSets2Filter().queryBuilder();
            Where<ManitobaSet2Filter, String> w = qb4s2f.where();
            // Matches membership ids shaped filterId@activeCycle#...; for filter 5 in cycle 2 the
            // pattern is "5@2#%", so only rows from the current cycle count.
            w.like("_id", filter.getFilterId() + "@" + filter.getActiveCycle() + "#%");
            w.isNull("del_date");
            // and(2) combines the two preceding clauses, so rows must match the id pattern and
            // also have no deletion date.
            w.and(2);
            qb4Sets.join(qb4s2f);
            // The filter's chosen sort column and direction decide which sets each pass reaches
            // first.
            qb4Sets.orderBy(filter.getFilterSort().column, filter.isFilterSortAscending());
            // A limit of 0 or less means unlimited. The limit counts rows before offline sets are
            // skipped, so already-downloaded sets use up part of it.
            if (filter.getAutoDownloaderEntryLimit() > 0) {
                qb4Sets.limit((long) filter.getAutoDownloaderEntryLimit());
            }
            // The iterator reads rows lazily as the queue loop advances, and the caller must close
            // it.
            return this.daoPool.getDaoSets().iterator(qb4Sets.prepare());
        } catch (SQLException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }
}
