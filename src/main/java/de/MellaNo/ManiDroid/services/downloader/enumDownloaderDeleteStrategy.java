/*
 * Names two delete strategies; no behavior is attached to these constants.
 */
package de.MellaNo.ManiDroid.services.downloader;

public enum enumDownloaderDeleteStrategy {
    voted_only,
    oldest_first,
}
