/*
 * Declares which Android components get member injection through dagger.android: two broadcast
 * receivers and three services. Each abstract method is only a marker, and its return type gets
 * its own subcomponent. Methods that carry a modules list make those modules' bindings visible
 * only inside that subcomponent. A component type must be listed here before an AndroidInjection
 * call for it can find an injector.
 */
package de.MellaNo.ManiDroid.modules;

import dagger.android.ContributesAndroidInjector;

import de.MellaNo.ManiDroid.CronjobAlarmReceiver;
import de.MellaNo.ManiDroid.services.downloader.DownloaderServiceImpl;
import de.MellaNo.ManiDroid.services.downloader.DownloaderServiceModule;
import de.MellaNo.ManiDroid.services.globals.GlobalEventsReceiver;
import de.MellaNo.ManiDroid.services.globals.GlobalServiceManager;
import de.MellaNo.ManiDroid.services.globals.GlobalServiceManagerModule;
import de.MellaNo.ManiDroid.services.player.MusicPlayerServiceImpl;
import de.MellaNo.ManiDroid.services.player.MusicPlayerServiceModule;

@dagger.Module
public abstract class ServiceBuilderModule {

    @ContributesAndroidInjector
    abstract CronjobAlarmReceiver bindCronjobAlarmReceiver();

    @ContributesAndroidInjector
    abstract GlobalEventsReceiver bindGlobalEventsReceiver();

    /**
     * The bindings from MusicPlayerServiceModule are visible only while the player service is
     * being injected.
     */
    @ContributesAndroidInjector (
            modules =  {
                    MusicPlayerServiceModule.class
            }
    )
    abstract MusicPlayerServiceImpl bindMusicPlayerService();

    @ContributesAndroidInjector (
            modules =  {
                    GlobalServiceManagerModule.class
            }
    )
    abstract GlobalServiceManager bindGlobalServiceManager();

    @ContributesAndroidInjector (
            modules =  {
                    DownloaderServiceModule.class
            }
    )
    abstract DownloaderServiceImpl bindDownloaderService();
}
