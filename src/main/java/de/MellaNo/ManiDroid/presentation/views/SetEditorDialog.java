/*
 * Full-screen dialog that loads one set by id and lets the user pick at most one DJ in a token
 * field and a group of genres in a multi-choice popup. On Save it writes the set and its genre
 * links to the database, then starts UpdateSetJob. The constructor wires every widget from the
 * loaded set. selectedGenres is shared with the popup built by ViewTools: the popup's Ok button
 * rewrites it, and saveSet reads it later.
 */
package de.MellaNo.ManiDroid.presentation.views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.MultiAutoCompleteTextView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;

import com.tokenautocomplete.TokenCompleteTextView;

import de.MellaNo.ManiDroid.R;
import de.MellaNo.ManiDroid.presentation.adapter.AutocompleteCursorAdapter;
import de.MellaNo.ManiDroid.services.dao.DaoPool;
import de.MellaNo.ManiDroid.services.db.ManitobaDJ;
import de.MellaNo.ManiDroid.services.db.ManitobaGenre;
import de.MellaNo.ManiDroid.services.db.ManitobaSet;
import de.MellaNo.ManiDroid.services.db.ManitobaSet2Genre;
import de.MellaNo.ManiDroid.services.db.SelectableEntity;
import de.MellaNo.ManiDroid.services.jobs.set.UpdateSetJob;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class SetEditorDialog extends AppCompatDialog {

    private final EntityCompletionTextView viewDjSelect;
    private final Spinner viewGenreAssignMode;

    // db data
    private DaoPool daoPool;
    private ManitobaSet manitobaSet;

    /**
     * allGenres holds every genre ordered by name. selectedGenres starts from the set's existing
     * links and is replaced in place by the selector dialog.
     */
    private List<SelectableEntity> allGenres;
    private List<SelectableEntity> selectedGenres;

    public SetEditorDialog(Context context, final int nid, DaoPool daoPool) {
        super(context);
        final Context _context = context;
        setContentView(R.layout.set_editor);

        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        this.daoPool = daoPool;
        try {
            // SQL errors are rethrown unchecked, so a failed lookup aborts construction of the
            // dialog.
            this.manitobaSet = daoPool.getDaoSets().queryForId(nid);
        } catch (SQLException e) {
            throw new RuntimeException(e.getMessage(), e);
        }

        setTitle("Set Bearbeiten");

        TextView title = findViewById(R.id.set_edit_title);
        title.setText(manitobaSet.getTitle());

        // dj selection
        CursorAdapter djListAdapter = new AutocompleteCursorAdapter<ManitobaDJ>(getContext(), this.daoPool.getDaoDj(), "dj_name");

        viewDjSelect = findViewById(R.id.set_edit_djlist);
        viewDjSelect.setAdapter(djListAdapter);
        viewDjSelect.setPrefix("neuer DJ:");
        // Suggestions appear from the second typed character. Duplicate tokens are refused, and
        // tapping a token deletes it.
        viewDjSelect.setThreshold(2);
        viewDjSelect.allowDuplicates(false);
        viewDjSelect.setTokenClickStyle(TokenCompleteTextView.TokenClickStyle.Delete);
        viewDjSelect.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());

        // An existing DJ becomes the initial token, so saving without edits keeps it.
        if (manitobaSet.getDj() != null) {
            viewDjSelect.addObject(manitobaSet.getDj());
        }
        // dj selection end

        // genres
        try {
            this.allGenres = new ArrayList<>();
            this.allGenres.addAll(this.daoPool.getDaoGenre().query(this.daoPool.getDaoGenre().queryBuilder().orderBy("name", true).prepare()));
        } catch (SQLException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
        TextView selectedGenresText = findViewById(R.id.genres_selected);

        this.selectedGenres = new ArrayList<>();
        // Links from the set's foreign collection are unwrapped to genre entities, so the selector
        // can mark them with List.contains against allGenres.
        for(ManitobaSet2Genre m2g : manitobaSet.getGenres()) {
            selectedGenres.add(m2g.getManitobaGenre());
        }

        Button popupStartBtn = findViewById(R.id.genres_start_popup);
        // The dialog is built once here. It writes the current selection into selectedGenresText
        // at once, and its Ok button later replaces both that text and selectedGenres.
        AlertDialog selectorDialog = ViewTools.buildSelectorDialog(getContext(), "Genres auswählen", allGenres, selectedGenres, selectedGenresText);
        popupStartBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectorDialog.show();
            }
        });
        // genres end

        viewGenreAssignMode = findViewById(R.id.set_edit_genre_assignment);
        // Positions 0 to 2 feed the switch in saveSet, so their order must stay as is.
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(context,
                android.R.layout.simple_spinner_dropdown_item,
                new String[]{"an Set hängen", "an DJ hängen", "vom DJ übernehmen"});
        viewGenreAssignMode.setAdapter(spinnerAdapter);

        viewGenreAssignMode.setSelection(0);


        // save set selection
        Button saveButton = findViewById(R.id.set_edit_save);
        // The dialog closes only when saveSet returns true. Any exception, including SQL errors,
        // is shown as a toast and leaves the dialog open.
        saveButton.setOnClickListener(v -> {
            try {
                if (saveSet())
                    dismiss();
            } catch (Exception e) {
                Toast.makeText(_context, "Fehler beim Set-Update:" + e.getMessage(), Toast.LENGTH_LONG).show();
            }
        });


        setOnDismissListener( dialog -> {
            // nothing to do yet
        });
    }

    /**
     * Returns false without writing anything when more than one DJ token exists. Otherwise it
     * stores the DJ, or null when there is no token, then the genre links, and then starts the
     * job.
     */
    private boolean saveSet() throws Exception {
        // UPDATE SET
        List<ManitobaDJ> dj = viewDjSelect.getObjects();
        if (dj.size() > 1) {
            Toast.makeText(getContext(), "Ein Set kann maximal einen DJ zugeordnet bekommen!", Toast.LENGTH_LONG).show();
            return false;
        }
        else if (dj.size() > 0) {
            manitobaSet.setDj(dj.get(0));
        }
        else {
            manitobaSet.setDj(null);
        }

        daoPool.getDaoSets().update(manitobaSet);


        // UPDATE SET GENRES
        int updateDJGenresMode = 0;
        // Position 0 stores the genres and passes mode 2. Position 1 stores them and passes mode
        // 1. Position 2 matches no case, so the links stay untouched and mode 0 is passed.
        switch(viewGenreAssignMode.getSelectedItemPosition()) {

            case 0: updateGenres(selectedGenres);
                    updateDJGenresMode = 2;
                    break;

            case 1: updateGenres(selectedGenres);
                    updateDJGenresMode = 1;
                    break;
        }

        UpdateSetJob.run(getContext(), manitobaSet.getNid(), updateDJGenresMode);

        return true;
    }

    /**
     * Adds a link for every selected genre, then deletes each existing link whose genre is no
     * longer selected. Example: old {A, B} and new {B, C} call createIfNotExists for B and C, then
     * delete the link to A.
     */
    private void updateGenres(List<SelectableEntity> newSelectedGenres) throws SQLException {
        for(SelectableEntity genre : newSelectedGenres) {
            ManitobaSet2Genre set2Genre = new ManitobaSet2Genre(manitobaSet, (ManitobaGenre)genre);
            daoPool.getDaoSets2Genre().createIfNotExists(set2Genre);
        }

        // Any link whose genre is in the new selection is kept, including links just created.
        for(ManitobaSet2Genre mg : manitobaSet.getGenres()) {
            if (!newSelectedGenres.contains(mg.getManitobaGenre()))
                daoPool.getDaoSets2Genre().delete(mg);
        }
    }

}
