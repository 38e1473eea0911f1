/*
 * Root Singleton component, assembled from the listed modules. The builder requires the
 * AppController instance, which @BindsInstance makes injectable, so AppModule can expose it as
 * Context. The extra inject methods serve classes whose instances are not built by this graph and
 * must be filled in explicitly.
 */
package de.MellaNo.ManiDroid.modules;

import dagger.BindsInstance;
import dagger.Component;
import dagger.android.AndroidInjectionModule;
import dagger.android.AndroidInjector;
import dagger.android.DaggerApplication;

import de.MellaNo.ManiDroid.AppController;
import de.MellaNo.ManiDroid.presentation.activities.settings.StorageSizePreference;
import de.MellaNo.ManiDroid.services.jobs.InjectableWorker;
import de.MellaNo.ManiDroid.services.player.MusicPlayerControlPanel;

import javax.inject.Singleton;

@Singleton
@Component(modules = {
        AndroidInjectionModule.class,
        AppModule.class,
        BaseModule.class,
        ServiceBuilderModule.class,
        ViewModelModule.class,
        ActivityBuilderModule.class
})
public interface AppComponent extends AndroidInjector<DaggerApplication> {
    void inject(DaggerApplication application);

    void inject(StorageSizePreference storageSizePreference);

    void inject(InjectableWorker injectableWorker);

    void inject(MusicPlayerControlPanel musicPlayerControlPanel);

    @Component.Builder
    interface Builder {
        /**
         * The application must be supplied before build(); otherwise Dagger's builder fails on the
         * missing instance.
         */
        @BindsInstance
        Builder application(AppController application);
        AppComponent build();
    }
}
