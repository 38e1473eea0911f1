/*
 * Fetches scores changed since a given time as a network-constrained one-time job, with the same
 * build, run and createWork split as the artist sync. After a successful sync it stores the time
 * the run began as the last score update time, so a later run can start from there.
 */
package de.MellaNo.ManiDroid.services.jobs;

import android.content.Context;

import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.Operation;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import de.MellaNo.ManiDroid.services.NotificationService;
import de.MellaNo.ManiDroid.services.RxProgressNotificationService;

import io.reactivex.Single;

import java.util.Date;

public class FetchModifiedScoresJob extends InjectableWorker {

    public static Operation run(Context context, Date since) {
        OneTimeWorkRequest job = build(since);

        return WorkManager.getInstance(context)
                .enqueueUniqueWork(FetchModifiedScoresJob.class.getSimpleName(), ExistingWorkPolicy.KEEP, job);
    }

    public static OneTimeWorkRequest build(Date since) {
        Data paramSince = new Data.Builder().putLong("since", since.getTime()).build();
        return new OneTimeWorkRequest.Builder(FetchModifiedScoresJob.class)
                .setInputData(paramSince)
                .setConstraints(networkJob().build())
                .build();
    }

    public FetchModifiedScoresJob(Context appContext, WorkerParameters workerParams) {
        super(appContext, workerParams);
    }

    @Override
    public Single<Result> createWork() {
        if (!preferences.isAlreadyLoggedIn()) {
            return Single.just(Result.failure());
        }

        // Captured before the sync starts, so the stored time does not skip the period the sync
        // itself took.
        Date startTime = new Date();
        Date since = new Date(getInputData().getLong("since", 0L));

        return syncClient.syncScoresSince(since)
                .doOnComplete(() -> preferences.setPrefLastScoreUpdateTime(startTime))
                .buffer(100)
                .doOnEach(new RxProgressNotificationService(this, NotificationService.NOTIFY_ID_FETCH_MODIFIED_SCORES, "Dj-Junkies Scores-Sync"))
                .ignoreElements()
                .toSingle(() -> Result.success());
    }
}
