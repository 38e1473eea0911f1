/*
 * Checked exception that FlashSpaceManager throws when download storage limits cannot be met,
 * optionally with a cause.
 */
package de.MellaNo.ManiDroid.services.downloader;

public class InsufficientSpaceException extends Exception {
    public InsufficientSpaceException(String detailMessage) {
        super(detailMessage);
    }

    public InsufficientSpaceException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
