/*
 * Base class for the jobs in this package. It extends RxWorker and fills the DAO pool, preferences
 * and sync client from the application component in its constructor, so subclasses can use them in
 * createWork().
 */
package de.MellaNo.ManiDroid.services.jobs;

import android.content.Context;

import androidx.work.Constraints;
import androidx.work.NetworkType;
import androidx.work.RxWorker;
import androidx.work.WorkerParameters;

import de.MellaNo.ManiDroid.AppController;
import de.MellaNo.ManiDroid.services.dao.DaoPool;
import de.MellaNo.ManiDroid.services.helper.AppPreferences;
import de.MellaNo.ManiDroid.services.sync.EBoxSyncClient;

import javax.inject.Inject;

public abstract class InjectableWorker extends RxWorker {

    @Inject
    transient protected DaoPool daoPool;
    @Inject
    transient protected AppPreferences preferences;
    @Inject
    transient protected EBoxSyncClient syncClient;

    public InjectableWorker(Context appContext, WorkerParameters workerParams) {
        super(appContext, workerParams);
        // Injection runs inside the constructor, so the fields are set before WorkManager calls
        // createWork().
        AppController.getInstance().getAppComponent().inject(this);
    }

    /**
     * Returns the builder rather than built Constraints, so callers can add further constraints
     * before build().
     */
    static protected Constraints.Builder networkJob() {
        return new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED);
    }
}
