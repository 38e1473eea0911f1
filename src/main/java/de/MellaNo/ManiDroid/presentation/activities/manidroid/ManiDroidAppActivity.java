/*
 * Hosts the app's main screen: navigation drawer, toolbar, the swapped content fragment and a
 * floating menu of recently used playlists. On creation it starts a global service and wires the
 * views. It then checks the login in the background, with up to three attempts when there is no
 * connection, and routes the launch intent. The music player service comes in later through a
 * ViewModel, and playlist actions do nothing until it has arrived. EventBus events rebuild the
 * playlist menu, show snackbars, start activities or finish the app. APK updates are installed
 * through a PackageInstaller session.
 */
package de.MellaNo.ManiDroid.presentation.activities.manidroid;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageInstaller;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.WorkManager;

import com.github.clans.fab.FloatingActionMenu;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import dagger.android.support.DaggerAppCompatActivity;

import de.MellaNo.ManiDroid.CronjobAlarmReceiver;
import de.MellaNo.ManiDroid.R;
import de.MellaNo.ManiDroid.presentation.fragments.ContentFrameFragment;
import de.MellaNo.ManiDroid.presentation.views.ChangeLog;
import de.MellaNo.ManiDroid.services.AnalyticsEventLogger;
import de.MellaNo.ManiDroid.services.LoginService;
import de.MellaNo.ManiDroid.services.ManitobaDataProvider;
import de.MellaNo.ManiDroid.services.dao.DaoPool;
import de.MellaNo.ManiDroid.services.db.ManitobaFilter;
import de.MellaNo.ManiDroid.services.db.ManitobaSet;
import de.MellaNo.ManiDroid.services.db.Playlist;
import de.MellaNo.ManiDroid.services.db.PlaylistDiscriminator;
import de.MellaNo.ManiDroid.services.events.AppCloseEvent;
import de.MellaNo.ManiDroid.services.events.UserMessageEvent;
import de.MellaNo.ManiDroid.services.events.login.ManitobaLoginResultEvent;
import de.MellaNo.ManiDroid.services.events.playback.PlaybackStatusEvents;
import de.MellaNo.ManiDroid.services.events.playlist.PlaylistGotoCommandEvent;
import de.MellaNo.ManiDroid.services.events.playlist.PlaylistStatusEvents;
import de.MellaNo.ManiDroid.services.globals.GlobalEventsReceiver;
import de.MellaNo.ManiDroid.services.globals.GlobalServiceManager;
import de.MellaNo.ManiDroid.services.helper.AppPreferences;
import de.MellaNo.ManiDroid.services.jobs.filter.FetchModifiedSetsJob;
import de.MellaNo.ManiDroid.services.permissions.PermissionChecker;
import de.MellaNo.ManiDroid.services.player.MusicPlayerService;
import de.MellaNo.ManiDroid.services.playlist.PlaylistService;
import de.greenrobot.event.EventBus;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;
import java.util.SortedSet;

import javax.inject.Inject;

import org.apache.commons.io.IOUtils;

public class ManiDroidAppActivity extends DaggerAppCompatActivity implements ManiDroidApp, FragmentManager.OnBackStackChangedListener {
    private static final String TAG = ManiDroidAppActivity.class.getName();

    /**
     * Content fragment ID shown in the frame. It is saved and restored with the instance state and
     * updated in onBackStackChanged. On a fresh start it stays 0, and onCreate navigates to that
     * ID.
     */
    private int activeContentFragmentID;
    /**
     * Null until the ViewModel's LiveData delivers it, so every method that uses it returns early
     * or skips while it is null.
     */
    private MusicPlayerService musicPlayerService;

    protected FloatingActionMenu fabMenuPlaylists;
    protected FloatingActionButton gotoTopFAB;
    /**
     * Armed by the first back press at the root and cleared again by a Handler 3000 ms later. Only
     * a second press inside that window finishes the activity.
     */
    private boolean exitApp;
    /**
     * Holds the login-check subscriptions; onDestroy clears it so a pending result is not
     * delivered to a destroyed activity.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();
    private ChangeLog changeLog;

    /**
     * Counts login retries after NO_CONNECTION results. checkLogin only subscribes while the count
     * is below 3, so at most three checks run: at 0, 1 and 2.
     */
    private int checkLoginRetries;

    @Inject
    AppPreferences appPreferences;
    @Inject
    DaoPool daoPool;

    @Inject
    LoginService loginService;

    @Inject
    CronjobAlarmReceiver cronjobAlarmReceiver;

