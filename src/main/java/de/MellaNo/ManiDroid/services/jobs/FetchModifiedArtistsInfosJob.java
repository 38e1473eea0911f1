/*
 * Downloads artist information changed since a given time as a network-constrained one-time job.
 * build() stores the time as epoch milliseconds in the input data, and run() enqueues the request
 * under the class name with KEEP. createWork() reads the time back and drives
 * syncClient.syncArtistInfosSince(), forwarding each stream event to a progress notification.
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

public class FetchModifiedArtistsInfosJob extends InjectableWorker {
    public FetchModifiedArtistsInfosJob(Context appContext, WorkerParameters workerParams) {
        super(appContext, workerParams);
    }

    public static Operation run(Context context, Date updateModifiedSince) {
        OneTimeWorkRequest job = build(updateModifiedSince);
        return WorkManager.getInstance(context)
                .enqueueUniqueWork(FetchModifiedArtistsInfosJob.class.getSimpleName(), ExistingWorkPolicy.KEEP, job);
    }

    /**
     * Public, so a request can be built without being enqueued the way run() does it.
     */
    public static OneTimeWorkRequest build(Date updateModifiedSince) {
        Data paramSince = new Data.Builder().putLong("updateModifiedSince", updateModifiedSince.getTime()).build();
        return new OneTimeWorkRequest.Builder(FetchModifiedArtistsInfosJob.class)
                .setInputData(paramSince)
                .setConstraints(networkJob().build())
                .build();
    }

    @Override
    public Single<Result> createWork() {
        // Without a login the job fails at once and no sync request is made.
        if (!preferences.isAlreadyLoggedIn()) {
            return Single.just(Result.failure());
        }

        // A missing key yields 0, the epoch start, which sets no lower bound on the modification
        // time.
        Date updateModifiedSince = new Date(getInputData().getLong("updateModifiedSince", 0L));
        return syncClient.syncArtistInfosSince(updateModifiedSince)
                .doOnEach(new RxProgressNotificationService(this, NotificationService.NOTIFY_ID_FETCH_MODIFIED_ARTISTS, "Dj-Junkies Artist-Sync"))
                .ignoreElements()
                .toSingle(() -> Result.success());
    }
}
