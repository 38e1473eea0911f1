/*
 * Deletes the downloaded track files of one or more sets, clears their stored paths and marks each
 * set as not offline available. SmartFilterUpdateJob then runs on the same nids. run chains the
 * two workers so that the filter update starts only after deletion succeeds. createWork checks the
 * input and defers the database and file work to run. Progress is shown in a notification, and
 * each processed set is announced with a TRACKS_DELETED event.
 */
package de.MellaNo.ManiDroid.services.jobs.set;

import android.content.Context;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.OneTimeWorkRequest;
import androidx.work.Operation;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import de.MellaNo.ManiDroid.Utilities;
import de.MellaNo.ManiDroid.services.NotificationService;
import de.MellaNo.ManiDroid.services.db.ManitobaSet;
import de.MellaNo.ManiDroid.services.db.ManitobaTrack;
import de.MellaNo.ManiDroid.services.events.ManitobaSetEvent;
import de.MellaNo.ManiDroid.services.jobs.InjectableWorker;
import de.MellaNo.ManiDroid.services.jobs.filter.SmartFilterUpdateJob;
import de.greenrobot.event.EventBus;

import io.reactivex.Single;

import java.io.File;
import java.sql.SQLException;
import java.util.List;

public class DeleteSetFilesJob extends InjectableWorker {

    public static Operation run(Context context, List<Integer> nids) {
        int[] ints = Utilities.convertToIntArray(nids);
        Data paramNids = new Data.Builder().putIntArray("nids", ints).build();
        OneTimeWorkRequest deleteJob = new OneTimeWorkRequest.Builder(DeleteSetFilesJob.class).setInputData(paramNids).build();
        // The update job receives the same "nids" input data as the delete job.
        OneTimeWorkRequest smartUpdateJob = new OneTimeWorkRequest.Builder(SmartFilterUpdateJob.class).setInputData(paramNids).build();
        // beginWith/then makes smartUpdateJob depend on deleteJob; if deleteJob fails, the
        // dependent job does not run.
        return WorkManager.getInstance(context).beginWith(deleteJob).then(smartUpdateJob).enqueue();
    }

    public DeleteSetFilesJob(Context appContext, WorkerParameters workerParams) {
        super(appContext, workerParams);
    }

    @Override
    public Single<ListenableWorker.Result> createWork() {
        int[] nids = getInputData().getIntArray("nids");

        // A missing or empty nid list fails the work before any notification is created.
        if (nids == null || nids.length == 0) {
            return Single.just(ListenableWorker.Result.failure());
        }

        // fromCallable runs the work on subscription; an SQLException thrown by run fails the
        // Single and so the work.
        return Single.fromCallable(() -> run(nids));
    }

    private ListenableWorker.Result run(int[] nids) throws SQLException {
        NotificationService notifySrv = NotificationService.instance(NotificationService.NOTIFY_ID_DELETE_SETS_JOB);

        int index = 0;
        for (int nid : nids) {
            ManitobaSet set = daoPool.getDaoSets().queryForId(nid);
            // Sets no longer in the database or with no track list are skipped but still count
            // towards progress.
            if (set != null && set.getTracks() != null) {
                notifySrv.title("Lösche Dateien vom Set \"" + set.getTitle() + "\"");

                for (ManitobaTrack track : set.getTracks()) {
                    File file = track.getFile4SavedName();
                    if (file != null && file.exists()) {
                        notifySrv.msg("Lösche " + track.getOrigFilename()).send();
                        file.delete();
                    }
                    // The stored path is cleared even when the file was already missing, so the
                    // database no longer points at a file for this track.
                    track.setFilenameWithPath(null);
                    daoPool.getDaoTracks().update(track);
                }
                // Every track of the set was just cleared, so the whole set is flagged as not
                // offline available.
                set.setTracksOfflineAvailable(false);
                daoPool.getDaoSets().update(set);

                EventBus.getDefault().post(new ManitobaSetEvent(set, ManitobaSetEvent.EventType.TRACKS_DELETED, ""));
            }

            // index is used before it is incremented. With 3 nids the progress shows 0/3, 1/3 and
            // 2/3, never 3/3, before cancel removes the notification.
            notifySrv.progress(nids.length, index++, false).send();
        }

        // The notification is removed only on normal completion; an exception in the loop leaves
        // it showing.
        notifySrv.cancel();
        return ListenableWorker.Result.success();
    }

}
