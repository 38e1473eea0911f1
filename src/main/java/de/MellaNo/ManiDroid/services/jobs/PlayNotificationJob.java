/*
 * Reports a played set to the server through the sync client once a network is available. run()
 * records the set's nid and the current time when it is called. createWork() sends both with the
 * app name and version, retrying on errors a limited number of times.
 */
package de.MellaNo.ManiDroid.services.jobs;

import android.content.Context;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.Operation;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import de.MellaNo.ManiDroid.AppController;
import de.MellaNo.ManiDroid.R;
import de.MellaNo.ManiDroid.services.db.ManitobaTrack;

import io.reactivex.Single;

import java.util.Date;

public class PlayNotificationJob extends InjectableWorker {
    public static Operation run(Context context, ManitobaTrack track) {
        // The timestamp is taken when run() is called, so waiting on the network constraint does
        // not shift the reported play time.
        Data param = new Data.Builder().putInt("nid", track.getManitobaSet().getNid())
                .putLong("playTimestamp", new Date().getTime()).build();

        OneTimeWorkRequest job = new OneTimeWorkRequest.Builder(PlayNotificationJob.class)
                .setConstraints(networkJob().build())
                .setInputData(param)
                .build();

        // Enqueued without a unique name, so each play becomes its own job.
        return WorkManager.getInstance(context).enqueue(job);
    }

    public PlayNotificationJob(Context appContext, WorkerParameters workerParams) {
        super(appContext, workerParams);
    }

    @Override
    public Single<Result> createWork() {
        String appName = AppController.getInstance().getString(R.string.app_name);
        // A missing nid reads as -1.
        int nid = getInputData().getInt("nid", -1);
        Date playTimestamp = new Date(getInputData().getLong("playTimestamp", 0L));

        return syncClient.sendPlayNotification(nid, playTimestamp, appName + " v2.4.0")
                .toSingle(() -> Result.success())
                .onErrorResumeNext(throwable ->
                        Single.just(getRunAttemptCount() < 3 ? Result.retry() : Result.failure()));
    }
}
