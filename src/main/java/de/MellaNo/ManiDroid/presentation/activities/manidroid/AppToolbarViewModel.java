/*
 * Picks a random DJ whose lastFmImageMega field looks like an http or https URL and publishes it
 * through backdropDj, for the toolbar backdrop. The list variant queries only the given ids on the
 * calling thread. If none of them match, it falls back to the unrestricted variant, which queries
 * on the io scheduler and delivers the result on the main thread. onCleared discards any pending
 * background query.
 */
package de.MellaNo.ManiDroid.presentation.activities.manidroid;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.j256.ormlite.stmt.QueryBuilder;

import de.MellaNo.ManiDroid.AppController;
import de.MellaNo.ManiDroid.services.dao.DaoPool;
import de.MellaNo.ManiDroid.services.db.ManitobaDJ;

import io.reactivex.Maybe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.sql.SQLException;
import java.util.List;
import java.util.Random;

import javax.inject.Inject;

public class AppToolbarViewModel extends AndroidViewModel {
    private final DaoPool daoPool;
    private Random random = new Random(System.currentTimeMillis());
    private final CompositeDisposable disposable = new CompositeDisposable();
    private MutableLiveData<ManitobaDJ> backdropDj = new MutableLiveData<>();

    @Inject
    public AppToolbarViewModel(AppController application, DaoPool daoPool) {
        super(application);
        this.daoPool = daoPool;
    }

    public LiveData<ManitobaDJ> getBackdropDj() {
        return backdropDj;
    }

    /**
     * The query runs synchronously, and LiveData.setValue must run on the main thread, so this
     * must be called from the main thread.
     */
    public void chooseRandomBackgropImage(List<Integer> djIds) {
        try {
            final List<ManitobaDJ> djs = daoPool.getDaoDj().queryBuilder().where().in("_id", djIds)
                    .and().like("lastFmImageMega", "http%://%").query();

            if (!djs.isEmpty()) {
                ManitobaDJ selDj = djs.get(random.nextInt(djs.size()));
                backdropDj.setValue(selDj);
            } else
                chooseRandomBackgropImage();
        } catch (SQLException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    public void chooseRandomBackgropImage() {
        disposable.add(Maybe.fromCallable(() -> {
            String url;
            ManitobaDJ dj;
            try {
                QueryBuilder<ManitobaDJ, Integer> qb = daoPool.getDaoDj().queryBuilder();

                // The rows are counted once to bound the random offset; with no matching rows,
                // returning null completes the Maybe empty and backdropDj is left unchanged.
                final long countDJs = qb.where().like("lastFmImageMega", "http%://%").countOf();
                if (countDJs == 0)
                    return null;
                // Reuses the same builder and where clause for the row query instead of the count.
                qb.setCountOf(false);
                int retryCount = 0;

                do {


                    // With 40 matching rows, this reads the single row at a random offset from 0
                    // to 39.
                    qb.offset((long) random.nextInt((int) countDJs)).limit(1L);
                    dj = qb.queryForFirst();
                    // Retry a few times if the picked DJ has no image
                    if (dj.getLargestImageUrl() == null && retryCount++ < 5)
                        continue;
                    else
                        url = dj.getLargestImageUrl();

                    break;

                } while (true);

            } catch (SQLException e) {
                throw new RuntimeException(e.getMessage(), e);
            }

            // If all five retries give a DJ without an image, url stays null and null is returned,
            // so the Maybe completes empty and the subscriber does not run.
            return url != null ? dj : null;


        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(dj -> {
                    backdropDj.setValue(dj);

                }));
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Disposing here stops a query that is still running from setting a value after the view
        // model is gone.
        disposable.clear();
    }
}
