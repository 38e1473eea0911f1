/*
 * Dagger module whose factory method builds a new FilterListPresenter on each call.
 */
package de.MellaNo.ManiDroid.presentation.fragments.filter;

import dagger.Module;

@Module
public class FilterListModule {

    static FilterListPresenter provideFilterListPresenter(FilterListFragment fragment) {
        return new FilterListPresenter();
    }

}
