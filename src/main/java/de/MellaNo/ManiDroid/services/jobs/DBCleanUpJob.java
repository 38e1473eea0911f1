/*
 * Prunes the local database as a background WorkManager job. run() enqueues it once by name, and
 * createWork() reads the interactive flag and runs onRun() on the io scheduler. onRun() performs
 * six delete passes inside one DAO transaction, each returning its row count and adding it to a
 * shared notification, then vacuums the database file outside the transaction. The passes depend
 * on their order: sets and set-to-filter links are removed before unreferenced sets are searched,
 * and DJs and genres are checked only after sets have been deleted.
 */
package de.MellaNo.ManiDroid.services.jobs;

import android.content.Context;
import android.util.Log;

import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.Operation;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.stmt.DeleteBuilder;

import de.MellaNo.ManiDroid.AppController;
import de.MellaNo.ManiDroid.services.DatabaseHelper;
import de.MellaNo.ManiDroid.services.FilterFragmentRegister;
import de.MellaNo.ManiDroid.services.ManitobaDataProvider;
import de.MellaNo.ManiDroid.services.NotificationService;
import de.MellaNo.ManiDroid.services.dao.DaoPool;
import de.MellaNo.ManiDroid.services.db.ManitobaFilter;
import de.MellaNo.ManiDroid.services.db.ManitobaSet;
import de.MellaNo.ManiDroid.services.db.ManitobaSet2Filter;
import de.MellaNo.ManiDroid.services.db.enumManitobaFilterIntention;

import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

public class DBCleanUpJob extends InjectableWorker {

    private static final String LOGTAG = DBCleanUpJob.class.getName();
    /**
     * Input-data key for the flag that decides whether the notification with the counts stays
     * visible when the job ends.
     */
    private static final String PARAM_INTERACTIVE = "interactive";

    /**
     * With KEEP, a request made while a job of the same unique name is still queued or running is
     * dropped, so its interactive value is ignored.
     */
    public static Operation run(Context context, boolean interactive) {
        Data params = new Data.Builder().putBoolean(PARAM_INTERACTIVE, interactive).build();

        return WorkManager.getInstance(context)
                .enqueueUniqueWork(DBCleanUpJob.class.getSimpleName(), ExistingWorkPolicy.KEEP,
                        new OneTimeWorkRequest.Builder(DBCleanUpJob.class)
                                .setInputData(params)
                                .build()
                );
    }

    public DBCleanUpJob(Context appContext, WorkerParameters workerParams) {
        super(appContext, workerParams);
    }

    @Override
    protected Scheduler getBackgroundScheduler() {
        // Makes the callable built in createWork() run on an io thread.
        return Schedulers.io();
    }

    @Override
    public Single<Result> createWork() {
        // A missing key falls back to false, so the notification is cancelled at the end.
        boolean interactive = getInputData().getBoolean(PARAM_INTERACTIVE, false);
        return Single.fromCallable(() -> onRun(interactive));
    }

    /**
     * A failure in any pass escapes as an exception, which leaves the transaction, skips the
     * vacuum and turns the Single into an error. Only a normal end reaches success.
     */
    private Result onRun(boolean interactive) throws Exception {
        Log.d(LOGTAG, "START DBCleanUpJob cronjob");
        final NotificationService notifySrv = NotificationService.instance(NotificationService.NOTIFY_ID_DB_CLEANUP_JOB);
        // Clears the notification left by an earlier run before new counts are appended to it.
        notifySrv.cancel();
        final long startTime = System.currentTimeMillis();
        try {
            // The total returned by the lambda is not used; each pass reports its own count.
            daoPool.callInTransaction(() -> {
                int innerDeleteCount = 0;
                innerDeleteCount += deleteDisabledSets(notifySrv, daoPool);
                innerDeleteCount += deleteUnvisibleSet2FilterAssociations(notifySrv, daoPool);
                innerDeleteCount += deleteUnreferencedSets(notifySrv, daoPool);
                innerDeleteCount += deleteClosedDynamicFilters(notifySrv, daoPool);
                innerDeleteCount += deleteUnusedDjs(notifySrv, daoPool);
                innerDeleteCount += deleteUnusedGenres(notifySrv, daoPool);
                return innerDeleteCount;
            });
            // can't use "vacuum" inside transaction
            this.vacuumDB(notifySrv, daoPool);
        } finally {
            // Interactive runs keep the notification so the counts stay on screen. Scheduled runs
            // remove it whether the job succeeded or threw.
            if (!interactive) {
                notifySrv.cancel();
            }
            // Integer division truncates, e.g. 2500 ms logs as 2 seconds.
            Log.d(LOGTAG, "FINISHED DBCleanUpJob cronjob after " + ((System.currentTimeMillis() - startTime) / 1000) + " seconds");
        }
        return Result.success();
    }

