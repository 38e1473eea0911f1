package de.MellaNo.ManiDroid.presentation.fragments.mvp;

import android.view.ActionMode;

/**
 * Spezialisierung eines ActionModeCallbacks um dieses an einenm RecyclerViewController zu binden
 */
public interface ActionModeCallback4RecyclerViews extends ActionMode.Callback {
	/**
	 * vor dem Starten des ActionModes wird der RecyclerViewController an diesen Callback übergeben
	 * @param recyclerViewController
	 */
	public void assignRecyclerViewController(RecyclerViewController recyclerViewController);
}
