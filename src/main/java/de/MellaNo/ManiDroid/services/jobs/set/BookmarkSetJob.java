/*
 * Queues a WorkManager job that waits for network and then adds or removes a server-side bookmark
 * for a set. It also tells the user at once through an EventBus message. The static run packs a
 * BookmarkSetJobParam into work data and enqueues it. When the job runs, createWork unpacks the
 * same param and calls syncClient.bookmarkSet.
 */
package de.MellaNo.ManiDroid.services.jobs.set;

import android.content.Context;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.OneTimeWorkRequest;
import androidx.work.Operation;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import de.MellaNo.ManiDroid.services.events.UserMessageEvent;
import de.MellaNo.ManiDroid.services.jobs.InjectableWorker;
import de.greenrobot.event.EventBus;

import io.reactivex.Single;

public class BookmarkSetJob extends InjectableWorker {

    public static Operation run(Context context, BookmarkSetJobParam cmd) {
        Data param = cmd.createWorkData();
        OneTimeWorkRequest bookmarkJob = new OneTimeWorkRequest.Builder(BookmarkSetJob.class)
                .setConstraints(networkJob().build())
                .setInputData(param)
                .build();
        // The message is posted when the job is queued, not when it finishes, so the user sees it
        // even if the request later fails.
        sendUserMsg(cmd);
        return WorkManager.getInstance(context).enqueue(bookmarkJob);
    }


    private static void sendUserMsg(BookmarkSetJobParam cmd) {
        String msg = String.format("Bookmark für Set \"%s\" wird %s!", cmd.getTitle(), cmd.isAddToBookmarks() ? "erstellt" : "gelöscht");
        EventBus.getDefault().post(new UserMessageEvent(msg));
    }


    public BookmarkSetJob(Context appContext, WorkerParameters workerParams) {
        super(appContext, workerParams);
    }

    @Override
    public Single<ListenableWorker.Result> createWork() {
        BookmarkSetJobParam cmd = BookmarkSetJobParam.fromWorkData(getInputData());

        return syncClient.bookmarkSet(cmd.getNid(), cmd.isAddToBookmarks(), cmd.getBookmarkTime())
                .toSingle(ListenableWorker.Result::success)
                .onErrorResumeNext(throwable -> Single.just(getRunAttemptCount() < 3 ? ListenableWorker.Result.retry() : ListenableWorker.Result.failure()));
    }
}
