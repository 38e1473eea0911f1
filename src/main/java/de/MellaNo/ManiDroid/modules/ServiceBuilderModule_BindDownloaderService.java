/*
 * Adds DownloaderServiceImpl to the class-keyed map of injector factories. The map value is the
 * subcomponent factory declared below, which is bound through @Binds rather than built by hand.
 */
package de.MellaNo.ManiDroid.modules;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

import de.MellaNo.ManiDroid.services.downloader.DownloaderServiceImpl;
import de.MellaNo.ManiDroid.services.downloader.DownloaderServiceModule;

@dagger.Module(subcomponents = ServiceBuilderModule_BindDownloaderService.DownloaderServiceImplSubcomponent.class)
public abstract class ServiceBuilderModule_BindDownloaderService {
  private ServiceBuilderModule_BindDownloaderService() {}

  @Binds
  @IntoMap
  @ClassKey(DownloaderServiceImpl.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(DownloaderServiceImplSubcomponent.Factory builder);

  /**
   * DownloaderServiceModule is installed here, so its bindings exist only while the downloader
   * service is being injected, alongside everything from the parent graph.
   */
  @Subcomponent(
      modules = DownloaderServiceModule.class
  )
  public interface DownloaderServiceImplSubcomponent extends AndroidInjector<DownloaderServiceImpl> {
    @Subcomponent.Factory
    interface Factory extends AndroidInjector.Factory<DownloaderServiceImpl> {}
  }
}
