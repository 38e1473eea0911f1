// Stand-in for the unavailable library de.MellaNo.lib.recyclerviews, written from the app's calls.
package de.MellaNo.lib.recyclerviews;

import android.database.Cursor;

import androidx.recyclerview.widget.RecyclerView;

import com.j256.ormlite.android.AndroidDatabaseResults;
import com.j256.ormlite.dao.CloseableIterator;

import java.sql.SQLException;

/**
 * RecyclerView adapter over the rows of an OrmLite iterator on Android. The count and the position
 * come from the Cursor behind the iterator; the iterator's own row mapper turns a row into an item.
 */
public abstract class CursorAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
	private CloseableIterator<T> iterator;

	public CursorAdapter(CloseableIterator<T> iterator) {
		this.iterator = iterator;
	}

	public abstract void onBindViewHolder(VH holder, T item);

	@Override
	public void onBindViewHolder(VH holder, int position) {
		T item = getItem(position);
		if (item != null) {
			onBindViewHolder(holder, item);
		}
	}

	@Override
	public int getItemCount() {
		Cursor cursor = getCursor();
		return cursor != null ? cursor.getCount() : 0;
	}

	/** The item at this position, or null when there is none. */
	public T getItem(int position) {
		Cursor cursor = getCursor();
		if (cursor == null || position < 0 || !cursor.moveToPosition(position)) {
			return null;
		}
		try {
			// a move by 0 maps the row the cursor stands on
			return iterator.moveRelative(0);
		} catch (SQLException e) {
			throw new IllegalStateException("cannot map row " + position, e);
		}
	}

	/** Takes over a new iterator (null for none) and closes the one held before. */
	public void assignNewCursor(CloseableIterator<T> newIterator) {
		CloseableIterator<T> old = iterator;
		iterator = newIterator;
		if (old != null && old != newIterator) {
			old.closeQuietly();
		}
	}

	/** Runs the query again on the same cursor, so later reads see the changed rows. */
	@SuppressWarnings("deprecation")
	public void requery() {
		Cursor cursor = getCursor();
		if (cursor != null) {
			cursor.requery();
		}
	}

	private Cursor getCursor() {
		if (iterator == null) {
			return null;
		}
		Cursor cursor = ((AndroidDatabaseResults) iterator.getRawResults()).getRawCursor();
		return cursor.isClosed() ? null : cursor;
	}
}
