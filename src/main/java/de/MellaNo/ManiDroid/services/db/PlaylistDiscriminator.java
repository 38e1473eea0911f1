/*
 * Lets playlist-like objects be compared by a string identity.
 */
package de.MellaNo.ManiDroid.services.db;

public interface PlaylistDiscriminator {
    String getUniqueID();

    boolean equalTo(PlaylistDiscriminator discriminator);
}
