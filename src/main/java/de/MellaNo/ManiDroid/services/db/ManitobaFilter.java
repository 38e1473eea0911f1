/*
 * Stores a user-defined set search as one database row and converts it into a NodeSearchFilterMap
 * for the server query. Id lists for artists, users and genres are held as comma-joined strings
 * through paired setters and getters, while vote choices are a bit mask unpacked into index lists.
 * buildSearchMap carries the server-side criteria, and checkLocalFilterConstraints applies the
 * offline-only flag to individual ManitobaSet objects. getUniqueID and equalTo identify the filter
 * as a playlist discriminator by class name and id.
 */
package de.MellaNo.ManiDroid.services.db;

import android.text.TextUtils;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import de.MellaNo.ManiDroid.presentation.views.ViewTools;
import de.zaltevio.mischungxl.rest.client.NodeSearchFilterMap;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@DatabaseTable(tableName = "manitoba_filter")
public class ManitobaFilter implements Serializable, TableWithSinglePrimaryKey<Integer>, PlaylistDiscriminator  {

    public static final String COLUMN_FILTERID = "filterId";
    public static final String COLUMN_BASE_FILTER = "base_filter";
    public static final String COLUMN_FILTER_INTENTION = "filter_intention";
    public static final String COLUMN_LAST_HEARD_STATUS_MASK = "last_heard_status_mask";
    public static final String COLUMN_IGNORE_SETS_VOTED_PAST_DAYS = "ignore_sets_voted_past_days";
    public static final String COLUMN_MY_VOTES_MASK = "my_votes_mask";
    public static final String COLUMN_DJLIST = "djlist";
    public static final String COLUMN_LIMIT_PER_ARTIST = "limit_per_artist";
    public static final String COLUMN_GENRELIST = "genrelist";
    public static final String COLUMN_AUTODOWNLOADER_ENTRY_LIMIT = "autoDownloaderEntryLimit";
    public static final String COLUMN_AUTODOWNLOADER_PRIORITY = "autoDownloaderPriority";
    public static final String COLUMN_FILTER_NAME = "filter_name";

    /**
     * ORMLite assigns this on insert, so a new filter holds 0 until it has been created in the
     * database.
     */
    @DatabaseField(columnName = COLUMN_FILTERID, generatedId = true)
    private int filterId;

    @DatabaseField(columnName = COLUMN_FILTER_NAME)
    private String filterName;

    @DatabaseField(columnName = "search")
    private String searchString;

    @DatabaseField(columnName = "search_exclude")
    private String searchStringExclude;

    /**
     * Defaults to -1, which has every bit set; buildSearchMap passes it unchanged to
     * heardStatusMask.
     */
    @DatabaseField(columnName = COLUMN_LAST_HEARD_STATUS_MASK)
    private int lastHeardStatusMask = -1;

    /**
     * Sent as ignoreSetsVotedRecent; starts at 0.
     */
    @DatabaseField(columnName = COLUMN_IGNORE_SETS_VOTED_PAST_DAYS)
    private int ignoreSetsVotedPastDays = 0;

    /**
     * Sent as entriesPerArtist; starts at 0.
     */
    @DatabaseField(columnName = COLUMN_LIMIT_PER_ARTIST)
    private int limitPerArtist = 0;

    /**
     * Sent with the genre list, telling the query whether genreListString names genres to include
     * or to exclude.
     */
    @DatabaseField(columnName = "genre_exclude")
    private boolean genreListExcluded = false;

    @DatabaseField(columnName = "userlist")
    private String userListString;

    @DatabaseField(columnName = COLUMN_DJLIST)
    private String djListString;

    @DatabaseField(columnName = COLUMN_GENRELIST)
    private String genreListString;

    @DatabaseField(columnName = "freshness")
    private Date freshness;

    @DatabaseField(columnName = "only_offline_sets")
    private boolean onlyOfflineSets = false;

    /**
     * Must be set before buildSearchMap runs, since that method reads its filterID directly.
     */
    @DatabaseField(columnName = COLUMN_BASE_FILTER)
    private enumManitobaBaseFilter baseFilter;

    @DatabaseField(columnName = "only_bookmarks")
    private boolean onlyBookmarks;

    @DatabaseField(columnName = "filter_sort_asc")
    private boolean filterSortAscending = false;

    @DatabaseField(columnName = "filter_sort")
    private enumManitobaFilterSort filterSort = enumManitobaFilterSort.CREATED;

    /**
     * Bit i selects vote index i for the myvotes criterion; voteMaskToList does the unpacking.
     */
    @DatabaseField(columnName = COLUMN_MY_VOTES_MASK)
    private int myVotesMask;

