/*
 * Fills the base-presenter members of an existing PlaylistPresenter. injectMembers reads the DAO
 * pool, application and fragment activity from their providers and sets each one through the base
 * presenter's injection methods. It sets nothing specific to PlaylistPresenter, so the result
 * matches what PlaylistPresenter_Factory sets after construction.
 */
package de.MellaNo.ManiDroid.presentation.fragments.playlist;

import androidx.fragment.app.FragmentActivity;

import dagger.MembersInjector;

import de.MellaNo.ManiDroid.presentation.activities.manidroid.ManiDroidApp;
import de.MellaNo.ManiDroid.presentation.fragments.mvp.BaseManitobaPresenter_MembersInjector;
import de.MellaNo.ManiDroid.services.dao.DaoPool;

import javax.inject.Provider;

public final class PlaylistPresenter_MembersInjector
    implements MembersInjector<PlaylistPresenter> {
  private final Provider<DaoPool> daoPoolProvider;

  private final Provider<ManiDroidApp> maniDroidAppProvider;

  private final Provider<FragmentActivity> fragmentActivityProvider;

  public PlaylistPresenter_MembersInjector(
      Provider<DaoPool> daoPoolProvider,
      Provider<ManiDroidApp> maniDroidAppProvider,
      Provider<FragmentActivity> fragmentActivityProvider) {
    this.daoPoolProvider = daoPoolProvider;
    this.maniDroidAppProvider = maniDroidAppProvider;
    this.fragmentActivityProvider = fragmentActivityProvider;
  }

  /**
   * Only stores the providers; nothing is resolved until injectMembers runs.
   */
  public static MembersInjector<PlaylistPresenter> create(
      Provider<DaoPool> daoPoolProvider,
      Provider<ManiDroidApp> maniDroidAppProvider,
      Provider<FragmentActivity> fragmentActivityProvider) {
    return new PlaylistPresenter_MembersInjector(
        daoPoolProvider, maniDroidAppProvider, fragmentActivityProvider);
  }

  /**
   * Each call reads all three providers again, so injecting twice may replace earlier values.
   */
  @Override
  public void injectMembers(PlaylistPresenter instance) {
    BaseManitobaPresenter_MembersInjector.injectDaoPool(instance, daoPoolProvider.get());
    BaseManitobaPresenter_MembersInjector.injectManiDroidApp(instance, maniDroidAppProvider.get());
    BaseManitobaPresenter_MembersInjector.injectFragmentActivity(instance, fragmentActivityProvider.get());
  }
}
