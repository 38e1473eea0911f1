/*
 * Exposes a DownloaderService to the download list screen through LiveData that the view observes,
 * running each service call on the IO scheduler. setDownloaderService must run before
 * loadPendingDownloads or any queue or per-download action, because those reach the service
 * without a null check. Only isDownloadsQueueRunning tolerates a missing service. Each
 * subscription is collected in one CompositeDisposable, which onCleared clears when the ViewModel
 * is discarded.
 */
package de.MellaNo.ManiDroid.presentation.fragments.downloader;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.LiveDataReactiveStreams;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;

import com.golshadi.majid.report.ReportStructure;

import de.MellaNo.ManiDroid.services.downloader.DownloaderService;
import de.MellaNo.RxTransformers;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class DownloaderListViewModel extends AndroidViewModel {

    /**
     * Holds every subscription started by the action methods so that onCleared can cancel any
     * still running.
     */
    private final CompositeDisposable disposable = new CompositeDisposable();
    /**
     * True while loadPendingDownloads fetches and false once it finishes.
     */
    private MutableLiveData<Boolean> isLoading = new MutableLiveData<>();
    /**
     * Carries the message for the running action, then null once it completes, so observers can
     * show a dialog on non-null and hide it on null.
     */
    private MutableLiveData<String> showProgressDialog = new MutableLiveData<>();
    private MutableLiveData<List<ReportStructure>> pendingDownloads = new MutableLiveData<>();
    /**
     * Mediator so the service's message stream can be attached once a service is assigned.
     */
    private MediatorLiveData<String> autoDownloaderMsg = new MediatorLiveData<>();

    private DownloaderService downloaderService;

    public DownloaderListViewModel(Application application) {
        super(application);
    }

    /**
     * Passing null stores null and adds no source. Each non-null call attaches another source, and
     * sources from earlier calls stay attached.
     */
    public void setDownloaderService(DownloaderService downloaderService) {
        this.downloaderService = downloaderService;
        if (null != downloaderService)
            autoDownloaderMsg.addSource(LiveDataReactiveStreams.fromPublisher(downloaderService.getAutoDownloaderMessage()), e -> autoDownloaderMsg.postValue(e));
    }

    public void loadPendingDownloads() {
        // The before and after hooks set isLoading to true and then false around the fetch, and
        // the result list is posted to pendingDownloads. postValue is used, so the updates are
        // safe from whichever thread the hooks run on.
        disposable.add(Observable.fromCallable(downloaderService::getPendingDownloads).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                compose(RxTransformers.applyOpBeforeAndAfter(() -> isLoading.postValue(true), () -> isLoading.postValue(false)))
                .subscribe(res -> pendingDownloads.postValue(res)));
    }

    public MediatorLiveData<String> getAutoDownloaderMsg() {
        return autoDownloaderMsg;
    }

    public LiveData<Boolean> isLoading() {
        return isLoading;
    }

    public LiveData<String> showProgressDialog() {
        return showProgressDialog;
    }

    public LiveData<List<ReportStructure>> getPendingDownloads() {
        return pendingDownloads;
    }

    /**
     * Returns false until a service has been assigned.
     */
    public boolean isDownloadsQueueRunning() {
        return downloaderService != null && downloaderService.isDownloadsQueueRunning();
    }

    public void startDownloadQueue() {
        // Every action method below follows this pattern: the service call runs on the IO
        // scheduler, its message is posted before the call, and null is posted after it.
        disposable.add(Completable.fromRunnable(downloaderService::startDownloadQueue).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                compose(RxTransformers.BeforeAndAfterCompletable(() -> showProgressDialog.postValue("Starte Download-Queue..."), () -> showProgressDialog.postValue(null)))
                .subscribe());
    }

    public void stopDownloadQueue() {
        disposable.add(Completable.fromRunnable(downloaderService::stopDownloadQueue).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                compose(RxTransformers.BeforeAndAfterCompletable(() -> showProgressDialog.postValue("Pausiere Download-Queue..."), () -> showProgressDialog.postValue(null)))
                .subscribe());
    }

    /**
     * The id is passed to the service unchanged. The service method behind this one is
     * enableDownload.
     */
    public void startDownload(int reportStructureID) {
        disposable.add(Completable.fromRunnable(() -> downloaderService.enableDownload(reportStructureID)).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                compose(RxTransformers.BeforeAndAfterCompletable(() -> showProgressDialog.postValue("Starte Download"), () -> showProgressDialog.postValue(null)))
                .subscribe());
    }

    public void pauseDownload(int reportStructureID) {
        disposable.add(Completable.fromRunnable(() -> downloaderService.pauseDownload(reportStructureID)).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                compose(RxTransformers.BeforeAndAfterCompletable(() -> showProgressDialog.postValue("Pausiere Download"), () -> showProgressDialog.postValue(null)))
                .subscribe());
    }

    public void deleteDownload(int reportStructureID) {
        disposable.add(Completable.fromRunnable(() -> downloaderService.deleteDownload(reportStructureID)).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                compose(RxTransformers.BeforeAndAfterCompletable(() -> showProgressDialog.postValue("Entferne Download"), () -> showProgressDialog.postValue(null)))
                .subscribe());
    }

    @Override
    protected void onCleared() {
        // clear() disposes the pending operations but leaves the container usable.
        disposable.clear();
    }
}