    /**
     * Masks combine with bitwise OR. BAD (6) sets bits 1 and 2 and GOOD (48) sets bits 4 and 5, so
     * BAD | GOOD is 54 and unpacks to [1, 2, 4, 5].
     */
    public static final int VOTE_MASK_UNVOTED = 1;
    public static final int VOTE_MASK_BAD = 6;
    public static final int VOTE_MASK_MEDIUM = 8;
    public static final int VOTE_MASK_GOOD = 48;


    @DatabaseField(columnName = COLUMN_AUTODOWNLOADER_PRIORITY, defaultValue = "0")
    private int autoDownloaderPriority;

    @DatabaseField(columnName = COLUMN_AUTODOWNLOADER_ENTRY_LIMIT, defaultValue = "0")
    private int autoDownloaderEntryLimit;

    @DatabaseField(columnName = "fetchMissingSets")
    @Deprecated
    private boolean fetchMissingSets = false;

    @DatabaseField(columnName = "last_heard")
    @Deprecated
    private boolean lastHeard;

    @DatabaseField(columnName = "only_unheared_sets")
    @Deprecated
    private boolean onlyUnhearedSets = false;

    @DatabaseField(columnName = "only_unvoted_sets")
    @Deprecated
    private boolean onlyUnvotedSets = false;

    @DatabaseField(columnName = COLUMN_FILTER_INTENTION)
    private enumManitobaFilterIntention filterIntention;

    @DatabaseField(columnName = "cycle")
    private int activeCycle;


    ManitobaFilter() {
        //Für ORM-Lite
    }

    /**
     * Leaves filterId at 0 and all id-list strings null. filterSort starts at CREATED and
     * lastHeardStatusMask at -1 from the field initializers.
     */
    public ManitobaFilter(enumManitobaBaseFilter baseFilter, enumManitobaFilterIntention filterIntention) {
            this.baseFilter = baseFilter;
            this.filterIntention = filterIntention;
            this.activeCycle = 0;
            this.onlyBookmarks = false;
    }

    @Override
    public Integer getId() {
        return filterId;
    }

    public int getFilterId() {
        return filterId;
    }

    public void setFilterId(int filterId) {
        this.filterId = filterId;
    }

    public String getFilterName() {
        return filterName;
    }

    public void setFilterName(String filterName) {
        this.filterName = filterName;
    }

    public enumManitobaBaseFilter getBaseFilter() {
        return baseFilter;
    }

    public void setBaseFilter(enumManitobaBaseFilter baseFilter) {
        this.baseFilter = baseFilter;
    }

    public boolean isOnlyBookmarks() {
        return onlyBookmarks;
    }

    public void setOnlyBookmarks(boolean onlyBookmarks) {
        this.onlyBookmarks = onlyBookmarks;
    }

    public String getSearchString() {
        return searchString;
    }

    public void setSearchString(String searchString) {
        this.searchString = searchString;
    }

    public String getSearchStringExclude() {
        return searchStringExclude;
    }

    public void setSearchStringExclude(String searchStringExclude) {
        this.searchStringExclude = searchStringExclude;
    }

    public boolean isGenreListExcluded() {
        return genreListExcluded;
    }

    public void setGenreListExcluded(boolean genreListExcluded) {
        this.genreListExcluded = genreListExcluded;
    }

    public enumManitobaFilterSort getFilterSort() {
        return filterSort;
    }

    public void setFilterSort(enumManitobaFilterSort filterSort) {
        this.filterSort = filterSort;
    }

    public boolean isFilterSortAscending() {
        return filterSortAscending;
    }

    public void setFilterSortAscending(boolean filterSortAscending) {
        this.filterSortAscending = filterSortAscending;
    }

    public enumManitobaFilterIntention getFilterIntention() {
        return filterIntention;
    }

    public void setFilterIntention(enumManitobaFilterIntention filterIntention) {
        this.filterIntention = filterIntention;
    }

    public int getActiveCycle() {
        return activeCycle;
    }

    public void setActiveCycle(int activeCycle) {
        this.activeCycle = activeCycle;
    }

    public boolean isOnlyOfflineSets() {
        return onlyOfflineSets;
    }

    public void setOnlyOfflineSets(boolean onlyOfflineSets) {
        this.onlyOfflineSets = onlyOfflineSets;
    }

    public Date getFreshness() {
        return freshness;
    }

    public void setFreshness(Date freshness) {
        this.freshness = freshness;
    }

    public int getLastHeardStatusMask() {
        return lastHeardStatusMask;
    }

    public void setLastHeardStatusMask(int lastHeardStatusMask) {
        this.lastHeardStatusMask = lastHeardStatusMask;
    }

    public int getIgnoreSetsVotedPastDays() {
        return ignoreSetsVotedPastDays;
    }

