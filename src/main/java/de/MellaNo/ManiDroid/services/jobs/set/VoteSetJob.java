/*
 * Sends the user's vote for a set to the server through a WorkManager job that waits for network,
 * then acts on the result. run converts a VoteSetJobParam into work data, posts a user message
 * about the vote at queue time, and enqueues the job. createWork rebuilds the param and calls
 * syncClient.voteSet. With the set that comes back, it may queue DeleteSetFilesJob for a poorly
 * voted set, then logs an analytics event. Errors are retried on the first three attempts and fail
 * after that.
 */
package de.MellaNo.ManiDroid.services.jobs.set;

import android.content.Context;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.OneTimeWorkRequest;
import androidx.work.Operation;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import de.MellaNo.ManiDroid.services.AnalyticsEventLogger;
import de.MellaNo.ManiDroid.services.db.ManitobaSet;
import de.MellaNo.ManiDroid.services.events.UserMessageEvent;
import de.MellaNo.ManiDroid.services.jobs.InjectableWorker;
import de.greenrobot.event.EventBus;

import io.reactivex.Single;

import java.util.Collections;

public class VoteSetJob extends InjectableWorker {

    public static Operation run(Context context, VoteSetJobParam voteSetJobParam) {
        Data paramVoteSetCmd = voteSetJobParam.createWorkData();
        OneTimeWorkRequest voteJob = new OneTimeWorkRequest.Builder(VoteSetJob.class)
                .setConstraints(networkJob().build())
                .setInputData(paramVoteSetCmd)
                .build();
        sendUserMsg(voteSetJobParam);
        return WorkManager.getInstance(context).enqueue(voteJob);
    }


    public VoteSetJob(Context appContext, WorkerParameters workerParams) {
        super(appContext, workerParams);
    }


    private static void sendUserMsg(VoteSetJobParam voteSetJobParam) {
        String voteMsg = "";
        // Only votes 0, 1, 3 and 5 have a text; any other value leaves voteMsg empty, so an empty
        // message is posted.
        switch (voteSetJobParam.getVote()) {
            case 0:
                voteMsg = "Das Löschen der Bewertung für das Set %s wird an die Manitoba-Seite übertragen!";
                break;
            case 5:
                voteMsg = "Die gute Bewertung für das Set %s wird an die Manitoba-Seite übertragen!";
                break;
            case 3:
                voteMsg = "Die durchschnittliche Bewertung für das Set %s wird an die Manitoba-Seite übertragen!";
                break;
            case 1:
                voteMsg = "Die schlechte Bewertung für das Set %s wird an die Manitoba-Seite übertragen!";
                break;
        }
        EventBus.getDefault().post(new UserMessageEvent(String.format(voteMsg, voteSetJobParam.getTitle())));
    }

    @Override
    public Single<Result> createWork() {
        VoteSetJobParam voteSetJobParam = VoteSetJobParam.fromWorkData(getInputData());
        return syncClient.voteSet(voteSetJobParam.getNid(), voteSetJobParam.getVote(), voteSetJobParam.getVoteTime())
                .doOnSuccess(this::removeFileForBadVotedSets)
                .doOnSuccess(set -> AnalyticsEventLogger.logVoteSetEvent(getApplicationContext(), set))
                .ignoreElement()
                .toSingle(ListenableWorker.Result::success)
                .onErrorResumeNext(throwable -> Single.just(getRunAttemptCount() < 3 ? Result.retry() : Result.failure()));
    }

    private void removeFileForBadVotedSets(ManitobaSet set) {
        // Needs a vote, a vote no higher than the preference value and every track offline; e.g.
        // threshold 1 deletes only vote-1 sets. A removed vote (0) and a set without tracks
        // (null) never delete, as in MischungxlSetNodeWriter.
        if (set.getMyVote() != null && set.getMyVote() > 0 && set.getMyVote() <= preferences.getPrefDiskRemoveBadVoted()
                && Boolean.TRUE.equals(set.checkIfSetIsOfflineAvailable())) {
            // File deletion runs as its own queued job, which also chains the smart filter update
            // for this nid.
            DeleteSetFilesJob.run(getApplicationContext(), Collections.singletonList(set.getNid()));
        }
    }
}
