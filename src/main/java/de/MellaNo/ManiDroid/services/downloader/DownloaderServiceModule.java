/*
 * Declares an empty Dagger module that contributes no bindings.
 */
package de.MellaNo.ManiDroid.services.downloader;

@dagger.Module
public abstract class DownloaderServiceModule {
}
