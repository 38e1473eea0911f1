/*
 * Builds the REST client chain. A base URL read from AppPreferences yields the API URL, which,
 * together with an auth-token interceptor, yields MxlAPI, and MxlAPI feeds EBoxSyncClient. None of
 * these providers is scoped, so each injection re-runs them and picks up the current preference
 * values.
 */
package de.MellaNo.ManiDroid.modules;

import dagger.Provides;

import de.MellaNo.ManiDroid.services.dao.DaoPool;
import de.MellaNo.ManiDroid.services.helper.AppPreferences;
import de.MellaNo.ManiDroid.services.sync.EBoxSyncClient;
import de.zaltevio.mischungxl.rest.client.MxlAPI;
import de.zaltevio.mischungxl.rest.client.MxlClientBuilder;

import javax.inject.Named;

@dagger.Module
public class NetModule {
    /**
     * Qualifier names keep apart the two String bindings, which Dagger could not otherwise tell
     * from each other.
     */
    public static final String DJ_JUNKIES_BASE_URL = "DJ-Junkies-Base-URL";
    public static final String DJ_JUNKIES_API_URL = "DJ-Junkies-API-URL";

    @Provides
    @Named(DJ_JUNKIES_BASE_URL)
    static String djJunkiesBaseUrl(AppPreferences appPreferences) {
        return appPreferences.fetchManitobaUrlFromPreferences();
    }

    @Provides
    @Named(DJ_JUNKIES_API_URL)
    static String djJunkiesAPIUrl(@Named(DJ_JUNKIES_BASE_URL) String djJunkiesBaseUrl) {
        // The suffix is appended as-is, so a base URL already ending in "/" produces a double
        // slash.
        return djJunkiesBaseUrl + "/js-api/";
    }

    @Provides
    static MxlAPI mxlAPI(@Named(DJ_JUNKIES_API_URL) String djJunkiesApiUrl, AppPreferences appPreferences) {
        // The token getter is passed as a method reference rather than a value, so the token is
        // read whenever the interceptor calls it.
        return new MxlClientBuilder().create(djJunkiesApiUrl, MxlClientBuilder.authTokenInterceptor(appPreferences::getPrefManitobaAuthtoken));
    }

    @Provides
    static EBoxSyncClient syncClient(DaoPool daoPool, AppPreferences appPreferences, MxlAPI mxlAPI) {
        return new EBoxSyncClient(daoPool, appPreferences, mxlAPI);
    }
}
