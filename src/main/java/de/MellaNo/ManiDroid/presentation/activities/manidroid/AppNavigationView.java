/*
 * Drives the navigation drawer of a host FragmentActivity. It builds the entries (fixed menu
 * entries, a Filter section and one row per stored filter with counts) and fills the header with
 * version, last update, login, set counts and disk usage. Item clicks are routed to
 * NavigationController. The host must forward its lifecycle calls, and onCreate must come first
 * because it creates navConf and the views every other method uses. While created, the object is
 * registered on the default EventBus; filter, set and download events rebuild the entries or
 * refresh the header on the main thread.
 */
package de.MellaNo.ManiDroid.presentation.activities.manidroid;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;

import com.j256.ormlite.dao.GenericRawResults;

import de.MellaNo.ManiDroid.AppController;
import de.MellaNo.ManiDroid.R;
import de.MellaNo.ManiDroid.Utilities;
import de.MellaNo.ManiDroid.presentation.fragments.FilterEditorFragment;
import de.MellaNo.ManiDroid.services.ManitobaDataProvider;
import de.MellaNo.ManiDroid.services.dao.DAOFilterAssociationView;
import de.MellaNo.ManiDroid.services.dao.DaoPool;
import de.MellaNo.ManiDroid.services.db.ManitobaFilter;
import de.MellaNo.ManiDroid.services.db.enumManitobaBaseFilter;
import de.MellaNo.ManiDroid.services.db.enumManitobaFilterIntention;
import de.MellaNo.ManiDroid.services.events.AppDownloadEvent;
import de.MellaNo.ManiDroid.services.events.ManitobaSetEvent;
import de.MellaNo.ManiDroid.services.events.TrackDownloadFinishedEvent;
import de.MellaNo.ManiDroid.services.events.filter.ManitobaFilterEvent;
import de.MellaNo.ManiDroid.services.helper.AppPreferences;
import de.MellaNo.ManiDroid.services.helper.DownloaderLookup;
import de.MellaNo.ManiDroid.services.helper.PreferencesLookup;
import de.MellaNo.lib.navdrawer.NavDrawerActivityConfiguration;
import de.MellaNo.lib.navdrawer.NavDrawerAdapter;
import de.MellaNo.lib.navdrawer.NavDrawerItem;
import de.MellaNo.lib.navdrawer.NavMenuBuilder;
import de.MellaNo.lib.navdrawer.NavMenuItem;
import de.MellaNo.lib.navdrawer.NavMenuSection;
import de.greenrobot.event.EventBus;

import java.io.File;
import java.text.DateFormat;
import java.util.Date;

public class AppNavigationView implements AdapterView.OnItemClickListener
{
    /**
     * Display labels of the fixed drawer entries.
     */
    public static final String TITLE_EINSTELLUNGEN = "Einstellungen";
    public static final String TITLE_CHANGELOG = "Changelog";
    public static final String TITLE_PLAYLIST = "lokale Playlisten";
    public static final String TITLE_DOWNLOADS = "Download-Queue";

    private DrawerLayout mDrawerLayout;
    private View mNavigationView;
    private ListView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;
    private NavDrawerActivityConfiguration navConf;
    /**
     * Adapter position of the last checkable entry chosen; selectItem never re-checks it when it
     * is 0. It survives recreation through the saved instance state.
     */
    private int lastItemChecked=0;
    private final FragmentActivity activity;
    private final View parentView;
    private final AppPreferences preferences;
    private final DaoPool daoPool;

    /**
     * Only stores collaborators; no views are looked up until onCreate, so the parent view must
     * hold the drawer layout by then.
     */
    public AppNavigationView(FragmentActivity activityIn, View parentViewIn, DaoPool daoPoolIn, AppPreferences preferencesIn)
    {
        activity = activityIn;
        parentView = parentViewIn;
        preferences = preferencesIn;
        daoPool = daoPoolIn;

    }