    @Inject
    ManiDroidAppPresenter presenter;
    @Inject
    NavigationController navController;

    @Inject
    AppToolbarView toolbarView;

    /**
     * Not injected but built in onCreate, because it needs the inflated drawer layout view.
     */
    AppNavigationView navigationView;

    // intent for music/fragment controller
    public static final String ACTION_GOTO_DOWNLOADS = "Action.goto.downloads";
    public static final String ACTION_GOTO_PLAYLIST = "Action.goto.playlist";
    public static final String ACTION_PLAY_PLAYLIST = "Action.play.playlist";
    /**
     * Read with getIntExtra and a default of -1 when the extra is missing.
     */
    public static final String ACTION_PLAY_PLAYLIST_PARAM_PLAYLIST_ID = "Action.play.playlist.id";
    public static final String ACTION_GOTO_FILTER = "Action.goto.filter";
    public static final String ACTION_GOTO_FILTER_PARAM_FILTER_ID = "Action.goto.filter.id";

    /**
     * Expects the APK's content URI as the intent data; handled by installApkUpdate.
     */
    public static final String ACTION_INSTALL_UPDATE = "Action.app.update";
    /**
     * Action of the broadcast to GlobalEventsReceiver that the package installer fires when the
     * install session finishes.
     */
    public static final String ACTION_UPDATE_RESULT = "Action.app.update_result";

    public static final String ACTION_CLOSE_APP = "Action.app.close";

    private ManiDroidViewModel model;
    @Inject
    SharedPreferences sharedPreferences;

