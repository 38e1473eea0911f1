package de.MellaNo.ManiDroid.services.jobs;

import android.content.Context;

import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.Operation;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import de.MellaNo.ManiDroid.services.db.ManitobaSet;
import de.MellaNo.ManiDroid.services.helper.DownloaderLookup;

import io.reactivex.Single;

import java.io.File;
import java.sql.SQLException;

public class StorageCleanupJob extends InjectableWorker {

    public static Operation run(Context context) {

        OneTimeWorkRequest job = new OneTimeWorkRequest
                .Builder(StorageCleanupJob.class)
                .build();

        // KEEP drops a new request while one with this name is still pending or running, so
        // cleanups never overlap.
        return WorkManager.getInstance(context)
                .enqueueUniqueWork(StorageCleanupJob.class.getSimpleName(), ExistingWorkPolicy.KEEP, job);
    }

    public StorageCleanupJob(Context appContext, WorkerParameters workerParams) {
        super(appContext, workerParams);
    }

    @Override
    public Single<Result> createWork() {

        return Single.fromCallable(this::cleanupStaleFiles);
    }

    private Result cleanupStaleFiles() {

        File downloadDirectory = DownloaderLookup.getInstance().getDownloadDirectory();
        // Only entries whose names are all digits are considered; everything else in the download
        // directory is left alone.
        File[] dirContent = downloadDirectory.listFiles((dir, name) -> name.matches("[0-9]+"));
        // Nothing to clean up if the download directory is missing
        if (dirContent == null) {
            return Result.success();
        }

        for (File fileOrDirectory : dirContent) {
            if (fileOrDirectory.isFile()) {
                // Remove any stray files in here
                fileOrDirectory.delete();
            } else {
            
                String setName = fileOrDirectory.getName();
                // Digits alone can still overflow int, e.g. "99999999999", and that lands in the
                // catch below.
                try {
                    // Try parsing to int
                    Integer nid = Integer.valueOf(setName);
                    // Check if set still exists
                    ManitobaSet manitobaSet = daoPool.getDaoSets().queryForId(nid);
                    // Check if set is offline and complete
                    if (manitobaSet != null && Boolean.TRUE.equals(manitobaSet.checkIfSetIsOfflineAvailable())) {
                        continue;
                    } else {
                        // Set is either NULL or not available, this
                        // leads to removal of files.
                        // Also take care of updating the DB
                        recursiveDelete(fileOrDirectory);
                        // The offline flag is cleared only after the files are removed, and only
                        // when a row exists.
                        if (manitobaSet != null) {
                            manitobaSet.setTracksOfflineAvailable(false);
                            daoPool.getDaoSets().update(manitobaSet);
                        }
                    }
                } catch (NumberFormatException | SQLException e) {
                    // NumberFormatException most likely might be unreachable,
                    // but anyways...
                    // If we reach this point just remove files
                    recursiveDelete(fileOrDirectory);
                }
            }
        }

        return Result.success();
    }


    private void recursiveDelete(File fileOrDirectory) {

        File[] files = fileOrDirectory.listFiles();
        if (files != null) {
            for (File f : files)
                recursiveDelete(f);
        }

        // File.delete removes only empty directories, hence children are deleted first.
        fileOrDirectory.delete();
    }
}
