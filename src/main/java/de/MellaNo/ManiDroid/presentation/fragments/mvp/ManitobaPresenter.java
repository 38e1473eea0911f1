/*
 * Actions on Manitoba sets and tracks. List views pass the IDs of selected rows for download, file
 * deletion and playlist changes, and pass single IDs to play, vote on, bookmark, disable, edit or
 * share a set. Methods that open another screen or chooser take a Context or Fragment from the
 * caller. loadSet returns a ManitobaSet, and the isSetIsPlayed and isTrackIsPlayed checks answer
 * per ID.
 */
package de.MellaNo.ManiDroid.presentation.fragments.mvp;

import android.content.Context;

import androidx.fragment.app.Fragment;

import de.MellaNo.ManiDroid.services.db.ManitobaSet;

import java.util.List;

public interface ManitobaPresenter {

    void downloadSets(List<Integer> selectedSetIDs);

    void downloadTracks(List<Integer> selectedTrackIDs);

    boolean isSetIsPlayed(int setID);

    void gotoGenreFragment(int genreID, String genreName);

    void gotoDjFragment(int djID, String djName);

    void deleteFilesFromSets(List<Integer> selectedSetIDs);

    void deleteFilesFromTracks(List<Integer> selectedTrackIDs);

    void disableSet(int setId);

    void startSetEditor(Context context, int setId);

    void startShareSetLink(Context context, int setId, String setName);

    void deleteTracksFromPlaylist(List<Integer> removeFromPlaylistIds);

    /**
     * RecyclerViewActionMode passes false for its add action and true for its replace action; the
     * two calls differ only in this flag.
     */
    void startPlaylistChooser4Sets(Fragment fragment, List<Integer> selectedItemIds, boolean replace);

    void startPlaylistChooser4Tracks(Fragment fragment, List<Integer> selectedTrackIDs);

    boolean isTrackIsPlayed(int _id);

    void startPlayerWithTrack(int _id);

    void startPlayer(Integer setID);

    void voteSet(Integer setID, String title, Integer vote);

    ManitobaSet loadSet(int setID);

    void bookmarkSet(int setId, String name, boolean doBookmark);
}
