/*
 * Lets a search view pass each query to a list presenter.
 */
package de.MellaNo.ManiDroid.presentation.fragments.mvp.presenter;

public interface SearchableListPresenter {
	void searchData(String query);
}
