/*
 * Creates or finds a filter on a background thread and returns it. The type, id, name and set ids
 * come from the bundle that CreateManitobaFilterLoaderClient fills. loadInBackground opens a
 * DaoPool of its own, picks a builder by type, and destroys the pool in a finally block, so the
 * pool is released even when a query throws. DJ and genre filters are reused when a filter with
 * the same intention and id already exists; otherwise a new filter is saved, its member rows are
 * copied in by one INSERT ... SELECT, and a FILTER_CREATED event is posted. The sets type first
 * deletes the manual filter its query finds, then builds a new one.
 */
package de.MellaNo.ManiDroid.presentation.loader;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.os.Bundle;

import de.MellaNo.ManiDroid.services.DatabaseHelper;
import de.MellaNo.ManiDroid.services.ManitobaDataProvider;
import de.MellaNo.ManiDroid.services.dao.DaoPool;
import de.MellaNo.ManiDroid.services.db.ManitobaFilter;
import de.MellaNo.ManiDroid.services.db.ManitobaSet;
import de.MellaNo.ManiDroid.services.db.ManitobaSet2Filter;
import de.MellaNo.ManiDroid.services.db.enumManitobaBaseFilter;
import de.MellaNo.ManiDroid.services.db.enumManitobaFilterIntention;
import de.MellaNo.ManiDroid.services.events.filter.ManitobaFilterEvent;
import de.greenrobot.event.EventBus;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

public class CreateManitobaFilterLoader extends AsyncTaskLoader<ManitobaFilter> {


    public static final String
            PARAM_TYPE = "filterType",
            PARAM_TYPE_ID = "filterTypeId",
            PARAM_NAME = "filterName",
            PARAM_SET_NIDS = "filterSetNIDs";

    private CreateManitobaFilterLoaderClient.FilterCreateType filterType;
    private int filterTypeId;
    private String filterName;
    /**
     * Read only by the sets type; the other types ignore it.
     */
    private int[] filterNIDs;

    public CreateManitobaFilterLoader(Context context,  Bundle args) {
        super(context);

        this.filterType = (CreateManitobaFilterLoaderClient.FilterCreateType) args.getSerializable(PARAM_TYPE);
        this.filterTypeId = args.getInt(PARAM_TYPE_ID);
        this.filterName = args.getString(PARAM_NAME);
        this.filterNIDs = args.getIntArray(PARAM_SET_NIDS);
    }

    @Override
    public ManitobaFilter loadInBackground() {

        // Each load gets a fresh pool, destroyed in the finally block below after the builder
        // returns or throws.
        DaoPool daoPool = new DaoPool();

        try {
            switch (filterType){
                case dj: return createDjBasedFilter(daoPool);
                case genre: return createGenreBasedFilter(daoPool);
                case sets: return createSetsBasedFilter(daoPool, this.filterNIDs);
                default: return null;
            }
        } catch (SQLException e){
            // loadInBackground cannot declare SQLException, so it is rethrown unchecked with the
            // original cause kept.
            throw new RuntimeException(e.getMessage(), e);
        } finally {
            daoPool.destroy();
        }
    }

    private ManitobaFilter createDjBasedFilter(DaoPool daoPool) throws SQLException {

        // The DJ id is compared as text, so id 42 matches a djlist value of "42".
        ManitobaFilter filter = daoPool.getDaoFilter().queryBuilder()
                .where()
                .eq("filter_intention", enumManitobaFilterIntention.SEARCH_FOR_DJ_FILTER)
                .and()
                .eq("djlist", "" + filterTypeId)
                .queryForFirst();

        if(null == filter) {
            filter = new ManitobaFilter(enumManitobaBaseFilter.ALL_SETS, enumManitobaFilterIntention.SEARCH_FOR_DJ_FILTER);
            filter.setDjList(Collections.singletonList(filterTypeId));
            filter.setFilterName(filterName);
            // Bump the cycle before saving; the new cycle goes into every member row key inserted
            // below.
            filter.setActiveCycle(filter.getActiveCycle() + 1);
            daoPool.getDaoFilter().createOrUpdate(filter);


            String viewTime = DatabaseHelper.getDateFormatter().format(new Date());
            // The filter id exists only after createOrUpdate, so this must come after it. Each row
            // key is built in SQL as filterId@cycle#setId; filter 7, cycle 1 and set 300 give
            // "7@1#300". Every set whose dj column equals the id is added, all with the same
            // timestamp.
            daoPool.getDaoSets2Filter().executeRaw(
                    "INSERT INTO manitoba_set_in_filter (_id, manitoba_set, manitoba_filter, add_date) "+
                            " SELECT ?||'@'||?||'#'||s._id, s._id, ?, ? FROM manitoba_set s WHERE s.dj = ? ",
                    filter.getFilterId()+"",
                    filter.getActiveCycle()+"",
                    filter.getFilterId()+"",
                    viewTime,
                    filterTypeId + ""
            );

            // The event is posted only when a new filter was built; an existing filter is returned
            // without one.
            EventBus.getDefault().post(new ManitobaFilterEvent<>(
                    filter,
                    ManitobaFilterEvent.EventType.FILTER_CREATED,
                    "Filter wurde erstellt."
            ));
        }
        return filter;
    }