    public void onCreate(Bundle savedInstanceState)
    {
        // Restores the checked position before the entries are built; on a first start it stays 0.
        if (savedInstanceState != null)
        {
            lastItemChecked = savedInstanceState.getInt("lastItemChecked");
        }
        navConf = createNavDrawerConfiguration();
        setupNavigationView();
        // The header reads views through mDrawerLayout, so this must follow setupNavigationView.
        updateHeaderView();

        // Registering last means event callbacks cannot arrive before navConf and the views exist;
        // onDestroy unregisters so the bus stops holding this object.
        EventBus.getDefault().register(this);
    }

    public void onPostCreate(Bundle savedInstanceState)
    {
        // Must run after onCreate, since mDrawerToggle is created there.
        mDrawerToggle.syncState();
    }

    public void onConfigurationChanged(Configuration newConfig)
    {
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    public boolean onOptionsItemSelected(MenuItem item)
    {
        // True means the toggle handled the home button by opening or closing the drawer, so the
        // host should stop handling the item.
        return mDrawerToggle.onOptionsItemSelected(item);
    }

    public void onSaveInstanceState(Bundle outState)
    {
        outState.putInt("lastItemChecked", lastItemChecked);
    }

    public void onDestroy()
    {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Returns true when Back was used to close an open drawer; false tells the host to do its
     * normal Back handling.
     */
    public boolean onBackPressed()
    {
        if (!isDrawerOpen())
        {
            return false;
        }
        else
        {
            closeDrawer();
            return true;
        }
    }

    private void setupNavigationView()
    {
        // All IDs come from navConf, so createNavDrawerConfiguration must have run before this.
        mDrawerLayout = (DrawerLayout) parentView.findViewById(navConf.getDrawerLayoutId());
        mNavigationView = parentView.findViewById(navConf.getLeftDrawerId());
        mDrawerList = (ListView) parentView.findViewById(navConf.getLeftDrawerListId());
        mDrawerList.setAdapter(navConf.getAdapter());
        // This object is the click listener, so taps go to onItemClick and then selectItem.
        mDrawerList.setOnItemClickListener(this);

        mDrawerLayout.setDrawerShadow(navConf.getDrawerShadow(),
                                      GravityCompat.START);

        // The toggle serves as the drawer listener and ties the action bar home button to opening
        // and closing the drawer.
        ActionBarDrawerToggle drawerListener = new ActionBarDrawerToggle(activity,
                                                                         mDrawerLayout,
                                                                         navConf.getDrawerOpenDesc(),
                                                                         navConf.getDrawerCloseDesc())
        {
            public void onDrawerClosed(View view)
            {
            }

            public void onDrawerOpened(View drawerView)
            {
            }
        };

        mDrawerLayout.setDrawerListener(drawerListener);
        mDrawerToggle = drawerListener;
        mDrawerToggle.setDrawerIndicatorEnabled(true);
    }

    protected NavDrawerActivityConfiguration createNavDrawerConfiguration()
    {
        // Entries are built first so the adapter is filled on creation; filter events later
        // replace them through setData.
        NavDrawerItem[] menu = buildNavigationEntries();

        NavDrawerAdapter adapter = new NavDrawerAdapter(activity,
                                                        R.layout.navdrawer_item);
        adapter.setData(menu);

        // setupNavigationView reads these layout IDs and the adapter back from the built
        // configuration.
        return new NavDrawerActivityConfiguration.Builder()
                .mainLayout(R.layout.navdrawer)
                .drawerLayoutId(R.id.drawer_layout)
                .leftDrawerId(R.id.navigation)
                .leftDrawerListId(R.id.left_drawerList)
                .adapter(adapter)
                .build();
    }

    private NavDrawerItem[] buildNavigationEntries()
    {
        // The fixed entries are added to the builder before the Filter section and the filter
        // rows.
        NavMenuBuilder navBuilder = new NavMenuBuilder().addSectionItem(ManiDroidApp.SETTINGS_MENU_ENTRY,
                                                                        TITLE_EINSTELLUNGEN,
                                                                        R.drawable.ic_settings_white_24dp,
                                                                        false,
                                                                        true)
                                                        .addSectionItem(ManiDroidApp.CHANGELOG_MENU_ENTRY,
                                                                        TITLE_CHANGELOG,
                                                                        R.drawable.ic_more_white_24dp,
                                                                        false,
                                                                        false)
                                                        .addSectionItem(ManiDroidApp.PLAYLIST_MENU_ENTRY,
                                                                        TITLE_PLAYLIST,
                                                                        R.drawable.ic_library_music_white_24dp,
                                                                        true,
                                                                        true)
                                                        .addSectionItem(ManiDroidApp.DOWNLOADS_MENU_ENTRY,
                                                                        TITLE_DOWNLOADS,
                                                                        R.drawable.ic_file_download_white_24dp,
                                                                        true,
                                                                        true);

        NavMenuSection section = new NavMenuSection();
        section.setLabel("Filter");
        // Tapping the section header closes the drawer and opens an editor for a new user filter
        // over all sets.
        section.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                closeDrawer();
                Handler handler = new Handler();
                // The editor is shown 300 ms after closeDrawer starts; the Handler posts to the
                // thread that created it, here the UI thread.
                handler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        ManitobaFilter filter = new ManitobaFilter(enumManitobaBaseFilter.ALL_SETS,
                                                                   enumManitobaFilterIntention.USER_FILTER);
                        filter.setFilterName("Neuer Filter");
                        FilterEditorFragment instance = FilterEditorFragment.instance(filter);
                        // "FilterEditor" is the fragment manager tag of the dialog.
                        instance.show(activity.getSupportFragmentManager(), "FilterEditor");
                    }
                }, 300);
            }
        });
        navBuilder.addDrawerItem(section);

        // Each row is read by index: 0 is the entry id, 1 its label, 2 the auto-download priority,
        // 3 the count shown, and 4 the new count.
        GenericRawResults<Object[]> filterWithCounts = DAOFilterAssociationView.countSetsInFilters(daoPool);
        for (Object[] row : filterWithCounts)
        {
            NavMenuItem filterNavItem = NavMenuItem.createMenuItem((Long) row[0],
                                                                   (String) row[1],
                                                                   R.drawable.filterlist_icon,
                                                                   false,
                                                                   true);
            int autoDownloaderPriority = (int) row[2];
            int newSets = (int) row[4];
            // For example, row[3]=12 and row[4]=3 gives "12 (3)" with a new-style icon, while
            // row[4]=0 gives "12" with the plain icon. A positive priority picks the download
            // variant of either icon.
            if (newSets > 0)
            {
                filterNavItem.setExtras(String.format("%d (%d)",
                                                      row[3],
                                                      row[4]));
                filterNavItem.setIcon(autoDownloaderPriority > 0 ?
                                              R.drawable.filterlist_icon_download_new :
                                              R.drawable.filterlist_icon_new);
            }
            else
            {
                filterNavItem.setExtras(String.format("%d", row[3]));
                filterNavItem.setIcon(autoDownloaderPriority > 0 ?
                                              R.drawable.filterlist_icon_download :
                                              R.drawable.filterlist_icon);
            }
            navBuilder.addDrawerItem(filterNavItem);
        }


        NavDrawerItem[] menu = navBuilder.build();
        return menu;
    }

    //region UpdateHeaderView TextViews
    public void updateHeaderView()
    {
        // Every lookup goes through mDrawerLayout, so this must run after setupNavigationView; the
        // event callbacks call it again to refresh the header.
        TextView appVersionText = (TextView) mDrawerLayout.findViewById(R.id.appVersionText);
        appVersionText.setText("2.4.0");
        final ImageView appVersionNewBtn = (ImageView) mDrawerLayout.findViewById(R.id.appVersionNew);
        // With a new app version available, both the badge and the version text launch its install
        // intent. Otherwise the badge is hidden and the text's listener removed, so no listener
        // from an earlier refresh remains.
        if (AppController.getInstance().isNewAppVersionAvailable())
        {
            View.OnClickListener appInstall = v ->
            {
                closeDrawer();
                activity.startActivity(AppController.getInstance().getNewAppVersionIntent());
            };
            appVersionNewBtn.setVisibility(View.VISIBLE);
            appVersionNewBtn.setOnClickListener(appInstall);
            appVersionText.setOnClickListener(appInstall);
        }
        else
        {
            appVersionNewBtn.setVisibility(View.GONE);
            appVersionText.setOnClickListener(null);
        }

        TextView lastUpdateTime = (TextView) mDrawerLayout.findViewById(R.id.last_set_update_time);
        Date lastSetUpdateTime = preferences.getPrefLastSetUpdateTime();
        // Date and time are formatted with the device's locale and clock settings.
        DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(AppController.getInstance());
        DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(AppController.getInstance());
        lastUpdateTime.setText(dateFormat.format(lastSetUpdateTime) + " " + timeFormat.format(lastSetUpdateTime));

        TextView login = (TextView) mDrawerLayout.findViewById(R.id.manitobaLogin);
        login.setText(String.format("%s@%s",
                                    preferences.getPrefManitobaUsername(),
                                    PreferencesLookup.getInstance()
                                                     .fetchManitobaUrlFromPreferences()
                                                     .replaceAll("http://", "")));

        TextView currentSetCount = (TextView) mDrawerLayout.findViewById(R.id.current_filter_count);
        // The count is for the all-sets filter, and the local size comes from
        // countNeededOfflineSpace; both are queried again on every refresh.
        ManitobaFilter manitobaFilter = ManitobaDataProvider.getAllSetsFilter(daoPool);
        long numberOfSetsInFilter = DAOFilterAssociationView.countCurrentSetsInFilter(daoPool, manitobaFilter);
        long neededOfflineBytes = ManitobaDataProvider.countNeededOfflineSpace(daoPool);
        currentSetCount.setText(String.format("%d Sets (lokal:%s)", numberOfSetsInFilter, Utilities.humanReadableByteCount(neededOfflineBytes, false)));

        ProgressBar viewDiskFreeSpace = (ProgressBar) mDrawerLayout.findViewById(R.id.disk_free_space);
        TextView viewDiskFreeSpaceInfo = (TextView) mDrawerLayout.findViewById(R.id.disk_free_space_info);
        File downloadDir = DownloaderLookup.getInstance().getDownloadDirectory();
        // Without a download directory both disk widgets are hidden.
        if (downloadDir != null)
        {
            long usableSpace = downloadDir.getUsableSpace();
            long totalSpace = downloadDir.getTotalSpace();
            viewDiskFreeSpace.setMax(100);
            // The secondary progress is the used share of the volume in percent: 100 GB total with
            // 25 GB usable gives round(75 / 100 * 100) = 75.
            viewDiskFreeSpace.setSecondaryProgress((int) Math.round((double) (totalSpace - usableSpace) / (double) totalSpace *
                                                                             100.0));
            // The primary progress is the share needed by offline sets: 5 GB of a 100 GB volume
            // gives round(500 / 100) = 5.
            viewDiskFreeSpace.setProgress((int) Math.round((double) (neededOfflineBytes * 100l) / (double) totalSpace));

            viewDiskFreeSpaceInfo.setText(String.format("%s frei", Utilities.humanReadableByteCount(usableSpace, false)));
        }
        else
        {
            viewDiskFreeSpace.setVisibility(View.GONE);
            viewDiskFreeSpaceInfo.setVisibility(View.GONE);
        }

    }

    //endregion

    public boolean onPrepareOptionsMenu(final Menu menu)
    {
        // If the drawer is open, hide action items related to the content view
        if (navConf.getActionMenuItemsToHideWhenDrawerOpen() != null)
        {
            // Only runs when the configuration lists items to hide; each listed item is hidden
            // while the drawer is open and shown otherwise.
            final boolean drawerOpen = mDrawerLayout.isDrawerOpen(mNavigationView);
            for (int iItem : navConf.getActionMenuItemsToHideWhenDrawerOpen())
            {
                menu.findItem(iItem).setVisible(!drawerOpen);
            }
        }
        // Returning true keeps the menu displayed.
        return true;
    }

    public void toggleDrawer()
    {
        // Opens the drawer when closed and closes it when open.
        if (mDrawerLayout.isDrawerOpen(mNavigationView))
        {
            mDrawerLayout.closeDrawer(mNavigationView);
        }
        else
        {
            mDrawerLayout.openDrawer(mNavigationView);
        }
    }

    protected void closeDrawer()
    {
        mDrawerLayout.closeDrawer(mNavigationView);
    }

    protected boolean isDrawerOpen()
    {
        return mDrawerLayout.isDrawerOpen(mNavigationView);
    }

    @Override
    public void onItemClick(AdapterView<?> parent,
                            View view,
                            int position,
                            long id)
    {
        selectItem(position);
    }

    public void selectItem(int position)
    {
        // A checkable entry becomes the checked row and is remembered. For any other entry, the
        // tapped row is unchecked and the previous checkable row is checked again, unless it is 0.
        // An action entry therefore does not take over the highlight.
        NavDrawerItem selectedItem = navConf.getAdapter().getItem(position);
        if (selectedItem.isCheckable())
        {
            mDrawerList.setItemChecked(position, true);
            lastItemChecked = position;
        }
        else
        {
            mDrawerList.setItemChecked(position, false);
            if (lastItemChecked != 0)
            {
                mDrawerList.setItemChecked(lastItemChecked, true);
            }
        }

        // The entry id is narrowed to int for NavigationController; filter rows carry the id read
        // from row[0].
        int id = (int) selectedItem.getId();
        if (selectedItem.updateActionBarTitle())
        {
            Log.d(getClass().getName(), "selectItem::setTitle(" + selectedItem.getLabel() + ")");

            activity.setTitle(selectedItem.getLabel());
        }

        Handler handler = new Handler();
        // Navigation runs 300 ms later, after this handler returns and the drawer has begun
        // closing.
        handler.postDelayed(() -> NavigationController.instance().gotoFragmentById(activity, id), 300);

        if (mDrawerLayout.isDrawerOpen(mNavigationView))
        {
            mDrawerLayout.closeDrawer(mNavigationView);
        }
    }

    //region EventBus callbacks
    public void onEventMainThread(ManitobaFilterEvent eventIn)
    {
        Log.d("DEBUG", "onEventMainThread(" + eventIn + ")");
        // Only these four filter event types rebuild the entries and refresh the header; other
        // types are ignored.
        switch (eventIn.getType())
        {
            case FILTER_CREATED:
            case FILTER_DELETED:
            case FILTER_NEW_INSTANCE_CREATED:
            case FILTER_ASSOCIATIONS_CHECKED:
                // Rebuilding queries the filter counts again, and notifyDataSetChanged redraws the
                // list with the new array.
                navConf.getAdapter().setData(buildNavigationEntries());
                navConf.getAdapter().notifyDataSetChanged();
                updateHeaderView();
                break;
        }

    }

    public void onEventMainThread(ManitobaSetEvent eventIn)
    {
        Log.d("DEBUG", "onEventMainThread(" + eventIn + ")");
        // Only TRACKS_DELETED refreshes the header; other set events are ignored.
        switch (eventIn.getType())
        {
            case TRACKS_DELETED:
                updateHeaderView();
                break;
        }
    }

    /**
     * Any app download event refreshes the header, which checks again whether a new app version is
     * available.
     */
    public void onEventMainThread(final AppDownloadEvent eventIn)
    {
        updateHeaderView();
    }

    public void onEventMainThread(final TrackDownloadFinishedEvent eventIn)
    {
        // A finished track download refreshes the header, including the local size and disk usage
        // figures.
        updateHeaderView();
    }
    //endregion
}
