/*
 * Shows a full-screen dialog that edits one serialized ManitobaFilter. On opening it copies each
 * filter setting into spinners, seek bars, chips, text fields and entity pickers. When the store
 * button is pressed it writes every widget value back into the same filter object. The filter
 * comes from the fragment arguments on first creation and from saved state after recreation.
 * onCreateView must run before saveFilterValues, because it binds the views and creates
 * selectedUsers and selectedGenres. Saving persists the filter through the filter DAO, starts
 * FetchFilterJob, posts a ManitobaFilterEvent on the default EventBus and dismisses the dialog.
 */
package de.MellaNo.ManiDroid.presentation.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CursorAdapter;
import android.widget.MultiAutoCompleteTextView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.android.material.chip.Chip;
import com.j256.ormlite.dao.Dao;
import com.tokenautocomplete.TokenCompleteTextView;

import dagger.android.support.DaggerDialogFragment;

import de.MellaNo.ManiDroid.R;
import de.MellaNo.ManiDroid.presentation.adapter.AutocompleteCursorAdapter;
import de.MellaNo.ManiDroid.presentation.views.EntityCompletionTextView;
import de.MellaNo.ManiDroid.presentation.views.ViewTools;
import de.MellaNo.ManiDroid.services.AnalyticsEventLogger;
import de.MellaNo.ManiDroid.services.dao.DaoPool;
import de.MellaNo.ManiDroid.services.db.ManitobaDJ;
import de.MellaNo.ManiDroid.services.db.ManitobaFilter;
import de.MellaNo.ManiDroid.services.db.ManitobaGenre;
import de.MellaNo.ManiDroid.services.db.ManitobaUser;
import de.MellaNo.ManiDroid.services.db.SelectableEntity;
import de.MellaNo.ManiDroid.services.db.enumManitobaBaseFilter;
import de.MellaNo.ManiDroid.services.db.enumManitobaFilterIntention;
import de.MellaNo.ManiDroid.services.db.enumManitobaFilterSort;
import de.MellaNo.ManiDroid.services.events.filter.ManitobaFilterEvent;
import de.MellaNo.ManiDroid.services.jobs.filter.FetchFilterJob;
import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

/**
 * Fragment that is used for editing the filter definition.
 */
public class FilterEditorFragment extends DaggerDialogFragment
{
    /**
     * Screen name passed to AnalyticsEventLogger each time the editor view is created.
     */
    public static final String FILTER_EDITOR = "FilterEditor";

    // base filter
    @BindView(R.id.filter_edit_basefilter) Spinner viewBaseFilter;

    // filter name
    @BindView(R.id.filter_edit_filtername) TextView viewFilterName;

    // last heard filter
    @BindView(R.id.filter_edit_lastheard_status) SeekBar viewHeardStatusSeekbar;
    /**
     * Label for the heard-status seek bar, filled by changeHearedStatusText.
     */
    @BindView(R.id.filter_edit_lastheard_status_text) TextView viewHeardStatusSeekbarText;

    // dj
    EntityCompletionTextView viewDjList;

    // search strings
    @BindView(R.id.filter_edit_searchstring) TextView viewSearchString;
    @BindView(R.id.filter_edit_searchstring_exclude) TextView viewSearchStringExclude;

    // genres
    @BindView(R.id.filter_edit_genreExclude) CompoundButton viewGenreExclude;

    // limits
    @BindView(R.id.filter_artist_limit) SeekBar viewFilterArtistLimit;
    @BindView(R.id.filter_artist_limit_text) TextView viewFilterArtistLimitText;
    @BindView(R.id.filter_ignore_voted_past_days) SeekBar viewFilterIgnoreVotesPastDays;
    @BindView(R.id.filter_ignore_voted_past_days_text) TextView viewFilterIgnoreVotesPastDaysText;

    // filter sort
    @BindView(R.id.filter_edit_filtersort) Spinner viewFilterSort;
    @BindView(R.id.filter_edit_filtersort_ascending) CompoundButton viewFilterSortAscending;

