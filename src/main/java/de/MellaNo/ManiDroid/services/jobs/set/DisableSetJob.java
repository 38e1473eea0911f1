/*
 * Deprecated worker that asks the server, via syncClient.disableSet, to disable the set with the
 * given nid. It has no network constraint and maps no errors, so a failing call ends the work as
 * failed without retry.
 */
package de.MellaNo.ManiDroid.services.jobs.set;

import android.content.Context;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.OneTimeWorkRequest;
import androidx.work.Operation;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import de.MellaNo.ManiDroid.services.jobs.InjectableWorker;

import io.reactivex.Single;

@Deprecated
public class DisableSetJob extends InjectableWorker {

    public static Operation run(Context context, int nid) {
        Data param = new Data.Builder().putInt("nid", nid).build();
        OneTimeWorkRequest job = new OneTimeWorkRequest.Builder(DisableSetJob.class)
                .setInputData(param)
                .build();

        return WorkManager.getInstance(context).enqueue(job);
    }

    public DisableSetJob(Context appContext, WorkerParameters workerParams) {
        super(appContext, workerParams);
    }

    @Override
    public Single<ListenableWorker.Result> createWork() {
        // A missing nid becomes 0 and is passed on unchecked.
        int nid = getInputData().getInt("nid", 0);
        // disableSet completes without a value, so completion alone maps to success.
        return syncClient.disableSet(nid).toSingle(() -> ListenableWorker.Result.success());
    }
}
