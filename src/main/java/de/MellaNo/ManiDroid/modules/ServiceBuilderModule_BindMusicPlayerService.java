/*
 * Registers MusicPlayerServiceImpl in the class-keyed map of AndroidInjector factories, backed by
 * a subcomponent of its own.
 */
package de.MellaNo.ManiDroid.modules;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

import de.MellaNo.ManiDroid.services.player.MusicPlayerServiceImpl;
import de.MellaNo.ManiDroid.services.player.MusicPlayerServiceModule;

@dagger.Module(subcomponents = ServiceBuilderModule_BindMusicPlayerService.MusicPlayerServiceImplSubcomponent.class)
public abstract class ServiceBuilderModule_BindMusicPlayerService {
  private ServiceBuilderModule_BindMusicPlayerService() {}

  @Binds
  @IntoMap
  @ClassKey(MusicPlayerServiceImpl.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(MusicPlayerServiceImplSubcomponent.Factory builder);

  /**
   * MusicPlayerServiceModule belongs to this subcomponent, so its bindings are visible only while
   * the player service is being injected.
   */
  @Subcomponent(
      modules = MusicPlayerServiceModule.class
  )
  public interface MusicPlayerServiceImplSubcomponent extends AndroidInjector<MusicPlayerServiceImpl> {
    @Subcomponent.Factory
    interface Factory extends AndroidInjector.Factory<MusicPlayerServiceImpl> {}
  }
}
