/*
 * Serializable holder for the id list, replace flag and target playlist id that the playlist-add
 * jobs read through Lombok-generated getters.
 */
package de.MellaNo.ManiDroid.services.jobs;

import java.io.Serializable;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class PlaylistAddJobParam implements Serializable {

    private boolean idsAreSetIDs;
    private List<Integer> ids;
    private boolean replace;
    private int playlistId;

    public PlaylistAddJobParam() {

    }
}
