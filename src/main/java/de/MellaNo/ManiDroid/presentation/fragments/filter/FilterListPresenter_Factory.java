/*
 * Builds FilterListPresenter instances for Dagger: each get call constructs a new presenter and
 * then fills its injected fields from the four providers. The DAO pool, app and activity fields of
 * the base class are set through BaseManitobaPresenter_MembersInjector, and the toolbar view
 * through FilterListPresenter_MembersInjector. A presenter from get is fully wired, while
 * newInstance alone leaves all four fields unset.
 */
package de.MellaNo.ManiDroid.presentation.fragments.filter;

import androidx.fragment.app.FragmentActivity;

import dagger.internal.Factory;

import de.MellaNo.ManiDroid.presentation.activities.manidroid.AppToolbarView;
import de.MellaNo.ManiDroid.presentation.activities.manidroid.ManiDroidApp;
import de.MellaNo.ManiDroid.presentation.fragments.mvp.BaseManitobaPresenter_MembersInjector;
import de.MellaNo.ManiDroid.services.dao.DaoPool;

import javax.inject.Provider;

public final class FilterListPresenter_Factory implements Factory<FilterListPresenter> {
  private final Provider<DaoPool> daoPoolProvider;

  private final Provider<ManiDroidApp> maniDroidAppProvider;

  private final Provider<FragmentActivity> fragmentActivityProvider;

  private final Provider<AppToolbarView> appToolbarViewProvider;

  public FilterListPresenter_Factory(
      Provider<DaoPool> daoPoolProvider,
      Provider<ManiDroidApp> maniDroidAppProvider,
      Provider<FragmentActivity> fragmentActivityProvider,
      Provider<AppToolbarView> appToolbarViewProvider) {
    this.daoPoolProvider = daoPoolProvider;
    this.maniDroidAppProvider = maniDroidAppProvider;
    this.fragmentActivityProvider = fragmentActivityProvider;
    this.appToolbarViewProvider = appToolbarViewProvider;
  }

  @Override
  public FilterListPresenter get() {
    // The constructor takes no arguments, so every dependency arrives as a field afterwards,
    // base-class fields first.
    FilterListPresenter instance = newInstance();
    BaseManitobaPresenter_MembersInjector.injectDaoPool(instance, daoPoolProvider.get());
    BaseManitobaPresenter_MembersInjector.injectManiDroidApp(instance, maniDroidAppProvider.get());
    BaseManitobaPresenter_MembersInjector.injectFragmentActivity(instance, fragmentActivityProvider.get());
    FilterListPresenter_MembersInjector.injectAppToolbarView(instance, appToolbarViewProvider.get());
    return instance;
  }

  /**
   * Static helper that does the same as the constructor.
   */
  public static FilterListPresenter_Factory create(
      Provider<DaoPool> daoPoolProvider,
      Provider<ManiDroidApp> maniDroidAppProvider,
      Provider<FragmentActivity> fragmentActivityProvider,
      Provider<AppToolbarView> appToolbarViewProvider) {
    return new FilterListPresenter_Factory(
        daoPoolProvider, maniDroidAppProvider, fragmentActivityProvider, appToolbarViewProvider);
  }

  public static FilterListPresenter newInstance() {
    return new FilterListPresenter();
  }
}
