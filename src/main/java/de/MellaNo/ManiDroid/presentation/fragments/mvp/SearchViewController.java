/*
 * Connects a toolbar SearchView to a SearchableListPresenter. The constructor takes the view from
 * the menu item's action view, starts it collapsed to its icon and registers this object for query
 * and close events. Each text change that differs from the last one seen is stored and forwarded
 * to presenter.searchData. Submit and close are left to the widget's default handling.
 * onDestroyView must be called when the host view goes away, to detach the listener and clear the
 * query.
 */
package de.MellaNo.ManiDroid.presentation.fragments.mvp;

import android.util.Log;
import android.view.MenuItem;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;

import de.MellaNo.ManiDroid.presentation.fragments.mvp.presenter.SearchableListPresenter;

/**
 * Controls search actionview in navigation bar
 */
@SuppressWarnings("ConstantConditions")
public class SearchViewController implements SearchView.OnQueryTextListener, SearchView.OnCloseListener {

    private static final String LOGTAG = SearchViewController.class.getName();
    private final SearchableListPresenter presenter;
    private SearchView searchView;
    /**
     * Last text forwarded to the presenter; null until the first change arrives.
     */
    private String searchViewQuery;

    public SearchViewController(SearchableListPresenter presenter, MenuItem searchViewItem) {
        this.presenter = presenter;
        searchView = buildLocalSearchView(searchViewItem);
    }

    private SearchView buildLocalSearchView(MenuItem item) {
        // The cast requires the menu item's action view to be an androidx SearchView.
        SearchView searchView = (SearchView) item.getActionView();
        searchView.setSubmitButtonEnabled(false);
        searchView.setIconifiedByDefault(true);
        searchView.setIconified(true);
        searchView.setOnCloseListener(this);

        // Both callbacks return true, so the item is always allowed to expand and collapse.
        MenuItemCompat.setOnActionExpandListener(item, new MenuItemCompat.OnActionExpandListener() {
            public boolean onMenuItemActionCollapse(MenuItem item) {
                return true;
            }

            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }
        });

        searchView.setOnQueryTextListener(this);

        return searchView;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Repeated texts are dropped: after "abc" has been forwarded, another "abc" returns
        // without searching. The first "" after null still counts as a change and is forwarded.
        if (searchViewQuery == null && newText == null) {
            //query unchanged, nothing to search
            return true;
        } else if (searchViewQuery != null && searchViewQuery.equals(newText)) {
            //query unchanged, nothing to search
            return true;
        } else {
            this.searchViewQuery = newText;
            presenter.searchData(newText);
            return true;
        }
    }

    @Override
    public boolean onClose() {
        Log.d(LOGTAG, "onClose() SearchActionView");
        return false;
    }

    public void onDestroyView() {
        //detach listener, then reset the query
        if (searchView != null) {
            searchView.setOnQueryTextListener(null);
            // The listener is detached first, so clearing the text here does not reach searchData,
            // and searchViewQuery keeps its last value.
            searchView.setQuery("", true);
        }
    }
}
