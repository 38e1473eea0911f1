/*
 * Deletes the downloaded files of single tracks, clears their stored paths, and marks each set
 * that owns one of them as not offline available. Unlike the per-set job, it collects the affected
 * sets during the loop and updates each set once afterwards. Only then does it enqueue
 * SmartFilterUpdateJob for those nids itself. A notification shows progress and is cancelled at
 * the end.
 */
package de.MellaNo.ManiDroid.services.jobs.set;

import android.content.Context;

import androidx.work.Data;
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
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DeleteTracksFileJob extends InjectableWorker {

    public static Operation run(Context context, List<Integer> trackIds) {
        int[] ints = Utilities.convertToIntArray(trackIds);
        Data paramTrackIds =  new Data.Builder().putIntArray("trackIds", ints).build();
        OneTimeWorkRequest deleteTracksJob = new OneTimeWorkRequest.Builder(DeleteTracksFileJob.class)
                .setInputData(paramTrackIds).build();
        return WorkManager.getInstance(context).enqueue(deleteTracksJob);
    }

    public DeleteTracksFileJob(Context appContext, WorkerParameters workerParams) {
        super(appContext, workerParams);
    }

    @Override
    public Single<Result> createWork() {
        // The input comes only from the static run under the key "trackIds"; a missing or empty
        // array fails the work immediately.
        int[] trackIds = getInputData().getIntArray("trackIds");

        if (trackIds == null || trackIds.length == 0) {
            return Single.just(Result.failure());
        }

        return Single.fromCallable(() -> run(trackIds));
    }

    private Result run(int[] trackIds) throws SQLException {
        NotificationService notifySrv = NotificationService.instance(NotificationService.NOTIFY_ID_DELETE_TRACKS_JOB);
        notifySrv.title("Lösche " + trackIds.length + " Tracks");
        notifySrv.send();

        int index = 0;
        // The HashSet keeps one entry per distinct ManitobaSet as decided by its equals. For
        // example, five tracks of one set lead to a single update and a single event.
        Set<ManitobaSet> changedSets = new HashSet<>();
        for (int trackId : trackIds) {
            ManitobaTrack track = daoPool.getDaoTracks().queryForId(trackId);
            // A track no longer in the database has nothing left to delete.
            if (track == null) {
                // Skipped tracks do not advance index, so the progress bar may never reach its
                // last step.
                continue;
            }
            File file = track.getFile4SavedName();
            if (file != null && file.exists()) {
                file.delete();
            }
            track.setFilenameWithPath(null);
            daoPool.getDaoTracks().update(track);

            changedSets.add(track.getManitobaSet());

            // index is used before it is incremented, so with 4 tracks the notification shows 0/4
            // up to 3/4.
            notifySrv.progress(trackIds.length, index++, false);
            notifySrv.send();
        }

        // nids collects the changed sets for the filter update that follows.
        List<Integer> nids = new ArrayList<>(changedSets.size());
        for (ManitobaSet set : changedSets) {
            // The whole set is marked not offline available, even when only some of its tracks
            // were deleted.
            set.setTracksOfflineAvailable(false);
            daoPool.getDaoSets().update(set);
            nids.add(set.getNid());

            EventBus.getDefault().post(new ManitobaSetEvent(set, ManitobaSetEvent.EventType.TRACKS_DELETED, ""));
        }

        notifySrv.cancel();
        // The filter update is enqueued from inside this worker as separate work, and it is
        // enqueued even when no set changed.
        SmartFilterUpdateJob.run(getApplicationContext(), nids);
        return Result.success();
    }
}
