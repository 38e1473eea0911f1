package de.MellaNo.ManiDroid.services.downloader;

import androidx.core.content.FileProvider;

/**
 * Inherits all behavior from AndroidX FileProvider and declares no members.
 */
public class GenericFileProvider extends FileProvider {
}