    // my votes
    @BindView(R.id.filter_edit_voted0) Chip viewFilterVoted0;
    /**
     * Each chip stands for a group of bits in the my-votes mask: voted0 is 0x01, voted1 is 0x06,
     * voted3 is 0x08 and voted5 is 0x30.
     */
    @BindView(R.id.filter_edit_voted1) Chip viewFilterVoted1;
    @BindView(R.id.filter_edit_voted3) Chip viewFilterVoted3;
    @BindView(R.id.filter_edit_voted5) Chip viewFilterVoted5;

    // offline sets?
    @BindView(R.id.filter_edit_only_offline_sets) Chip viewFilterOffline;

    // bookmarked sets?
    @BindView(R.id.filter_edit_bookmarked) Chip viewFilterBookmarked;

    // auto downloader
    @BindView(R.id.filter_edit_auto_download) CompoundButton viewAutoDownloaderActive;
    /**
     * Entry limit typed as free text; an empty field is saved as 0.
     */
    @BindView(R.id.filter_edit_auto_download_entry_limit) TextView viewAutoDownloaderEntryLimit;
    /**
     * Row holding the entry limit field, shown only while the auto downloader toggle is on.
     */
    @BindView(R.id.filter_label_auto_download_entry_limit) ViewGroup viewAutoDownloaderEntryLimitLayout;

    // data members
    @Inject
    DaoPool daoPool;

    /**
     * Cursor-backed DJ suggestions; its cursor is closed in onDestroyView.
     */
    private CursorAdapter djListAdapter;

    /**
     * Working filter; on save the widget values are copied into this object in place, and this
     * object is then persisted and posted.
     */
    private ManitobaFilter filter;
    private Unbinder unbinder;
    /**
     * Current uploader selection handed to the uploader selector dialog; null until
     * buildUserSelector runs, and read by saveFilterValues to build the user id list.
     */
    private List<SelectableEntity> selectedUsers;
    /**
     * Current genre selection shared with the genre selector dialog; it is filled in
     * buildGenresSelector and read on save.
     */
    private List<SelectableEntity> selectedGenres;

    /**
     * Stores the filter serialized under "filter", the same key onSaveInstanceState uses, so
     * onCreateView reads either source with one key.
     */
    public static FilterEditorFragment instance(ManitobaFilter filter)
    {
        FilterEditorFragment dialog = new FilterEditorFragment();

        Bundle args = new Bundle();
        args.putSerializable("filter", filter);
        dialog.setArguments(args);

        return dialog;
    }


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // No frame is drawn around the dialog, and it uses the app theme, so the editor fills the
        // screen like a normal page.
        setStyle(STYLE_NO_FRAME, R.style.AppTheme);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Saves the current filter object, so a recreated fragment resumes from it instead of from
        // the original arguments.
        outState.putSerializable("filter", filter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Serializable store;

        // After recreation the saved state takes precedence; on first creation savedInstanceState
        // is null and the arguments set by instance are used.
        if (savedInstanceState != null)
        {
            store = savedInstanceState.getSerializable("filter");
        }
        else
        {
            store = getArguments().getSerializable("filter");
        }

        filter = (ManitobaFilter) store;
        // Every filter opened here is marked as a user filter before its values are shown.
        filter.setFilterIntention(enumManitobaFilterIntention.USER_FILTER);

        AnalyticsEventLogger.logGotoFragment(getContext(), FILTER_EDITOR);

        View rootView = inflater.inflate(R.layout.filter_editor, container);
        // Binding must come before any widget access below; the unbinder is released in
        // onDestroyView.
        unbinder      = ButterKnife.bind(this, rootView);

        // set filter name
        viewFilterName.setText(filter.getFilterName());

        // set base filter
        ArrayAdapter<enumManitobaBaseFilter> baseFilterAdapter;
        baseFilterAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, enumManitobaBaseFilter.values());
        viewBaseFilter.setAdapter(baseFilterAdapter);
        // The selection index is the position of the stored enum constant within values(), the
        // same array the adapter shows.
        viewBaseFilter.setSelection(baseFilterAdapter.getPosition(filter.getBaseFilter()));

