/*
 * Deprecated worker that reloads a set by nid from the local database and posts a SET_UPDATED
 * ManitobaSetEvent for it. It does not contact the server. Both nid and genreUpdateMode travel
 * through the work data, and createWork reads them back before deferring to run.
 */
package de.MellaNo.ManiDroid.services.jobs.set;

import android.content.Context;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.OneTimeWorkRequest;
import androidx.work.Operation;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import de.MellaNo.ManiDroid.services.db.ManitobaSet;
import de.MellaNo.ManiDroid.services.events.ManitobaSetEvent;
import de.MellaNo.ManiDroid.services.jobs.InjectableWorker;
import de.greenrobot.event.EventBus;

import io.reactivex.Single;

import java.sql.SQLException;

@Deprecated
public class UpdateSetJob extends InjectableWorker {

    public static Operation run(Context context, int nid, int genreUpdateMode) {
        Data param = new Data.Builder()
                .putInt("nid", nid)
                .putInt("genreUpdateMode", genreUpdateMode)
                .build();
        OneTimeWorkRequest job = new OneTimeWorkRequest.Builder(UpdateSetJob.class)
                .setInputData(param)
                .build();
        return WorkManager.getInstance(context).enqueue(job);
    }

    public UpdateSetJob(Context appContext, WorkerParameters workerParams) {
        super(appContext, workerParams);
    }

    @Override
    public Single<ListenableWorker.Result> createWork() {
        int nid = getInputData().getInt("nid", 0);
        int genreUpdateMode = getInputData().getInt("genreUpdateMode", 0);

        // fromCallable defers the query until subscription; an SQLException thrown by run fails
        // the Single and so the work.
        return Single.fromCallable(() -> run(nid, genreUpdateMode));
    }

    private ListenableWorker.Result run(int nid, int genreUpdateMode) throws SQLException {
        // For an unknown nid, queryForId gives null, and that null is placed in the event
        // unchanged.
        ManitobaSet set = daoPool.getDaoSets().queryForId(nid);

        EventBus.getDefault().post(new ManitobaSetEvent(set, ManitobaSetEvent.EventType.SET_UPDATED, ""));
        return ListenableWorker.Result.success();
    }
}