    // ui
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, String.format("onCreate(%s)", savedInstanceState));

        // The theme is set before super.onCreate and setContentView, so the inflated drawer layout
        // uses it.
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.navdrawer);

        startService(new Intent(this, GlobalServiceManager.class));

        // The ViewModel is scoped to this activity, so it outlives configuration changes and keeps
        // the player service reference.
        model = new ViewModelProvider(this).get(ManiDroidViewModel.class);
        navigationView = new AppNavigationView(this, findViewById(R.id.drawer_layout), daoPool, appPreferences);
        navigationView.onCreate(savedInstanceState);
        toolbarView.onCreate(savedInstanceState);

        changeLog = new ChangeLog(this);

        getSupportFragmentManager().addOnBackStackChangedListener(this);
        // Resets the retry budget before the first asynchronous login check.
        checkLoginRetries = 0;
        checkLogin();

        setupFAB();

        // Registration enables the onEventMainThread handlers below; onDestroy unregisters.
        EventBus.getDefault().register(this);
        // The observer may fire more than once, and each delivery rebuilds the playlist menu for
        // the current service.
        model.getMusicPlayerService().observe(this, mps -> {
            musicPlayerService = mps;
            Log.d(TAG, "Received MusicPlayerService: " + musicPlayerService);
            buildPlaylistFabMenu();
        });

        if (savedInstanceState != null) {
            activeContentFragmentID = savedInstanceState.getInt("activeContentFragmentID", 0);
        }
        // Default navigation runs before the intent is handled, so a navigating intent action
        // replaces the restored or default fragment.
        navController.gotoFragmentById(this, activeContentFragmentID);
        handleActivityIntents(getIntent());
        requestPermissions();
    }

    private void requestPermissions() {
        // BLUETOOTH_CONNECT is only a runtime permission from Android 12 (S) on, so older versions
        // skip the request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // When the system asks for a rationale, an explanation dialog comes first and the
            // request is made from its OK button. Either way, onRequestPermissionsResult runs the
            // Runnable that PermissionChecker hands back for the request code.
            if (shouldShowRequestPermissionRationale(Manifest.permission.BLUETOOTH_CONNECT)) {
                new AlertDialog.Builder(this).setMessage(R.string.perm_request_a2dp_connect)
                        .setPositiveButton("OK", (dialog, which) -> {
                            PermissionChecker.checkPermission(Manifest.permission.BLUETOOTH_CONNECT, this, () -> {
                                Log.d("DEBUG", "Granted A2DP");
                            });
                        }).show();
            } else {
                PermissionChecker.checkPermission(Manifest.permission.BLUETOOTH_CONNECT, this, () -> {
                    Log.d("DEBUG", "Granted A2DP");
                });
            }
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        navigationView.onPostCreate(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        navigationView.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        navigationView.onPrepareOptionsMenu(menu);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.global_ab_menu, menu);
        return true;
    }

    /**
     * Handles the two global menu items here and hands every other item to the navigation view.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_cancel_jobs:
                new AlertDialog.Builder(this).setMessage("Möchten Sie wirklich alle aktuell laufenden Background-Jobs abbrechen?")
                        .setPositiveButton("Ja", (dialog,which) -> {
                            // Cancels every WorkManager job of the app, running and queued, after
                            // confirmation.
                            WorkManager.getInstance(this).cancelAllWork();
                        }).setNegativeButton("Nein", null).show();
                return true;
            case R.id.menu_sets_update:
                // Starts the background set update from the last stored update time across all
                // filters, then tells the user through the snackbar event handled below.
                FetchModifiedSetsJob.run(this, appPreferences.getPrefLastSetUpdateTime(), ManitobaDataProvider.getAllFilters(daoPool));
                EventBus.getDefault().post(new UserMessageEvent("Das Set Update wurde gestartet und läuft im Hintergrund weiter. Der Stand kann über die Benachrichtigungen verfolgt werden."));
                return true;
        }

        return navigationView.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, String.format("onDestroy()"));
        // Unregistering first stops EventBus from calling handlers while the views are being torn
        // down.
        EventBus.getDefault().unregister(this);
        navigationView.onDestroy();
        toolbarView.onDestroy();
        compositeDisposable.clear();
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The key must match the getInt call in onCreate.
        outState.putInt("activeContentFragmentID", activeContentFragmentID);

        navigationView.onSaveInstanceState(outState);
        toolbarView.onSaveInstanceState(outState);

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleActivityIntents(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware menu key toggles the drawer and is consumed so the system options menu does
        // not also open.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            navigationView.toggleDrawer();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void setTitle(CharSequence title) {
        Log.d("DEBUG", "setTitle(" + title + ")");
        super.setTitle(title);
        // Mirrors the title into the custom toolbar view, passing an empty string as its second
        // argument.
        toolbarView.setTitle(title, "");
    }

    protected void setupFAB() {
        fabMenuPlaylists = (FloatingActionMenu)findViewById(R.id.fab_menu_all_playlists);
        // Lets a touch outside the open menu close it.
        fabMenuPlaylists.setClosedOnTouchOutside(true);

        gotoTopFAB = (FloatingActionButton)findViewById(R.id.gotoTopFAB);
        gotoTopFAB.setOnClickListener( v -> {
            // Scroll-to-top looks for a view with id fragmentScrollView inside the visible content
            // fragment. A RecyclerView jumps to position 0 and a NestedScrollView scrolls fully
            // up; other view types are ignored. Both cases re-expand the toolbar.
            Fragment topFragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
            if (topFragment != null && topFragment.isVisible() && topFragment.getView() != null) {
                View scrollableView = topFragment.getView().findViewById(R.id.fragmentScrollView);
                if (scrollableView != null) {
                    if (scrollableView instanceof RecyclerView) {
                        ((RecyclerView) scrollableView).getLayoutManager().scrollToPosition(0);
                        toolbarView.setExpandedToolbar(true);
                    } else if (scrollableView instanceof NestedScrollView) {
                        ((NestedScrollView) scrollableView).fullScroll(ScrollView.FOCUS_UP);
                        toolbarView.setExpandedToolbar(true);
                    }
                }
            }
        });
    }

    private void buildPlaylistFabMenu() {
        // the player service arrives asynchronously; its observer builds the menu when it comes
        if (musicPlayerService == null)
            return;
        // Old buttons are removed first so repeated rebuilds from events do not stack duplicates.
        fabMenuPlaylists.removeAllMenuButtons();
        SortedSet<PlaylistService> lruPlaylists = musicPlayerService.getPlaylistsManagerService().getRecentlyUsedPlaylists();
        // Counts the buttons added. The check below breaks once the count exceeds 5, so at most
        // six playlists are shown: the sixth makes it 6 and stops the loop.
        int added = 0;
        for (PlaylistService playlistService : lruPlaylists) {
            Log.d("DEBUG", "Add-FAB-Playlist: " + playlistService.getPlaylistName());
            com.github.clans.fab.FloatingActionButton fab = new com.github.clans.fab.FloatingActionButton(this);

            fab.setButtonSize(com.github.clans.fab.FloatingActionButton.SIZE_MINI);
            fab.setImageResource(R.drawable.ic_library_music_white_24dp);
            fab.setColorNormalResId(R.color.my_accent);

            // The active playlist is marked with the primary colour and framed as >name<.
            if (musicPlayerService.getPlaylistsManagerService().isActivePlaylist(playlistService)) {
                fab.setColorNormalResId(R.color.my_primary);
                fab.setLabelText(">" + playlistService.getPlaylistName() + "<");
            } else {
                fab.setLabelText(playlistService.getPlaylistName());
            }

            // The tag carries the PlaylistService so the shared click listener can find which
            // playlist was tapped.
            fab.setTag(R.integer.FAB_BUTTON_PLAYLIST, playlistService);
            fabMenuPlaylists.addMenuButton(fab);

            fab.setOnClickListener( v -> {
                PlaylistService srv = (PlaylistService) v.getTag(R.integer.FAB_BUTTON_PLAYLIST);
                // Tapping the active playlist only navigates to its fragment; any other playlist
                // switches playback to it. The menu closes in both cases.
                if (musicPlayerService.getPlaylistsManagerService().isActivePlaylist(srv)) {
                    gotoFragment4ActivePlaylist();
                } else {
                    musicPlayerService.changeToPlaylist(srv, true, false);
                }
                fabMenuPlaylists.close(true);
            });

            if (++added > 5) {
                break;
            }
        }

        fabMenuPlaylists.setOnMenuButtonClickListener(v -> {
            fabMenuPlaylists.toggle(true);
        });
    }

    private void handleActivityIntents(Intent intent) {
        // Called from onCreate and onNewIntent; an intent without an action is ignored.
        if (intent.getAction() != null) {
            switch (intent.getAction()) {
                case Intent.ACTION_MAIN:
                    break;
                case ACTION_CLOSE_APP:
                    finish();
                    break;
                case ACTION_GOTO_DOWNLOADS:
                    navController.gotoFragmentById(this, DOWNLOADS_MENU_ENTRY);
                    break;
                case ACTION_GOTO_PLAYLIST:
                    gotoFragment4ActivePlaylist();
                    break;
                case ManiDroidAppActivity.ACTION_PLAY_PLAYLIST:
                    int playlistID = intent.getIntExtra(ACTION_PLAY_PLAYLIST_PARAM_PLAYLIST_ID, -1);
                    try {
                        // SQL failures are rethrown unchecked. A missing playlist, or a player
                        // service that has not arrived yet, just leaves playback unchanged.
                        Playlist playlist = daoPool.getDaoPlaylist().queryForId(playlistID);
                        // the player service arrives asynchronously and may not be bound yet
                        if (playlist != null && musicPlayerService != null) {
                            PlaylistService playlistService = musicPlayerService.getPlaylistsManagerService().getPlaylistService(playlist);
                            if (playlistService != null) {
                                musicPlayerService.changeToPlaylist(playlistService, true, true);
                            }
                        }
                    } catch (SQLException sqle) {
                        throw new RuntimeException(sqle.getMessage(), sqle);
                    }
                    break;
                case ACTION_GOTO_FILTER:
                    // The filter ID is used directly as the fragment ID; without the extra it is
                    // 0, the same ID used on a fresh start.
                    int filterID = intent.getIntExtra(ACTION_GOTO_FILTER_PARAM_FILTER_ID, 0);
                    navController.gotoFragmentById(this, filterID);
                    break;
                case Intent.ACTION_VIEW:
                    Uri uri = intent.getData();
                    if (uri == null)
                        break;
                    // Only deep links whose last path segment is "stream" and that carry an nid
                    // query parameter are handled. For example, .../stream?nid=42 looks up set 42.
                    // A non-numeric nid throws NumberFormatException and shows the unsupported-URL
                    // toast.
                    String nid = uri.getQueryParameter("nid");
                    if ( nid != null && "stream".equals(uri.getLastPathSegment())) {
                        try {
                            ManitobaSet set = daoPool.getDaoSets().queryForId(Integer.valueOf(nid));
                            if ( set == null) {
                                Toast.makeText(this, "Das angeforderte Set mit der NID "+nid+" wurde nicht gefunden!", Toast.LENGTH_LONG).show();
                                // Returning here ends the method the same way a break would, since
                                // nothing follows the switch.
                                return;
                            }
                            ManitobaFilter allSetsFilter = ManitobaDataProvider.getAllSetsFilter(daoPool);
                            // Asks the playlist views to jump to this set inside the all-sets
                            // filter.
                            EventBus.getDefault().post(new PlaylistGotoCommandEvent(allSetsFilter).gotoSet(set.getId()));
                        } catch (SQLException sqle) {
                            throw new RuntimeException(sqle.getMessage(), sqle);
                        } catch (NumberFormatException nfe) {
                            Toast.makeText(this, "Die URL " + uri.toString() + " wird nicht unterstützt!", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, "Die URL " + uri.toString() + " wird nicht unterstützt!", Toast.LENGTH_LONG).show();
                    }
                    break;
                case ACTION_INSTALL_UPDATE:
                    Uri apkUri = intent.getData();
                    installApkUpdate(this, apkUri);
                    break;
            }
        }
    }

    /**
     * Copies the APK from the content URI into a full-install session for the app's package and
     * commits it. The result arrives later as an ACTION_UPDATE_RESULT broadcast to
     * GlobalEventsReceiver. Any exception along the way is logged and reported in a toast.
     */
    private void installApkUpdate(Context context, Uri apkUri) {
        try (InputStream apkStream = context.getContentResolver().openInputStream(apkUri)) {
            String apkPackageName = "de.MellaNo.ManiDroid";

            final PackageInstaller.SessionParams sessionParams = new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL);
            sessionParams.setAppPackageName(apkPackageName);

            PackageInstaller installer = context.getPackageManager().getPackageInstaller();
            int sessionId = installer.createSession(sessionParams);
            PackageInstaller.Session session = installer.openSession(sessionId);

            // A length of -1 tells the session the stream size is unknown; fsync flushes the
            // written bytes before the session is committed.
            try (OutputStream out = session.openWrite(apkPackageName, 0, -1)) {
                IOUtils.copy(apkStream, out);
                session.fsync(out);
            } catch (Exception e) {
                // A failed copy abandons the session, then rethrows so the outer catch shows the
                // error toast.
                session.abandon();
                throw e;
            }

            final Intent intent = new Intent(context, GlobalEventsReceiver.class).setAction(ACTION_UPDATE_RESULT);
            PendingIntent pi;
            // From Android 12 a PendingIntent must declare mutability; it is mutable because the
            // installer adds its status extras to the broadcast. The fixed request code 10 plus
            // FLAG_UPDATE_CURRENT reuses one PendingIntent across updates.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                pi = PendingIntent.getBroadcast(context, 10, intent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
                pi = PendingIntent.getBroadcast(context, 10, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            final IntentSender intentSender = pi.getIntentSender();
            session.commit(intentSender);
            session.close();
        } catch (Exception e) {
            Log.e(this.getClass().getSimpleName(), e.toString());
            Toast.makeText(context, "Das Update konnte nicht installiert werden: " + e.getMessage(), Toast.LENGTH_LONG).show();
            return;
        }
    }

    private void gotoFragment4ActivePlaylist() {
        if (musicPlayerService == null)
            return;
        // A playlist built from a filter opens that filter's fragment, since filter IDs double as
        // fragment IDs as in ACTION_GOTO_FILTER. Any other playlist opens the playlist menu entry.
        PlaylistDiscriminator discriminator = musicPlayerService.getPlaylistsManagerService().getActivePlaylist().getDiscriminator();
        if (discriminator instanceof ManitobaFilter) {
            navController.gotoFragmentById(this, ((ManitobaFilter) discriminator).getFilterId());
        } else {
            navController.gotoFragmentById(this, PLAYLIST_MENU_ENTRY);
        }
    }

    // InternalUI
    @Override
    public void onBackStackChanged() {
        // After a pop, the now-visible content fragment is told it is visible again. Its ID
        // becomes the active one, so it is what the instance state saves.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        Log.d(TAG, "onBackStackChanged() Fragment:" + fragment);
        if (fragment.isVisible() && !fragment.isHidden()) {
            if (fragment instanceof ContentFrameFragment) {
                ((ContentFrameFragment)fragment).onVisibleAfterPopback();
                activeContentFragmentID = ((ContentFrameFragment)fragment).getContentFragmentID();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back presses are consumed in a fixed order: the open playlist menu, then the drawer,
        // then the content fragment's child back stack, then the activity back stack. Only after
        // that comes the double-press exit.
        Log.d(TAG, "onBackPressed");
        // menus
        if (fabMenuPlaylists.isOpened()) {
            fabMenuPlaylists.close(true);
            return;
        }
        if (navigationView.onBackPressed()) {
            return;
        }

        FragmentManager fm = getSupportFragmentManager();
        Fragment currentFragment = fm.findFragmentById(R.id.content_frame);
        if (currentFragment != null && currentFragment.getChildFragmentManager().getBackStackEntryCount() > 0) {
            currentFragment.getChildFragmentManager().popBackStack();
        } else if (currentFragment != null && fm.getBackStackEntryCount() > 1) {
            fm.popBackStack();
        } else {
            if (exitApp) {
                finish();
            } else {
                Toast toast = Toast.makeText(this, "Nochmal drücken um die App zu beenden.", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                exitApp = true;
                // Disarms the exit after 3 seconds, so a later single press shows the toast again
                // instead of finishing.
                new Handler().postDelayed( () -> exitApp = false , 3000);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,String permissions[], int[] grantResults) {
        // Codes that PermissionChecker knows run its stored Runnable once; all other codes go to
        // the default handling, which forwards to fragments.
        if (PermissionChecker.isRequestCodeAvailable(requestCode)) {
            Runnable r = PermissionChecker.removeRunnable(requestCode);
            if (r != null) {
                r.run();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void checkLogin() {
        // check for valid login
        if (checkLoginRetries < 3) {
            // The check runs on the IO scheduler and reports on the main thread. An error only
            // shows a toast and is not retried; only NO_CONNECTION results retry.
            compositeDisposable.add(loginService.checkLogin().subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe( this::onLoginResultEvent
                            , (e) -> Toast.makeText(this, "Interner Fehler beim Prüfen des Logins, " + e.getMessage(), Toast.LENGTH_LONG).show()
                            ));
        }
    }

    private void onLoginResultEvent(ManitobaLoginResultEvent event) {
        // Every result is logged to analytics before it is acted on.
        AnalyticsEventLogger.logLoginResult(this, event);
        switch (event.getStatus()) {
            case NO_CREDENTIALS:
                navController.showLogin(this);
                break;
            case FAILED:
                Toast.makeText(this, "Fehler beim Prüfen des Logins:"+event.getErrorMessage(), Toast.LENGTH_LONG).show();
                navController.showLogin(this);
                break;
            case SUCCESS:
                // Only a successful login installs the cron jobs and, on the first run of a
                // version, shows the change log.
                cronjobAlarmReceiver.installCronjobs(this);
                if (changeLog.firstRun())
                    changeLog.getLogDialog().show();
                break;
            case NO_CONNECTION:
                // retry
                checkLoginRetries++;
                checkLogin();
                break;
            case UNKNOWN:
                // Falls through to the empty default; an unknown result only shows the toast.
                Toast.makeText(this, "Unbekannter Fehler beim Anmelden an die Manitoba-Seite: " + event.getErrorMessage(), Toast.LENGTH_LONG).show();
            default:
        }
    }

    public void onEventMainThread(PlaybackStatusEvents ev) {
        switch (ev.getEvent()) {
            // Starting playback rebuilds the menu so the active-playlist marking is current.
            case INFO_PLAYER_NOW_STARTPLAY:
                buildPlaylistFabMenu();
                break;
        }
    }

    public void onEventMainThread(PlaylistStatusEvents ev) {
        Log.d("DEBUG", "onEventMainThread("+ev+")");
        switch (ev.getEvent()) {
            case INFO_PLAYLIST_CREATED:
            case INFO_PLAYLIST_DELETED:
            case INFO_PLAYLIST_SWITCHED:
            case INFO_PLAYLIST_CHANGED:
                // Rebuilds after a 500 ms delay; each qualifying event schedules its own rebuild.
                new Handler().postDelayed( this::buildPlaylistFabMenu, 500);
                break;
        }
    }

    public void onEventMainThread(UserMessageEvent ev) {
        // Snackbars are anchored to the mini player fragment's view. With an intent, the snackbar
        // stays until dismissed and its action starts that intent. Without one, only a non-empty
        // message is shown, for the event's own duration.
        Fragment miniPlayer = getSupportFragmentManager().findFragmentById(R.id.MiniPlayerFragment);
        if (ev.getIntent() != null) {
            Snackbar.make(miniPlayer.getView(), ev.getMessage(), Snackbar.LENGTH_INDEFINITE).setAction(ev.getIntentAction(), (v) -> {
                startActivity(ev.getIntent());
            }).show();
        } else if (!ev.getMessage().isEmpty()) {
            Snackbar.make(miniPlayer.getView(), ev.getMessage(), ev.getShowDuration()).show();
        }
    }

    public void onEventMainThread(Intent ev) {
        // Any Intent posted on the EventBus while this activity is registered is started as an
        // activity.
        startActivity(ev);
    }

    public void onEventMainThread(AppCloseEvent ev) {
        // Lets other components close the app by posting AppCloseEvent.
        finish();
    }
}
