/*
 * Backs the welcome screen: it starts the full set sync over all stored filters, serves the newest
 * comments, and passes set clicks from comment rows to the fragment through a LiveData.
 */
package de.MellaNo.ManiDroid.presentation.fragments.welcome;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.LiveDataReactiveStreams;
import androidx.lifecycle.MutableLiveData;
import androidx.work.WorkInfo;

import de.MellaNo.ManiDroid.AppController;
import de.MellaNo.ManiDroid.services.ManitobaDataProvider;
import de.MellaNo.ManiDroid.services.dao.DaoPool;
import de.MellaNo.ManiDroid.services.db.ManitobaComment;
import de.MellaNo.ManiDroid.services.jobs.filter.FullSetSyncJob;
import de.mellano.ebox.presentation.bindings.EBoxComment;
import de.mellano.ebox.presentation.bindings.EBoxCommentViewModel;

import io.reactivex.Single;

import java.util.List;

import javax.inject.Inject;

public class WelcomeViewModel extends AndroidViewModel implements EBoxCommentViewModel {

    /**
     * Written by gotoSet and read through getGotoSet; LiveData keeps the last value, so a new
     * observer receives the last clicked comment again.
     */
    private final MutableLiveData<EBoxComment> gotoSet = new MutableLiveData<>();
    private final DaoPool daoPool;

    @Inject
    public WelcomeViewModel(AppController application, DaoPool daoPool) {
        super(application);
        this.daoPool = daoPool;
    }

    public LiveData<List<WorkInfo>> runFullSync() {
        return FullSetSyncJob.run(getApplication(), ManitobaDataProvider.getAllFilters(daoPool), true);
    }

    public LiveData<EBoxComment> getGotoSet() {
        return gotoSet;
    }

    @Override
    public void gotoSet(EBoxComment comment) {
        // setValue must run on the main thread, so this can only be called from UI callbacks.
        gotoSet.setValue(comment);
    }

    public LiveData<List<ManitobaComment>> lastComments() {
        // Each call builds a new LiveData and runs the query again: at most ten comments, ordered
        // by posting_time with ascending set to false, so the newest come first.
        return LiveDataReactiveStreams.fromPublisher(Single.fromCallable(() ->
                        daoPool.getDaoComment()
                                .queryBuilder()
                                .orderBy("posting_time", false)
                                .limit(10L)
                                .query())
                .toFlowable());
    }
}