    public void setIgnoreSetsVotedPastDays(int ignoreSetsVotedPastDays) {
        this.ignoreSetsVotedPastDays = ignoreSetsVotedPastDays;
    }

    public int getMyVotesMask() {
        return myVotesMask;
    }

    public void setMyVotesMask(int myVotesMask) {
        this.myVotesMask = myVotesMask;
    }

    public int getLimitPerArtist() {
        return limitPerArtist;
    }

    public void setLimitPerArtist(int limitPerArtist) {
        this.limitPerArtist = limitPerArtist;
    }

    public int getAutoDownloaderPriority() {
        return autoDownloaderPriority;
    }

    public void setAutoDownloaderPriority(int autoDownloaderPriority) {
        this.autoDownloaderPriority = autoDownloaderPriority;
    }

    public int getAutoDownloaderEntryLimit() {
        return autoDownloaderEntryLimit;
    }

    public void setAutoDownloaderEntryLimit(int autoDownloaderEntryLimit) {
        this.autoDownloaderEntryLimit = autoDownloaderEntryLimit;
    }


    /**
     * Needs a non-null list. An empty list stores null rather than an empty string: [3, 9] becomes
     * "3,9" and [] becomes null.
     */
    public void setDjList(List<Integer> djList) {
        if(djList.size() > 0) {
            djListString = TextUtils.join(",", djList);
        } else {
            djListString = null;
        }
    }
    public List<Integer> getDjList() {
        return ViewTools.splitStringToList(djListString, ",");
    }

    /**
     * Same encoding as setDjList, including null for an empty list.
     */
    public void setUserList(List<Integer> userList) {
        if(userList.size() > 0) {
            userListString = TextUtils.join(",", userList);
        } else {
            userListString = null;
        }
    }
    public List<Integer> getUserList() {
        return ViewTools.splitStringToList(userListString, ",");
    }

    public void setGenreList(List<Integer> genreList) {
        if(genreList.size() > 0) {
            genreListString = TextUtils.join(",", genreList);
        } else {
            genreListString = null;
        }
    }
    public List<Integer> getGenreList() {
        return ViewTools.splitStringToList(genreListString, ",");
    }

    /**
     * Each list getter decodes its stored comma string during this call, so changes made through
     * the setters show up in the next map built.
     */
    public NodeSearchFilterMap buildSearchMap() {
        final NodeSearchFilterMap searchFilterMap =
                new NodeSearchFilterMap()
                        .baseFilter(baseFilter.filterID);

        // The bookmark criterion is added only when the flag is true; otherwise the map carries
        // nothing for it.
        if(onlyBookmarks) {
            searchFilterMap.bookmarked();
        }

        // titlesearch is called twice, first with the include string and true, then with the
        // exclude string and false, so both terms end up in the same map.
        return searchFilterMap
                .heardStatusMask(lastHeardStatusMask)
                .entriesPerArtist(limitPerArtist)
                .ignoreSetsVotedRecent(ignoreSetsVotedPastDays)
                .myvotes(voteMaskToList(myVotesMask))
                .artists(getDjList())
                .users(getUserList())
                .genres(getGenreList(), genreListExcluded)
                .titlesearch(searchString, true)
                .titlesearch(searchStringExclude, false);
    }

    /**
     * Tests bits 0 to 5 only. Mask 9 (bits 0 and 3) gives [0, 3], and any bit above 5 is dropped.
     */
    private List<Integer> voteMaskToList(int myVotesMask) {
        List<Integer> result = new ArrayList<>();

        for(int i = 0; i <= 5; i++) {
            if(((1<<i) & myVotesMask) != 0) {
                result.add(i);
            }
        }

        return result;
    }

    /**
     * Only onlyOfflineSets is checked locally; with it off, every set passes. Boolean.TRUE.equals
     * treats a null answer from checkIfSetIsOfflineAvailable as not available.
     */
    public boolean checkLocalFilterConstraints(ManitobaSet manitobaSet) {

        if(onlyOfflineSets) {
            return Boolean.TRUE.equals(manitobaSet.checkIfSetIsOfflineAvailable());
        }

        return true;
    }
    @Override
    public String toString() {
        return "ManitobaFilter{" +
                "filterName='" + filterName + '\'' +
                '}';
    }

    /**
     * Class simple name plus id: filter 7 gives "ManitobaFilter_7". The prefix keeps it apart from
     * ids built from other class names.
     */
    @Override
    public String getUniqueID() {
        return this.getClass().getSimpleName() +  "_" + filterId;
    }

    /**
     * Compares by unique ID string, so two filter objects with the same id are equal here even if
     * their other columns differ. Unsaved filters all share "ManitobaFilter_0".
     */
    @Override
    public boolean equalTo(PlaylistDiscriminator other) {
        return this.getUniqueID().equals(other.getUniqueID());
    }
}