    // todo: justifiy necessity of vacuum
    private void vacuumDB(NotificationService notifySrv, DaoPool daoPool) throws SQLException {
        // The file is measured before and after VACUUM so the notification can show the size
        // change.
        File dbFile = AppController.getInstance().getDatabasePath(DatabaseHelper.DATABASE_NAME);
        long fileLenght = dbFile.length();
        daoPool.getDaoSets().executeRaw("VACUUM");
        long fileLenghtAfter = dbFile.length();

        // The German locale uses dots as grouping separators, so 1234567 bytes prints as
        // 1.234.567.
        notifySrv.addBigMsg(String.format(Locale.GERMAN, "DB-VACUUM() sizes (pre/post) = %,d / %,d ", fileLenght, fileLenghtAfter)).send();
        Log.d("DEBUG", "DB-VACUUM: sizes (pre/post) = " + fileLenght + " / " + fileLenghtAfter);
    }

    private int deleteDisabledSets(NotificationService notifySrv, DaoPool daoPool) throws SQLException {

        int deletedSets = 0;

        // Sets with status 0 are removed through ManitobaDataProvider, the same path the
        // unreferenced-set pass uses. The sum adds whatever count that method returns for each
        // set.
        List<ManitobaSet> oldSets = daoPool.getDaoSets().queryForEq("status", 0);
        for (ManitobaSet set : oldSets) {
            deletedSets += ManitobaDataProvider.deleteSetFromLocalDB(daoPool, set.getNid());
        }

        notifySrv.addBigMsg("deleteDisabledSets() = " + deletedSets).send();
        Log.d(LOGTAG, "deleteDisabledSets() = " + deletedSets);
        return deletedSets;
    }

    private int deleteUnvisibleSet2FilterAssociations(NotificationService notifySrv, DaoPool daoPool) throws SQLException {
        int deletedAssociations = 0;
        List<ManitobaFilter> filterList = daoPool.getDaoFilter().queryForAll();
        int deleted;
        for (ManitobaFilter filter : filterList) {
            // The time is looked up per filter, so each filter gets its own cut-off.
            Date viewTime = FilterFragmentRegister.getFilterRegisterTimeOrNow(filter.getFilterId());
            DeleteBuilder<ManitobaSet2Filter, String> qb4S2F = daoPool.getDaoSets2Filter().deleteBuilder();
            // Only links whose deletion date is set and earlier than that filter's time are
            // removed; links with no del_date are kept.
            qb4S2F.where().eq("manitoba_filter", filter).and().isNotNull("del_date").and().lt("del_date", viewTime);
            deleted = qb4S2F.delete();
            deletedAssociations += deleted;
            Log.d(LOGTAG, "deleteUnvisibleSet2FilterAssociations(" + filter.getFilterName() + ") = " + deleted);
        }
        notifySrv.addBigMsg("deleteUnvisibleSet2FilterAssociations() = " + deletedAssociations).send();
        Log.d(LOGTAG, "deleteUnvisibleSet2FilterAssociations() = " + deletedAssociations);
        return deletedAssociations;
    }

