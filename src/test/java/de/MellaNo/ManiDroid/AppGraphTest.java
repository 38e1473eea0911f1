package de.MellaNo.ManiDroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.content.Context;

import androidx.work.Data;
import androidx.work.WorkerParameters;

import de.MellaNo.ManiDroid.services.dao.DaoPool;
import de.MellaNo.ManiDroid.services.helper.PreferencesLookup;
import de.MellaNo.ManiDroid.services.jobs.InjectableWorker;
import de.MellaNo.ManiDroid.services.sync.EBoxSyncClient;

import io.reactivex.Single;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.UUID;

/** The app's own Dagger graph, built by AppController, injects a working DaoPool and EBoxSyncClient. */
@RunWith(RobolectricTestRunner.class)
public class AppGraphTest {

    /** Injected through AppComponent.inject(InjectableWorker) in its constructor, like every job. */
    public static class ProbeWorker extends InjectableWorker {
        public ProbeWorker(Context context) {
            super(context, new WorkerParameters(UUID.randomUUID(), Data.EMPTY, Collections.emptyList(),
                    new WorkerParameters.RuntimeExtras(), 0, 0, Runnable::run, null, null, null, null, null));
        }

        DaoPool daoPool() {
            return daoPool;
        }

        EBoxSyncClient syncClient() {
            return syncClient;
        }

        @Override
        public Single<Result> createWork() {
            return Single.just(Result.success());
        }
    }

    @Test
    public void realGraphInjectsDaoPoolAndSyncClient() throws Exception {
        AppController app = AppController.getInstance();
        assertSame(RuntimeEnvironment.getApplication(), app);
        assertNotNull(app.getAppComponent());
        assertNotNull(PreferencesLookup.getInstance());

        ProbeWorker worker = new ProbeWorker(app);
        DaoPool daoPool = worker.daoPool();
        EBoxSyncClient syncClient = worker.syncClient();
        assertNotNull(syncClient);
        assertSame(daoPool, new ProbeWorker(app).daoPool());

        // A fresh database holds the six default filters and no comments.
        assertEquals(6, daoPool.getDaoFilter().countOf());
        assertEquals(0, daoPool.getDaoComment().countOf());
        // No ids: every filter is visited in the database, nothing goes to the server.
        syncClient.smartUpdateFilterAssociation(Collections.emptyList()).blockingAwait();
    }
}
