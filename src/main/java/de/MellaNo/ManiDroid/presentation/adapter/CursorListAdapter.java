package de.MellaNo.ManiDroid.presentation.adapter;

import android.content.Context;
import android.database.Cursor;
import android.widget.SimpleCursorAdapter;

/**
 * Maps the columns in from onto the views in to, one row per cursor row. Swapping in a new cursor
 * closes the old one, because its owner hands it over and keeps no reference.
 */
public class CursorListAdapter extends SimpleCursorAdapter {

    public CursorListAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
    }

    @Override
    public Cursor swapCursor(Cursor c) {
        Cursor old = super.swapCursor(c);
        if (old != null && old != c)
            old.close();
        return old;
    }
}
