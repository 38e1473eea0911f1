/*
 * Feeds autocomplete suggestions from an ORMLite DAO through a CursorAdapter. The constructor
 * loads every row sorted by nameColumn and installs the raw Android cursor. Filtering runs a LIKE
 * substring query on the same column. getItem maps the cursor's current row back into an entity,
 * reusing the object cache of the latest query.
 */
package de.MellaNo.ManiDroid.presentation.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.j256.ormlite.android.AndroidDatabaseResults;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;

import de.MellaNo.ManiDroid.R;

import java.sql.SQLException;

public class AutocompleteCursorAdapter<E> extends CursorAdapter {
    private String nameColumn;
    private Dao<E, Integer> dao;
    private QueryBuilder<E, Integer> queryBuilder;
    /**
     * Result of the most recent query; getItem reuses its object cache.
     */
    private AndroidDatabaseResults lastQueryResult;

    public AutocompleteCursorAdapter(Context context, Dao<E, Integer> dao, String nameColumn) {
        super(context, null, 0);
        this.nameColumn = nameColumn;
        this.dao = dao;
        this.queryBuilder = dao.queryBuilder();
        // Ordering is set on the shared builder, so the filter queries are sorted too.
        this.queryBuilder.orderBy(nameColumn, true);
        try {
            lastQueryResult = (AndroidDatabaseResults) dao.iterator(queryBuilder.prepare()).getRawResults();
            changeCursor(lastQueryResult.getRawCursor());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public Object getItem(int position) {
        // Called only to move the cursor to position; mapSelectStarRow below reads the current
        // row.
        super.getItem(position);
        AndroidDatabaseResults result = new AndroidDatabaseResults(getCursor(), lastQueryResult.getObjectCache());
        try {
            return dao.mapSelectStarRow(result);
        } catch (CursorIndexOutOfBoundsException e) {
            // A position past the last row yields null instead of an exception.
            return null;
        } catch (SQLException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    @Override
    public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
        // A filter query provider set on the adapter takes precedence over the LIKE query.
        if (getFilterQueryProvider() != null) {
            return getFilterQueryProvider().runQuery(constraint);
        }
        try {
            // The constraint is wrapped for a substring match and bound as a SelectArg parameter:
            // "ab" becomes "%ab%", which matches "Fabian".
            lastQueryResult = (AndroidDatabaseResults) dao.iterator(queryBuilder.where().like(nameColumn, new SelectArg("%" + constraint + "%")).prepare()).getRawResults();
            return lastQueryResult.getRawCursor();
        } catch (SQLException e) {
            // On an SQL error no cursor is returned, so no suggestions appear.
            return null;
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.autocomplete_item, parent, false);
        bindView(v, context, cursor);
        return v;
    }

    @Override
    public String convertToString(Cursor cursor) {
        // Gives the text placed in the field when a suggestion is chosen.
        int columnIndex = cursor.getColumnIndex(nameColumn);
        return cursor.getString(columnIndex);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        TextView djName = view.findViewById(R.id.autocomplete_item_name);
        djName.setText(cursor.getString(cursor.getColumnIndexOrThrow(nameColumn)));
    }
}
