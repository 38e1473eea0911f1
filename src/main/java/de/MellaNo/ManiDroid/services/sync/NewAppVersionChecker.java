/*
 * Checks a release channel for a newer app version, downloads its APK into a target directory
 * unless that file already exists, and attaches an install intent. downloadNewVersion chains these
 * steps in order: fetch, newer-version filter, filename validation, conditional download, intent
 * creation. The Maybe is empty when the version is not newer. A download is written to a temp
 * file, renamed into place, and then other prefixed APK files in the directory are deleted.
 */
package de.MellaNo.ManiDroid.services.sync;

import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import de.MellaNo.ManiDroid.AppController;
import de.MellaNo.ManiDroid.presentation.activities.manidroid.ManiDroidAppActivity;

import io.reactivex.Maybe;
import io.reactivex.Single;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import okhttp3.ResponseBody;

public class NewAppVersionChecker {

    /**
     * Temp files get this prefix, and cleanup deletes only files whose names start with it.
     */
    static final String MANIDROID_APK_PREFIX = "ManiDroid-";

    /**
     * The download request is passed in unconditionally, but it is subscribed only when the target
     * file is missing.
     */
    public static Maybe<AppVersionDto> downloadNewVersion(File targetPath, AppVersionApi api, String release, int currentVersionCode, String versionName) {
        return api.getVersion(release)
                .filter(version -> version.isNewVersion(currentVersionCode, versionName))
                .map(version -> enrichWith(version, targetPath, release))
                .flatMap(version -> downloadIfNeeded(version, api.download(release)).toMaybe())
                .map(NewAppVersionChecker::createIntentForNewAppVersionInstall);
    }

    private static AppVersionDto enrichWith(AppVersionDto appVersionDto, File targetPath, String release) {
        appVersionDto.setReleaseName(release);
        String filename = appVersionDto.getFilenameForDownload();
        File downloadFile = new File(targetPath, filename);
        // Rejects names that would leave targetPath. For example, "sub/app.apk" gives a File named
        // "app.apk", which differs from the input, so it throws; "." and ".." are refused
        // explicitly.
        if (!downloadFile.getName().equals(filename) || ".".equals(filename) || "..".equals(filename)) {
            throw new IllegalArgumentException("Ungültiger Dateiname für Download: " + filename);
        }
        appVersionDto.setDownloadFile(downloadFile);
        return appVersionDto;
    }

    /**
     * An existing file makes the filter empty, so switchIfEmpty passes the version through without
     * downloading.
     */
    private static Single<AppVersionDto> downloadIfNeeded(AppVersionDto version, Single<ResponseBody> download) {

        return Single.just(version.getDownloadFile())
                .filter(file -> !file.exists())
                .flatMap(file -> download.map(body -> saveBodyToFile(version, body, file)).toMaybe())
                .switchIfEmpty(Single.just(version));
    }

    /**
     * The whole body is read into memory before writing. The temp file sits in the target
     * directory so the rename stays within one directory.
     */
    private static AppVersionDto saveBodyToFile(AppVersionDto version, ResponseBody body, File targetFile) throws IOException {
        if (!targetFile.getParentFile().exists())
            targetFile.getParentFile().mkdirs();

        File tmpFile = File.createTempFile(MANIDROID_APK_PREFIX, ".apk", targetFile.getParentFile());
        try (ResponseBody source = body; FileOutputStream fos = new FileOutputStream(tmpFile)) {
            fos.write(source.bytes());
        }

        if (tmpFile.renameTo(targetFile)) {
            removeOldDownloads(targetFile.getParentFile(), targetFile.getName());
        } else {
            throw new IOException("Fehler beim Download verschieben!");
        }

        return version;
    }

    /**
     * listFiles returns null on I/O errors, which is why the null check guards the loop.
     */
    private static void removeOldDownloads(File downloadDir, String excludeFilename) {
        File[] oldDownloads = downloadDir.listFiles(pathname -> pathname.getName().startsWith(MANIDROID_APK_PREFIX) && !pathname.getName().equals(excludeFilename));
        if (oldDownloads != null && oldDownloads.length > 0) {
            for (File oldDownload : oldDownloads) {
                oldDownload.delete();
            }
        }
    }

    private static AppVersionDto createIntentForNewAppVersionInstall(AppVersionDto appVersion) {
        AppController context = AppController.getInstance();
        // APK soll in Typ verändert werden, damit Android weiss, wie es damit umgehen soll.
        Uri apkUri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", appVersion.getDownloadFile());
        // The read grant lets the installer open the content URI, and FLAG_ACTIVITY_NEW_TASK
        // allows starting from the application context.
        Intent intent = new Intent(context, ManiDroidAppActivity.class)
                .setAction("Action.app.update")
                .setDataAndType(apkUri, "application/vnd.android.package-archive")
                .setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        appVersion.setInstallIntent(intent);
        return appVersion;
    }

}
