/*
 * Consumes a Reactive Streams source one item at a time and mirrors its progress in a notification
 * that is also handed to a WorkManager worker as foreground info. onSubscribe records the start
 * time, requests the first item and adds Start and Pause buttons; each onNext counts entries,
 * rebuilds the notification and asks for the next item unless paused. Pause works by withholding
 * requests, Start resumes them, and onComplete or onError write a final message.
 */
package de.MellaNo.ManiDroid.services;

import android.app.Notification;

import androidx.work.ForegroundInfo;
import androidx.work.ListenableWorker;

import de.MellaNo.ManiDroid.R;
import de.MellaNo.ManiDroid.SlicedEntries;
import de.MellaNo.ManiDroid.Utilities;

import java.util.Collection;
import java.util.Date;
import java.util.Locale;

import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

public class RxProgressNotificationService<T> implements Subscriber<T> {
    private final NotificationService service;
    private final int notifyID;
    private final ListenableWorker worker;
    private String title;
    private int progress;
    private Date startTime;
    private Subscription subscription;
    private boolean stopPulling = false;

    /**
     * Takes the NotificationService for the ID and then drops it from the shared cache, so this
     * subscriber keeps its own reference; it starts with an indeterminate bar.
     */
    public RxProgressNotificationService(ListenableWorker worker, int notifyID, String title) {
        this.worker = worker;
        service = NotificationService.instance(notifyID);
        this.notifyID = notifyID;
        NotificationService.release(notifyID);
        progress = 0;
        this.title = title;
        service
                .title(title)
                .msg("ETA: *berechne*")
                .progress(0, 0, true)
        ;
    }

    @Override
    public void onSubscribe(Subscription s) {
        startTime = new Date();
        subscription = s;
        // Requests a single item; every further request comes from onNext or startPulling, which
        // gives the pause button its effect.
        subscription.request(1L);
        service
                .addAction("Start", R.drawable.ic_cloud_download_white_24dp, this::startPulling)
                .addAction("Pause", R.drawable.ic_pause_white_24dp, this::stopPulling)
                .send();
    }

    private void startPulling() {
        // Only resumes when actually paused, so a second Start tap does not issue an extra
        // request.
        if (stopPulling) {
            stopPulling = false;
            service
                    .subtext("")
                    .send();
            requestMoreIfPuller();
        }
    }

    private void stopPulling() {
        stopPulling = true;
        service
                .subtext("*Pausiert*")
                .send();
    }

    @Override
    public void onNext(T entries) {
        Notification notification;
        // Slices carry a total count, allowing a determinate bar and ETA; three slices of 50 with
        // a count of 400 show "150/400".
        if (entries instanceof SlicedEntries) {
            SlicedEntries slice = (SlicedEntries) entries;
            if (startTime == null) {
                startTime = slice.getProcessStarted();
            }
            progress += slice.getEntries().size();
            notification = service
                    .progress(slice.getCount(), progress, false)
                    .bigmsg(
                            String.format(
                                    Locale.GERMAN,
                                    "Aktualisiert: %d/%d, noch %s",
                                    progress,
                                    slice.getCount(),
                                    Utilities.calculateETA(slice.getProcessStarted(), progress, slice.getCount())
                            )
                    )
                    .build();

        } else {
            // Without a total, counts collection sizes or one per item and keeps the bar
            // indeterminate.
            if (entries instanceof Collection) {
                progress += ((Collection) entries).size();
            } else {
                progress++;
            }
            notification = service
                    .msg(String.format(Locale.GERMAN, "Erledigt %,d", progress))
                    .progress(0, progress, true)
                    .build();
        }
        // Updates the worker's foreground notification under the same ID on every item.
        worker.setForegroundAsync(new ForegroundInfo(notifyID, notification));
        requestMoreIfPuller();
    }

    private void requestMoreIfPuller() {
        if (subscription != null && !stopPulling) {
            subscription.request(1L);
        }
    }

    @Override
    public void onError(Throwable t) {
        service
                .addBigMsg("Fehler: " + t.getMessage())
                .send();

    }

    @Override
    public void onComplete() {
        // Without a subscription or start time there is nothing to summarise, so the notification
        // is removed instead.
        if (subscription != null && startTime != null) {
            String elapsedTime = Utilities.calculateElapsedTime(startTime);
            service
                    .bigmsg("Beendet! (Dauer: " + elapsedTime + ")")
                    .progress(100, 100, false)
                    .clearActions()
                    .send();
        } else {
            service.cancel();
        }
    }

}
