/*
 * Contextual action bar for a multi-select recycler list. It inflates the menu resource given at
 * construction, and on each action reads the selected item IDs from the controller and hands them
 * to the presenter. The controller must be assigned through assignRecyclerViewController before
 * the action mode starts, since creation, item clicks and destruction all call it. Downloads,
 * playlist actions and playlist removal finish the mode at once; file deletion first asks the user
 * to confirm.
 */
package de.MellaNo.ManiDroid.presentation.fragments.mvp;

import android.content.DialogInterface;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;

import de.MellaNo.ManiDroid.R;

import java.util.List;

public class RecyclerViewActionMode implements ActionModeCallback4RecyclerViews {

    private final ManitobaPresenter presenter;
    /**
     * Menu resource inflated into each new action mode; only items with the cab_ IDs handled below
     * do anything, and any other item returns false.
     */
    private final int menuId;
    private RecyclerViewController controller;

    public RecyclerViewActionMode(ManitobaPresenter presenter, int menuId) {
        this.presenter = presenter;
        this.menuId = menuId;
    }

    @Override
    public void assignRecyclerViewController(RecyclerViewController controller) {
        this.controller = controller;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        MenuInflater inflater = mode.getMenuInflater();
        inflater.inflate(menuId, menu);
        // Lets the controller know the mode now exists, so the list can keep it and the selection
        // in step.
        controller.onCreateActionMode(mode);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false reports that the menu was not changed; nothing is adjusted after
        // creation.
        return false;
    }

    @Override
    public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {
        // The IDs are read once per click, before any dialog opens, so the delete callbacks act on
        // this snapshot even if the selection changes while the dialog is showing.
        final List<Integer> selectedItems = controller.getSelectedItemIDs();
        switch (item.getItemId()) {
            case R.id.cab_download_sets:
                presenter.downloadSets(selectedItems);
                mode.finish();
                return true;

            case R.id.cab_download_tracks:
                presenter.downloadTracks(selectedItems);
                mode.finish();
                return true;

            // The mode is finished only when the user confirms; the negative button just dismisses
            // the dialog and leaves the action mode and selection intact.
            case R.id.cab_delete_sets:
                AlertDialog.Builder builderSets = new AlertDialog.Builder(controller.getContext());
                builderSets.setMessage("Möchten Sie die Dateien der ausgewählten Einträge wirklich löschen?")
                        .setPositiveButton("Ja", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                presenter.deleteFilesFromSets(selectedItems);
                                mode.finish();
                            }
                        })
                        .setNegativeButton("Nein", null)
                        .show();
                return true;

            case R.id.cab_delete_tracks:
                AlertDialog.Builder builderTracks = new AlertDialog.Builder(controller.getContext());
                builderTracks.setMessage("Möchten Sie die Dateien der ausgewählten Einträge wirklich löschen?")
                        .setPositiveButton("Ja", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                presenter.deleteFilesFromTracks(selectedItems);
                                mode.finish();
                            }
                        })
                        .setNegativeButton("Nein", null)
                        .show();
                return true;

            // Both playlist entries use the hosting fragment as the chooser's parent and differ
            // only in the replace flag.
            case R.id.cab_playlist_add:
                presenter.startPlaylistChooser4Sets(controller.getParentFragment(), selectedItems, false);
                mode.finish();
                return true;

            case R.id.cab_playlist_replace:
                presenter.startPlaylistChooser4Sets(controller.getParentFragment(), selectedItems, true);
                mode.finish();
                return true;

            case R.id.cab_playlist_del:
                presenter.deleteTracksFromPlaylist(selectedItems);
                mode.finish();
                return true;

            // Returning false for unknown items lets other handlers process them.
            default:
                return false;
        }
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Hands teardown to the controller, which owns the selection state.
        controller.onDestroyActionMode(mode);
    }

}