    private ManitobaFilter createGenreBasedFilter(DaoPool daoPool) throws SQLException {
        // Unlike the DJ lookup, the genre id is passed here as an int, not as text.
        ManitobaFilter filter = daoPool.getDaoFilter().queryBuilder()
                .where()
                .eq("filter_intention", enumManitobaFilterIntention.SEARCH_FOR_GENRE_FILTER)
                .and()
                .eq("genrelist", filterTypeId)
                .queryForFirst();

        if(null == filter) {
            filter = new ManitobaFilter(enumManitobaBaseFilter.ALL_SETS, enumManitobaFilterIntention.SEARCH_FOR_GENRE_FILTER);
            filter.setGenreList(Collections.singletonList(filterTypeId));
            filter.setFilterName("Genre " + filterName);
            filter.setActiveCycle(filter.getActiveCycle() + 1);
            daoPool.getDaoFilter().createOrUpdate(filter);

            String viewTime = DatabaseHelper.getDateFormatter().format(new Date());
            // Same key scheme as the DJ case, but the set ids come from the manitoba_set_in_genre
            // rows for this genre.
            daoPool.getDaoSets2Filter().executeRaw(
                    "INSERT INTO manitoba_set_in_filter (_id, manitoba_set, manitoba_filter, add_date) "+
                            " SELECT ?||'@'||?||'#'||s.manitoba_set, s.manitoba_set, ?, ? "+
                            " FROM manitoba_set_in_genre s WHERE s.manitoba_genre = ? ",
                    filter.getFilterId()+"",
                    filter.getActiveCycle()+"",
                    filter.getFilterId()+"",
                    viewTime,
                    filterTypeId + ""
            );

            EventBus.getDefault().post(new ManitobaFilterEvent<>(
                    filter,
                    ManitobaFilterEvent.EventType.FILTER_CREATED,
                    "Filter wurde erstellt."
            ));
        }

        return filter;
    }

    private ManitobaFilter createSetsBasedFilter(DaoPool daoPool, int[] nids) throws SQLException {
        // Only the first manual filter the query returns is looked up and removed.
        ManitobaFilter filter = daoPool.getDaoFilter().queryBuilder()
                .where()
                .eq("filter_intention", enumManitobaFilterIntention.MANUAL_FILTER)
                .queryForFirst();

        if(null != filter) {
            // Lösche bestehenden manuellen Filter
            ManitobaDataProvider.deleteFilter(daoPool, filter);
        }


        // create new Filter
        filter = new ManitobaFilter(enumManitobaBaseFilter.ALL_SETS, enumManitobaFilterIntention.MANUAL_FILTER);
        // As with the other types, the cycle is raised before saving.
        filter.setActiveCycle(filter.getActiveCycle() + 1);
        filter.setFilterName(filterName);
        daoPool.getDaoFilter().createOrUpdate(filter);

        // The int array is boxed into a List because the IN clause takes an Iterable; ids with no
        // matching set are simply absent from the result.
        List<ManitobaSet> sets = daoPool.getDaoSets().queryBuilder()
                .where()
                .in("_id", Arrays.stream(nids).boxed().collect(Collectors.toList()))
                .query();

        // Rows are saved one per set. createIfNotExists inserts a row only when no row with the
        // same id is already stored.
        for(ManitobaSet set : sets) {
            ManitobaSet2Filter set2Filter = new ManitobaSet2Filter(set, filter);
            set2Filter.setAddDate(new Date());
            daoPool.getDaoSets2Filter().createIfNotExists(set2Filter);
        }

        // manuelle Filterung sichtbar machen
        EventBus.getDefault().post(new ManitobaFilterEvent<>(filter, ManitobaFilterEvent.EventType.FILTER_CREATED, "Filter wurde erstellt."));

        // A new manual filter is built on every call, so this path always posts the event above.
        return filter;
    }

}