    private int deleteUnreferencedSets(NotificationService notifySrv, DaoPool daoPool) throws SQLException {
        int deletedSets = 0;
        // A set whose last link was removed by the previous pass shows up here, which is why this
        // pass runs after it.
        GenericRawResults<Object[]> results = daoPool.getDaoSets().
                queryRaw("SELECT _id FROM manitoba_set WHERE _id NOT IN (SELECT manitoba_set FROM manitoba_set_in_filter)",
                        new DataType[]{DataType.INTEGER});
        for (Object[] res : results.getResults()) {
            deletedSets += ManitobaDataProvider.deleteSetFromLocalDB(daoPool, (Integer) res[0]);
        }
        notifySrv.addBigMsg("deleteUnreferencedSets() = " + deletedSets).send();
        Log.d(LOGTAG, "deleteUnreferencedSets() = " + deletedSets);
        return deletedSets;
    }

    private int deleteClosedDynamicFilters(NotificationService notifySrv, DaoPool daoPool) throws SQLException {
        int deletedFilters = 0;

        // Collects every intention value whose isAutodelete() is true, for the IN clause of the
        // query below.
        List<enumManitobaFilterIntention> autoDeleteTypes = Arrays.stream(enumManitobaFilterIntention.values())
                .filter(enumManitobaFilterIntention::isAutodelete)
                .collect(Collectors.toList());

        List<ManitobaFilter> oldFilters = daoPool.getDaoFilter()
                .queryBuilder()
                .where().in("filter_intention", autoDeleteTypes)
                .query();
        // Taken once before the loop, so all filters are compared with the same instant.
        Date viewTime = new Date();
        for (ManitobaFilter filter : oldFilters) {
            // A filter is deleted when the time from FilterFragmentRegister is equal to or later
            // than viewTime. A filter reported with an earlier time is kept.
            if (!FilterFragmentRegister.getFilterRegisterTimeOrNow(filter.getFilterId()).before(viewTime)) {
                ManitobaDataProvider.deleteFilter(daoPool, filter);
                deletedFilters++;
            }
        }

        notifySrv.addBigMsg("deleteClosedDynamicFilters() = " + deletedFilters).send();
        Log.d(LOGTAG, "deleteClosedDynamicFilters() = " + deletedFilters);
        return deletedFilters;
    }

    private int deleteUnusedDjs(NotificationService notifySrv, DaoPool daoPool) throws SQLException {
        int deletedDjs = 0;
        // Runs after all set passes, so DJs whose last set was removed in this run are found.
        GenericRawResults<Object[]> results = daoPool.getDaoDj().
                queryRaw("SELECT _id FROM manitoba_dj WHERE _id NOT IN (SELECT dj FROM manitoba_set)",
                        new DataType[]{DataType.INTEGER});
        for (Object[] res : results.getResults()) {
            // Each returned id is deleted separately and counted once, so the count is the number
            // of ids the query returned, not rows reported by deleteById.
            daoPool.getDaoDj().deleteById((Integer) res[0]);
            deletedDjs++;
        }
        notifySrv.addBigMsg("deleteUnusedDjs() = " + deletedDjs).send();
        Log.d(LOGTAG, "deleteUnusedDjs() = " + deletedDjs);
        return deletedDjs;
    }

    private int deleteUnusedGenres(NotificationService notifySrv, DaoPool daoPool) throws SQLException {
        int deletedGenres = 0;
        // Runs last, so genres are judged against the manitoba_set_in_genre rows left after the
        // set passes.
        GenericRawResults<Object[]> results = daoPool.getDaoGenre().
                queryRaw("SELECT _id FROM manitoba_genre WHERE _id NOT IN (SELECT DISTINCT manitoba_genre FROM manitoba_set_in_genre)",
                        new DataType[]{DataType.INTEGER});
        for (Object[] res : results.getResults()) {
            daoPool.getDaoGenre().deleteById((Integer) res[0]);
            deletedGenres++;
        }
        notifySrv.addBigMsg("deleteUnusedGenres() = " + deletedGenres).send();
        Log.d(LOGTAG, "deleteUnusedGenres() = " + deletedGenres);
        return deletedGenres;
    }
}
