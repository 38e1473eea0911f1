/*
 * Fills the injected fields of an already built FilterListPresenter for Dagger, asking each
 * provider for a value again on every injectMembers call. The DAO pool, app and activity go to the
 * base class through its own injector. Only appToolbarView is set here, by the static
 * injectAppToolbarView, which the factory also calls.
 */
package de.MellaNo.ManiDroid.presentation.fragments.filter;

import androidx.fragment.app.FragmentActivity;

import dagger.MembersInjector;

import de.MellaNo.ManiDroid.presentation.activities.manidroid.AppToolbarView;
import de.MellaNo.ManiDroid.presentation.activities.manidroid.ManiDroidApp;
import de.MellaNo.ManiDroid.presentation.fragments.mvp.BaseManitobaPresenter_MembersInjector;
import de.MellaNo.ManiDroid.services.dao.DaoPool;

import javax.inject.Provider;

public final class FilterListPresenter_MembersInjector implements MembersInjector<FilterListPresenter> {
  private final Provider<DaoPool> daoPoolProvider;

  private final Provider<ManiDroidApp> maniDroidAppProvider;

  private final Provider<FragmentActivity> fragmentActivityProvider;

  private final Provider<AppToolbarView> appToolbarViewProvider;

  public FilterListPresenter_MembersInjector(
      Provider<DaoPool> daoPoolProvider,
      Provider<ManiDroidApp> maniDroidAppProvider,
      Provider<FragmentActivity> fragmentActivityProvider,
      Provider<AppToolbarView> appToolbarViewProvider) {
    this.daoPoolProvider = daoPoolProvider;
    this.maniDroidAppProvider = maniDroidAppProvider;
    this.fragmentActivityProvider = fragmentActivityProvider;
    this.appToolbarViewProvider = appToolbarViewProvider;
  }

  public static MembersInjector<FilterListPresenter> create(
      Provider<DaoPool> daoPoolProvider,
      Provider<ManiDroidApp> maniDroidAppProvider,
      Provider<FragmentActivity> fragmentActivityProvider,
      Provider<AppToolbarView> appToolbarViewProvider) {
    return new FilterListPresenter_MembersInjector(
        daoPoolProvider, maniDroidAppProvider, fragmentActivityProvider, appToolbarViewProvider);
  }

  /**
   * Makes the same four assignments as the factory's get, for presenters created some other way.
   */
  @Override
  public void injectMembers(FilterListPresenter instance) {
    BaseManitobaPresenter_MembersInjector.injectDaoPool(instance, daoPoolProvider.get());
    BaseManitobaPresenter_MembersInjector.injectManiDroidApp(instance, maniDroidAppProvider.get());
    BaseManitobaPresenter_MembersInjector.injectFragmentActivity(instance, fragmentActivityProvider.get());
    injectAppToolbarView(instance, appToolbarViewProvider.get());
  }

  public static void injectAppToolbarView(FilterListPresenter instance,
      AppToolbarView appToolbarView) {
    // The field has package access, so this direct assignment works only from the presenter's
    // package.
    instance.appToolbarView = appToolbarView;
  }
}
