/*
 * Resolves where downloads are stored and the auto-download limits from the default
 * SharedPreferences: the maximum storage size, whether auto-deletes are allowed, and which delete
 * protection flags apply. Each value is read lazily into a nullable field on first access and kept
 * there. The instance registers itself as a change listener, so a change to a relevant key nulls
 * the matching field and the next getter call rereads it. The directory path falls back from the
 * custom path to the chosen path, then to the app's external music folder, and finally to its
 * internal files folder.
 */
package de.MellaNo.ManiDroid.services.helper;

import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

import de.MellaNo.ManiDroid.AppController;
import de.MellaNo.ManiDroid.services.db.ManitobaSet;
import de.MellaNo.ManiDroid.services.downloader.enumAutoDeleteProtectionFlags;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class DownloaderLookup implements SharedPreferences.OnSharedPreferenceChangeListener {
    private static final String PREF_AUTODOWNLOADER_ALLOW_DELETE = "pref_autodownloader_allow_delete";
    private static final String PREF_AUTODOWNLOADER_DELETE_PROTECTION_FLAGS = "pref_autodownloader_delete_protection_flags";
    private static final String PREF_MAX_DOWNLOAD_STORAGE_SIZE = "pref_max_download_storage_size";
    public static final String PREF_DOWNLOAD_DIRECTORY = "pref_download_directory";
    public static final String PREF_DOWNLOAD_DIRECTORY_CUSTOM = "pref_download_directory_custom";
    /**
     * Shared instance created by getInstance. The constructor is public too, and each object built
     * through it registers its own listener.
     */
    private static DownloaderLookup instance;
    private final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(AppController.getInstance());
    /**
     * Lazy caches: null means the value has not been read yet or was invalidated by
     * onSharedPreferenceChanged.
     */
    private File externalMusicDir;
    private String downloadDirectoryPath;
    private Long maxDownloadStorageSize;
    private Boolean allowAutoDeletes;
    private Set<enumAutoDeleteProtectionFlags> downloaderDeleteProtectionFlags;

    public static synchronized DownloaderLookup getInstance() {
        if (instance == null) {
            instance = new DownloaderLookup();
        }
        return instance;
    }

    public DownloaderLookup() {
        sharedPreferences.registerOnSharedPreferenceChangeListener(this);
    }

    public File getDownloadDirectory() {
        String downloadDirectoryPathAsString = getDownloadDirectoryPathAsString();
        return downloadDirectoryPathAsString != null ? new File(downloadDirectoryPathAsString) : null;
    }

    public File getDownloadDirectoryForSet(ManitobaSet set) {
        // Each set gets its own subfolder named by its nid: a base of /storage/Music and nid 42
        // give /storage/Music/42.
        return new File(getDownloadDirectoryPathAsString() + "/"+ set.getNid());
    }

    public long getMaxDownloadStorageSize() {
        if (maxDownloadStorageSize == null) {
            maxDownloadStorageSize = sharedPreferences.getLong(PREF_MAX_DOWNLOAD_STORAGE_SIZE, Long.MAX_VALUE);
            // Long.MAX_VALUE marks "no limit configured". The total size of the download
            // directory's volume is used instead and is cached until the directory changes.
            if (maxDownloadStorageSize == Long.MAX_VALUE) {
                File dlDir = getDownloadDirectory();
                maxDownloadStorageSize = dlDir.getTotalSpace();
            }
        }
        return maxDownloadStorageSize;
    }

    public boolean isAutoDeleteAllowed() {
        if (allowAutoDeletes == null) {
            allowAutoDeletes = sharedPreferences.getBoolean(PREF_AUTODOWNLOADER_ALLOW_DELETE, false);
        }
        return allowAutoDeletes;
    }

    public Set<enumAutoDeleteProtectionFlags> getDownloaderDeleteProtectionFlags() {
        if (downloaderDeleteProtectionFlags == null) {
            // Flags are stored as enum constant names, and valueOf throws IllegalArgumentException
            // for a name with no matching constant. An unset key gives an empty set, which means
            // no protection flags.
            final Set<String> values = sharedPreferences.getStringSet(PREF_AUTODOWNLOADER_DELETE_PROTECTION_FLAGS, Collections.<String>emptySet());
            downloaderDeleteProtectionFlags = new HashSet<>(values.size());
            for (final String val : values) {
                downloaderDeleteProtectionFlags.add(enumAutoDeleteProtectionFlags.valueOf(val));
            }
        }
        return downloaderDeleteProtectionFlags;
    }

    private String getDownloadDirectoryPathAsString() {
        if (downloadDirectoryPath == null) {
            final File externalMusicDir = getExternalMusicDir();
            final String downloadPath = sharedPreferences.getString(PREF_DOWNLOAD_DIRECTORY,
                    externalMusicDir != null ? externalMusicDir.toString() : null);
            final String customDownloadPath = sharedPreferences.getString(PREF_DOWNLOAD_DIRECTORY_CUSTOM,
                    downloadPath);
            // An empty custom path counts as unset. With a directory pref of /a, a custom value of
            // '' gives /a, a custom value of /b gives /b, and neither pref set gives the external
            // music folder.
            downloadDirectoryPath = (customDownloadPath != null && !customDownloadPath.isEmpty()) ? customDownloadPath : downloadPath;
        }
        return downloadDirectoryPath;
    }

    private File getExternalMusicDir() {
        if (externalMusicDir == null) {
            // Falls back to internal storage when getExternalFilesDir returns null, as it does
            // when shared storage is not available.
            externalMusicDir = AppController.getInstance().getExternalFilesDir(Environment.DIRECTORY_MUSIC);
            if (externalMusicDir == null) {
                externalMusicDir = AppController.getInstance().getFilesDir();
            }
        }
        return externalMusicDir;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only the keys this class reads are handled; any other key leaves all caches intact.
        if (PREF_DOWNLOAD_DIRECTORY.equals(key) || PREF_DOWNLOAD_DIRECTORY_CUSTOM.equals(key)) {
            downloadDirectoryPath = null;
            // A size read from the old directory's volume goes with it.
            maxDownloadStorageSize = null;
        } else if (PREF_AUTODOWNLOADER_ALLOW_DELETE.equals(key)) {
            allowAutoDeletes = null;
        } else if (PREF_AUTODOWNLOADER_DELETE_PROTECTION_FLAGS.equals(key)) {
            downloaderDeleteProtectionFlags = null;
        } else if (PREF_MAX_DOWNLOAD_STORAGE_SIZE.equals(key)) {
            maxDownloadStorageSize = null;
        }
    }
}