        // set filter sort
        ArrayAdapter<enumManitobaFilterSort> filterSortAdapter;
        filterSortAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, enumManitobaFilterSort.values());
        viewFilterSort.setAdapter(filterSortAdapter);
        viewFilterSort.setSelection(filterSortAdapter.getPosition(filter.getFilterSort()));

        viewFilterSortAscending.setChecked(filter.isFilterSortAscending());

        // set last heard filter
        viewHeardStatusSeekbar.setProgress(Math.min(filter.getLastHeardStatusMask(), 32) + 1);
        // Progress is the heard mask shifted by one: progress 0 is mask -1 ("egal"), 1 is mask 0
        // (never heard), 8 is not heard in the last 7 days, and 33 any mask above 31 (heard at
        // some time, stored as Integer.MAX_VALUE). The listener is attached after
        // setProgress, so the first label is set explicitly.
        viewHeardStatusSeekbar.setOnSeekBarChangeListener(onHeardStatusSeekbarListener());
        // The label is derived from the raw mask rather than the clamped progress. For mask
        // Integer.MAX_VALUE, mask + 1 wraps to Integer.MIN_VALUE; changeHearedStatusText then
        // subtracts 1, which wraps back to Integer.MAX_VALUE and hits its "irgendwann" case.
        changeHearedStatusText(filter.getLastHeardStatusMask() + 1);

        // set limit per artist
        viewFilterArtistLimit.setProgress(filter.getLimitPerArtist());
        // The range is 0 to 5 sets per artist. The listener is attached after the initial progress
        // is set, so the first label is set by the next explicit call.
        viewFilterArtistLimit.setMax(5);
        viewFilterArtistLimit.setOnSeekBarChangeListener(onArtistLimitSeekbarListener());
        changeArtistLimitText(filter.getLimitPerArtist());

        // set ignore sets voted past days
        viewFilterIgnoreVotesPastDays.setProgress(filter.getIgnoreSetsVotedPastDays());
        // The range is 0 to 31 days, where 0 means none; as with the artist limit, the first label
        // is set explicitly.
        viewFilterIgnoreVotesPastDays.setMax(31);
        viewFilterIgnoreVotesPastDays.setOnSeekBarChangeListener(onIgnoreSetsVotedPastDaysSeekbarListener());
        changeIgnoreVotesPastDaysText(filter.getIgnoreSetsVotedPastDays());

        // set my votes
        viewFilterVoted0.setChecked((filter.getMyVotesMask() & 1) > 0);
        // A chip is checked if any bit of its group is set. For example, mask 0x02 checks voted1,
        // and saving then writes the whole group, 0x06.
        viewFilterVoted1.setChecked((filter.getMyVotesMask() & 6) > 0);
        viewFilterVoted3.setChecked((filter.getMyVotesMask() & 8) > 0);
        viewFilterVoted5.setChecked((filter.getMyVotesMask() & 48) > 0);

        // set offline set filter
        viewFilterOffline.setChecked(filter.isOnlyOfflineSets());

        // set filter bookmarked only
        viewFilterBookmarked.setChecked(filter.isOnlyBookmarks());

        // set search strings
        viewSearchString.setText(filter.getSearchString());
        viewSearchStringExclude.setText(filter.getSearchStringExclude());

        // set genre stuff
        viewGenreExclude.setChecked(filter.isGenreListExcluded());

        // initialise auto downloader properties
        viewAutoDownloaderActive.setChecked(filter.getAutoDownloaderPriority() > 0);
        // String concatenation turns the int limit into text for the field.
        viewAutoDownloaderEntryLimit.setText("" + filter.getAutoDownloaderEntryLimit());
        // Only an active auto downloader, meaning priority above 0, reveals the entry limit row
        // here; onAutodownloadToggle keeps the row in step afterwards.
        if (filter.getAutoDownloaderPriority() > 0)
        {
            viewAutoDownloaderEntryLimitLayout.setVisibility(View.VISIBLE);
        }

        // init dj auto-complete
        djListAdapter = new AutocompleteCursorAdapter<>(getActivity(), daoPool.getDaoDj(), "dj_name");
        // viewDjList is not bound by ButterKnife; buildAutocomplete finds it and prefills tokens
        // from the filter's DJ ids. The adapter created just before this line draws suggestions
        // from the DJ DAO's "dj_name" column.
        viewDjList = buildAutocomplete(rootView, R.id.filter_edit_djlist, filter.getDjList(), daoPool.getDaoDj());
        viewDjList.setAdapter(djListAdapter);
        viewDjList.setPrefix("DJs:");
        // Suggestions start appearing after two typed characters.
        viewDjList.setThreshold(2);

        // init uploaders selector
        buildUserSelector(rootView);

        // init genres selector
        buildGenresSelector(rootView);

        return rootView;
    }

    /**
     * Only refreshes the label; the day count itself is read from the seek bar when saving.
     */
    private SeekBar.OnSeekBarChangeListener onIgnoreSetsVotedPastDaysSeekbarListener()
    {
        SeekBar.OnSeekBarChangeListener listener;
        listener = new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                changeIgnoreVotesPastDaysText(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
            }
        };

        return listener;
    }

    /**
     * 0 shows "keine"; any other value is formatted as a day count with German locale, so 7 gives
     * "7 Tage(n)".
     */
    private void changeIgnoreVotesPastDaysText(int limit)
    {
        switch (limit)
        {
            case 0:
                viewFilterIgnoreVotesPastDaysText.setText("keine");
                break;

            default:
                viewFilterIgnoreVotesPastDaysText.setText(String.format(Locale.GERMAN, "%d Tage(n)", limit));
                break;
        }
    }

    /**
     * Only refreshes the label; the per-artist limit is read from the seek bar when saving.
     */
    private SeekBar.OnSeekBarChangeListener onArtistLimitSeekbarListener()
    {
        SeekBar.OnSeekBarChangeListener listener;
        listener = new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                changeArtistLimitText(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
            }
        };

        return listener;
    }

    /**
     * 0 means no per-artist limit and 1 gets its own singular text; any other value is formatted
     * as a count, so 3 gives "3 Sets".
     */
    private void changeArtistLimitText(int limit)
    {
        switch (limit)
        {
            case 0:
                viewFilterArtistLimitText.setText("unbegrenzt");
                break;

            case 1:
                viewFilterArtistLimitText.setText("ein Set");
                break;

            default:
                viewFilterArtistLimitText.setText(String.format(Locale.GERMAN, "%d Sets", limit));
                break;
        }
    }

    private SeekBar.OnSeekBarChangeListener onHeardStatusSeekbarListener()
    {
        SeekBar.OnSeekBarChangeListener listener;
        listener = new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                changeHearedStatusText(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
            }
        };

        return listener;
    }

    /**
     * Takes seek bar progress and switches on progress - 1, which is the stored mask. 0 means
     * never heard, 32 or Integer.MAX_VALUE means heard at some time, and -1 means don't care. Any
     * other value n reads as not heard in the last n days, so progress 8 shows 7 days.
     */
    private void changeHearedStatusText(int progress)
    {
        switch (progress - 1)
        {
            case 0:
                viewHeardStatusSeekbarText.setText("noch nie gehört");
                break;

            case 32:
            case Integer.MAX_VALUE:
                viewHeardStatusSeekbarText.setText("irgendwann schon mal gehört");
                break;

            case -1:
                viewHeardStatusSeekbarText.setText("egal");
                break;

            default:
                viewHeardStatusSeekbarText.setText("nicht mehr gehört in den letzten " + (progress - 1) + " Tagen");
                break;
        }
    }

    /**
     * Generic over the entity type, so any DAO keyed by Integer can prefill tokens. Each stored id
     * is looked up and added as a token. An SQLException aborts view creation as a
     * RuntimeException.
     */
    private <E> EntityCompletionTextView buildAutocomplete(View rootView, int viewId, List<Integer> selectedIds, Dao<E, Integer> dao)
    {
        EntityCompletionTextView result = rootView.findViewById(viewId);

        // Duplicate tokens are rejected, and clicking a token deletes it; tokens are separated by
        // commas.
        result.allowDuplicates(false);
        result.setTokenClickStyle(TokenCompleteTextView.TokenClickStyle.Delete);
        result.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());

        for (Integer id : selectedIds)
        {
            try
            {
                result.addObject(dao.queryForId(id));
            }
            catch (SQLException e)
            {
                throw new RuntimeException(e.getMessage(), e);
            }
        }

        return result;
    }

    /**
     * Loads all users sorted by name and loads the filter's selected users by id. It then wires a
     * selector dialog to the popup button. The dialog is given selectedUsers, which
     * saveFilterValues reads later. A database error becomes a RuntimeException.
     */
    private void buildUserSelector(View rootView)
    {
        List<SelectableEntity> allUsers = new ArrayList<>();

        try
        {
            allUsers.addAll(daoPool.getDaoUser().queryBuilder().orderBy("name", true).query());

            selectedUsers = new ArrayList<>();

            for (Integer uid : filter.getUserList())
            {
                selectedUsers.add(daoPool.getDaoUser().queryForId(uid));
            }
        }
        catch (SQLException e)
        {
            throw new RuntimeException(e.getMessage(), e);
        }

        TextView selectedUploadersTextView = rootView.findViewById(R.id.filter_edit_userlist);

        final AlertDialog selectorDialog = ViewTools.buildSelectorDialog(getActivity(), "Uploader auswählen", allUsers, selectedUsers, selectedUploadersTextView);

        Button popupStartBtn = rootView.findViewById(R.id.filter_edit_userlist_popup);
        popupStartBtn.setOnClickListener(v -> selectorDialog.show());
    }

    /**
     * Follows the same flow as buildUserSelector, but for genres: all genres are loaded sorted by
     * name, selectedGenres is filled from the filter's genre ids, and the dialog opens from its
     * own button.
     */
    private void buildGenresSelector(View rootView)
    {
        List<SelectableEntity> allGenres = new ArrayList<>();

        try
        {
            allGenres.addAll(daoPool.getDaoGenre().queryBuilder().orderBy("name", true).query());

            selectedGenres = new ArrayList<>();

            for (Integer gid : filter.getGenreList())
            {
                selectedGenres.add(daoPool.getDaoGenre().queryForId(gid));
            }
        }
        catch (SQLException e)
        {
            throw new RuntimeException(e.getMessage(), e);
        }

        TextView selectedGenresTextView = rootView.findViewById(R.id.filter_edit_genresSelected);

        final AlertDialog selectorDialog = ViewTools.buildSelectorDialog(getActivity(), "Genres auswählen", allGenres, selectedGenres, selectedGenresTextView);

        Button popupStartBtn = rootView.findViewById(R.id.filter_genres_start_popup);
        popupStartBtn.setOnClickListener(v -> selectorDialog.show());
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.filter_edit_store)
    void saveFilterValues()
    {
        // Reverses the setup mapping: progress 0 gives -1, progress 8 gives 7, and progress 33
        // gives 32, which exceeds 31 and is stored as Integer.MAX_VALUE.
        int mask = viewHeardStatusSeekbar.getProgress() - 1;
        filter.setLastHeardStatusMask(mask > 31 ? Integer.MAX_VALUE : mask);

        // Each checked chip ORs in its whole bit group. For example, voted0 and voted5 checked
        // give 0x01 | 0x30 = 0x31.
        mask = 0;
        mask |= viewFilterVoted0.isChecked() ? 0x01 : 0;
        mask |= viewFilterVoted1.isChecked() ? 0x06 : 0;
        mask |= viewFilterVoted3.isChecked() ? 0x08 : 0;
        mask |= viewFilterVoted5.isChecked() ? 0x30 : 0;
        filter.setMyVotesMask(mask);

        filter.setOnlyBookmarks(viewFilterBookmarked.isChecked());
        filter.setOnlyOfflineSets(viewFilterOffline.isChecked());
        filter.setLimitPerArtist(viewFilterArtistLimit.getProgress());
        filter.setIgnoreSetsVotedPastDays(viewFilterIgnoreVotesPastDays.getProgress());

        filter.setBaseFilter((enumManitobaBaseFilter) viewBaseFilter.getSelectedItem());

        filter.setSearchString(viewSearchString.getText().toString());
        filter.setSearchStringExclude(viewSearchStringExclude.getText().toString());
        filter.setGenreListExcluded(viewGenreExclude.isChecked());
        filter.setFilterName(viewFilterName.getText().toString());
        filter.setFilterSort((enumManitobaFilterSort) viewFilterSort.getSelectedItem());
        filter.setFilterSortAscending(viewFilterSortAscending.isChecked());

        // Priority is 1 when the toggle is on and 0 when it is off; setup treats any value above 0
        // as active.
        filter.setAutoDownloaderPriority(viewAutoDownloaderActive.isChecked() ? 1 : 0);
        String autoDownloaderEntryLimitText = viewAutoDownloaderEntryLimit.getText().toString();
        if (!autoDownloaderEntryLimitText.isEmpty())
        {
            filter.setAutoDownloaderEntryLimit(Integer.parseInt(autoDownloaderEntryLimitText));
        }
        else
        {
            filter.setAutoDownloaderEntryLimit(0);
        }

        // Tokens are cast to ManitobaDJ, the type the DJ DAO returned when the tokens were filled.
        // The ids keep the token order.
        List     selectedDJs = viewDjList.getObjects();
        List<Integer> newDjIDs = new ArrayList<>(selectedDJs.size());
        for (Object selectedDJ : selectedDJs)
        {
            newDjIDs.add(((ManitobaDJ) selectedDJ).getDjId());
        }
        filter.setDjList(newDjIDs);

        // selectedUsers is the same list that was shared with the uploader selector dialog.
        List<Integer> selectedUsersIDs = new ArrayList<>(selectedUsers.size());
        for (SelectableEntity selectedUser : selectedUsers)
        {
            selectedUsersIDs.add(((ManitobaUser) selectedUser).getUserId());
        }
        filter.setUserList(selectedUsersIDs);

        List<Integer> selectedGenreIDs = new ArrayList<>(selectedGenres.size());
        for (SelectableEntity selectedGenre : selectedGenres)
        {
            selectedGenreIDs.add(((ManitobaGenre) selectedGenre).getTid());
        }
        filter.setGenreList(selectedGenreIDs);

        try
        {
            // createOrUpdate reports whether a new row was inserted, and that decides between
            // FILTER_CREATED and FILTER_DEFINITION_CHANGED for the posted event.
            Dao.CreateOrUpdateStatus status = daoPool.getDaoFilter().createOrUpdate(filter);
            FetchFilterJob.run(getContext(), filter);

            EventBus.getDefault().post(new ManitobaFilterEvent<>(filter, status.isCreated() ? ManitobaFilterEvent.EventType.FILTER_CREATED : ManitobaFilterEvent.EventType.FILTER_DEFINITION_CHANGED, "Filter Definition wurde verändert. Filter muss neu aufgebaut werden!"));
        }
        catch (SQLException e)
        {
            throw new RuntimeException(e.getMessage(), e);
        }

        // Unlike dismiss, this does not throw if the fragment state has already been saved.
        this.dismissAllowingStateLoss();
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.filter_edit_auto_download)
    void onAutodownloadToggle(View toggleButton)
    {
        if (viewAutoDownloaderActive.isChecked())
        {
            viewAutoDownloaderEntryLimitLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            // INVISIBLE keeps the row's space in the layout, so nearby views do not shift when the
            // row is hidden.
            viewAutoDownloaderEntryLimitLayout.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        // Releases the DJ suggestion cursor when the views go away; the isClosed check avoids
        // closing it a second time.
        if (!djListAdapter.getCursor().isClosed())
        {
            djListAdapter.getCursor().close();
        }

        // Unbinding comes last, after the cursor cleanup that runs while the views are still
        // bound.
        unbinder.unbind();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }
}
