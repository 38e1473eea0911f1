/*
 * Adds a user comment to a set on the server through a queued WorkManager job that waits for
 * network. run stores only the set's nid, subject and comment text. createWork reloads the set
 * from the local database and sends the comment with the username and uid from preferences. On
 * success it posts a SET_COMMENT_ADDED ManitobaSetEvent so listeners can react.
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

public class CreateCommentJob extends InjectableWorker {

    /**
     * Only the nid of set goes into the work data, so set.getNid() must be non-null; the full set
     * is looked up again when the job runs.
     */
    public static Operation run(Context context, ManitobaSet set, String subject, String comment) {
        Data params = new Data.Builder()
                .putInt("nid", set.getNid())
                .putString("subject", subject)
                .putString("comment", comment)
                .build();
        OneTimeWorkRequest job = new OneTimeWorkRequest.Builder(CreateCommentJob.class)
                .setInputData(params)
                .setConstraints(networkJob().build())
                .build();
        return WorkManager.getInstance(context).enqueue(job);
    }

    public CreateCommentJob(Context appContext, WorkerParameters workerParams) {
        super(appContext, workerParams);
    }

    @Override
    public Single<ListenableWorker.Result> createWork() {
        int nid = getInputData().getInt("nid", 0);
        String subject = getInputData().getString("subject");
        String comment = getInputData().getString("comment");

        try {
            ManitobaSet set = daoPool.getDaoSets().queryForId(nid);
            // If the set was removed locally before the job ran, the work fails at once. The
            // output key "message" carries the text, and there is no retry.
            if (set == null) {
                return Single.just(ListenableWorker.Result.failure(new Data.Builder()
                        .putString("message", "Das Set mit der ID " + nid + " existiert nicht!").build()));
            }

            // Errors from createComment4Set are not mapped here, so they reach WorkManager as a
            // failed Single and the work ends as failed. The set is passed to the event as loaded,
            // not as returned by the call.
            return syncClient.createComment4Set(set, preferences.getPrefManitobaUsername(), preferences.getPrefManitobaUid(), subject, comment)
                    .doOnSuccess(c -> sendSuccessMsgToUser(set))
                    .ignoreElement()
                    .toSingle(ListenableWorker.Result::success);
        } catch (SQLException e) {
            // An SQLException from the lookup ends the work as failed, with the exception text
            // under the output key "message".
            return Single.just(ListenableWorker.Result.failure(new Data.Builder().putString("message", e.getMessage()).build()));
        }
    }

    private void sendSuccessMsgToUser(ManitobaSet set) {
        EventBus.getDefault().post(new ManitobaSetEvent(set, ManitobaSetEvent.EventType.SET_COMMENT_ADDED, "Kommentar erfolgreich an das Set " + set.getTitle() + " angehangen."));
    }

}
