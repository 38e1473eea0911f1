/*
 * Builds PlaylistPresenter instances for Dagger. get creates a presenter with the no-argument
 * constructor, then sets its DAO pool, application and fragment activity through the base
 * presenter's member-injection methods, asking each provider for a value on every call. create
 * only wraps the three providers. newInstance returns a presenter with none of these members set.
 */
package de.MellaNo.ManiDroid.presentation.fragments.playlist;

import androidx.fragment.app.FragmentActivity;

import dagger.internal.Factory;

import de.MellaNo.ManiDroid.presentation.activities.manidroid.ManiDroidApp;
import de.MellaNo.ManiDroid.presentation.fragments.mvp.BaseManitobaPresenter_MembersInjector;
import de.MellaNo.ManiDroid.services.dao.DaoPool;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class PlaylistPresenter_Factory implements Factory<PlaylistPresenter> {
  // The providers are held rather than their values, so every get call asks them again; whether
  // that yields shared objects depends on their bindings.
  private final Provider<DaoPool> daoPoolProvider;

  private final Provider<ManiDroidApp> maniDroidAppProvider;

  private final Provider<FragmentActivity> fragmentActivityProvider;

  public PlaylistPresenter_Factory(
      Provider<DaoPool> daoPoolProvider,
      Provider<ManiDroidApp> maniDroidAppProvider,
      Provider<FragmentActivity> fragmentActivityProvider) {
    this.daoPoolProvider = daoPoolProvider;
    this.maniDroidAppProvider = maniDroidAppProvider;
    this.fragmentActivityProvider = fragmentActivityProvider;
  }

  @Override
  public PlaylistPresenter get() {
    PlaylistPresenter instance = newInstance();
    BaseManitobaPresenter_MembersInjector.injectDaoPool(instance, daoPoolProvider.get());
    BaseManitobaPresenter_MembersInjector.injectManiDroidApp(instance, maniDroidAppProvider.get());
    BaseManitobaPresenter_MembersInjector.injectFragmentActivity(instance, fragmentActivityProvider.get());
    return instance;
  }

  public static PlaylistPresenter_Factory create(
      Provider<DaoPool> daoPoolProvider,
      Provider<ManiDroidApp> maniDroidAppProvider,
      Provider<FragmentActivity> fragmentActivityProvider) {
    return new PlaylistPresenter_Factory(
        daoPoolProvider,
        maniDroidAppProvider,
        fragmentActivityProvider);
  }

  // The presenter returned here still lacks its DAO pool, application and activity until they are
  // injected.
  public static PlaylistPresenter newInstance() {
    return new PlaylistPresenter();
  }
}
