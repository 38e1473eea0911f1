/*
 * Shows a dialog that lets the user either pick an existing playlist or create a new one by name.
 * The static factory stores a title resource and a reply Intent in the arguments, onCreate reads
 * them back, and onCreateDialog builds an AlertDialog whose header holds the name field and create
 * button and whose list is a cursor over all playlists sorted by name. Picking a row hands the
 * playlist id and the reply Intent to the target fragment's onActivityResult. Creating a playlist
 * inserts it, refreshes the list's cursor and posts a PlaylistAddCommandEvent on the EventBus. The
 * adapter is only assigned in onCreateDialog, and both the create button and onDestroy rely on it.
 */
package de.MellaNo.ManiDroid.presentation.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;
import com.j256.ormlite.android.AndroidDatabaseResults;

import dagger.android.support.DaggerDialogFragment;

import de.MellaNo.ManiDroid.R;
import de.MellaNo.ManiDroid.presentation.adapter.CursorListAdapter;
import de.MellaNo.ManiDroid.services.AnalyticsEventLogger;
import de.MellaNo.ManiDroid.services.dao.DaoPool;
import de.MellaNo.ManiDroid.services.db.Playlist;
import de.MellaNo.ManiDroid.services.events.playlist.PlaylistAddCommandEvent;
import de.greenrobot.event.EventBus;

import java.sql.SQLException;
import java.util.Collections;

import javax.inject.Inject;

public class PlaylistChooserFragment extends DaggerDialogFragment {

	/**
	 * Set by PlaylistChooserFragment_MembersInjector and used both for inserting playlists and for
	 * the list query.
	 */
	@Inject
	DaoPool daoPool;
	
	private int dialogTitleResId;
	/**
	 * Passed back unchanged as the data argument of the target's onActivityResult.
	 */
	private Intent answer;
	private Drawable divider;
	private InputMethodManager inputManager;
	private CursorListAdapter adapter;

	/**
	 * Values go into the argument Bundle so they are still there when the fragment is recreated,
	 * and the keys must match the ones read in onCreate.
	 */
	public static PlaylistChooserFragment instance(int dialogTitleResId, Intent answer) {
		PlaylistChooserFragment instance = new PlaylistChooserFragment();
		Bundle args = new Bundle();
		args.putInt("titleResId", dialogTitleResId);
		args.putParcelable("answer", answer);
		instance.setArguments(args);
		return instance;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AnalyticsEventLogger.logGotoFragment(getContext(), "PlaylistChooser");
		dialogTitleResId = getArguments().getInt("titleResId");
		answer = (Intent) getArguments().getParcelable("answer");
		// Reads the theme's list divider drawable so the dialog list matches other lists, and the
		// TypedArray is recycled right after the single read.
		int[] attrs = new int[] { android.R.attr.listDivider };
		TypedArray ta = getContext().obtainStyledAttributes(attrs);
		divider = ta.getDrawable(0);
		ta.recycle();
		inputManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Closes the list's cursor with the dialog.
		adapter.changeCursor(null);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(dialogTitleResId);
		View rootView = getActivity().getLayoutInflater().inflate(R.layout.playlist_chooser, null);
		final TextInputLayout textInputLayout = rootView.findViewById(R.id.playlist_name_label);
		textInputLayout.setErrorEnabled(true);
		final EditText newPlaylistName = rootView.findViewById(R.id.playlist_name);
		Button newPlaylistButton = rootView.findViewById(R.id.createNewPlaylistBtn);
		newPlaylistButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimming makes a name of only spaces count as empty, so it gets the error
				// instead of an insert.
				String name = newPlaylistName.getText().toString().trim();
				if (name.isEmpty()) {
					textInputLayout.setError("Ein leerer Playlistname ist nicht erlaubt!");
				} else {
					Playlist playlist = new Playlist(name);
					try {
						// Any SQLException from this insert lands in the catch below and is shown
						// as the name-already-exists message.
						daoPool.getDaoPlaylist().create(playlist);
						textInputLayout.setError(null);
						newPlaylistName.setText(null);
						newPlaylistName.clearFocus();
						// A fresh query replaces the list's cursor so the new playlist shows up in
						// its sorted place.
						adapter.changeCursor(getCursor());
						// Posted only after a successful insert, with a one-element id list built
						// from the stored playlist.
						EventBus.getDefault().post(
								new PlaylistAddCommandEvent(playlist).addPlaylist(
										Collections.singletonList(playlist.getId())));
						hideKeyboard(v.getContext());
					} catch (SQLException e) {
						textInputLayout.setError("Eine Playlist mit dem Namen <" + name + "> existiert bereits!");
					}
				}
			}
		});
		builder.setView(rootView);
		// The adapter maps the playlist_name column to the row's text1 view and is kept in the
		// field for the create button and onDestroy.
		builder.setAdapter(adapter = new CursorListAdapter(getContext(), android.R.layout.simple_list_item_1, getCursor(),
				new String[] { "playlist_name" }, new int[] { android.R.id.text1 }, 0), (dialog, which) -> {
					// The cursor adapter returns its cursor moved to the clicked row, so reading
					// _id there yields the chosen playlist's id.
					ListView lw = ((AlertDialog) dialog).getListView();
					Cursor selectedRow = (Cursor) lw.getAdapter().getItem(which);
					int playlistID = selectedRow.getInt(selectedRow.getColumnIndex("_id"));
					// The playlist id travels in the resultCode slot, so the caller must have set
					// a target fragment and request code before showing the dialog.
					getTargetFragment().onActivityResult(getTargetRequestCode(), playlistID, PlaylistChooserFragment.this.answer);
				});
		AlertDialog result = builder.create();
		// The list view is only reachable once the dialog is created, so the divider is applied
		// after create().
		result.getListView().setDivider(divider);
		result.getListView().setDividerHeight(1);
		return result;
	}

	// -----------------------------------------------------------------------
	// PRIVATES
	// -----------------------------------------------------------------------
	private void hideKeyboard(Context context) {
		inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The name field has just lost focus, so the dialog may have no focused view left.
		inputManager.hideSoftInputFromWindow(getDialog().getWindow().getDecorView().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * Builds an ORMLite query ordered by playlist_name ignoring case (so Alpha, beta, Gamma rather
	 * than Alpha, Gamma, beta) and unwraps the raw Android cursor from its iterator. A
	 * SQLException is rethrown unchecked because the callers cannot declare it.
	 */
	private Cursor getCursor() {
		try {
			return ((AndroidDatabaseResults) daoPool.getDaoPlaylist().queryBuilder()
					.orderByRaw("playlist_name COLLATE NOCASE").iterator().getRawResults()).getRawCursor();
		} catch (SQLException e) {
			throw new RuntimeException(e.getMessage(), e);
		}
	}

}
