/*
 * Declares the Retrofit service interface for the mix server's REST endpoints, with each method
 * bound to one HTTP path relative to the base URL of the Retrofit instance that builds it. Calls
 * return RxJava Single, Completable or Flowable values, which send the request when subscribed.
 * Search calls take a NodeSearchFilterMap whose entries become query parameters. Batch calls send
 * node id collections as the request body, and login posts form fields. Date parameters are turned
 * into query text by the Retrofit instance's string conversion.
 */
package de.zaltevio.mischungxl.rest.client;

import de.zaltevio.mischungxl.rest.client.model.CreateMischungxlCommentResponse;
import de.zaltevio.mischungxl.rest.client.model.EditfilterResponse;
import de.zaltevio.mischungxl.rest.client.model.GetfiltersResponse;
import de.zaltevio.mischungxl.rest.client.model.MischungxlArtist;
import de.zaltevio.mischungxl.rest.client.model.MischungxlComment;
import de.zaltevio.mischungxl.rest.client.model.MischungxlLoginResponse;
import de.zaltevio.mischungxl.rest.client.model.MischungxlNode;
import de.zaltevio.mischungxl.rest.client.model.MischungxlNodeHistory;
import de.zaltevio.mischungxl.rest.client.model.MischungxlNodeScore;

import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.Single;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface MxlAPI {

    @POST("mischungxl/vote")
    Single<MischungxlNode> vote(@Query("id") final int nodeId, @Query("vote") final int vote, final @Query("timestamp") Date timestamp);

    @POST("mischungxl/playinform")
    Completable playinform(final @Query("id") int nodeId, final @Query("caller") String caller, final @Query("timestamp") Date timestamp);

    /**
     * Retrofit reads a query map through its entrySet, so the NodeSearchFilterMap override turns
     * each list value into repeated parameters under the same key.
     */
    @GET("mischungxl")
    Flowable<List<MischungxlNode>> getNodes(@QueryMap final NodeSearchFilterMap filterMap);

    @GET("mischungxl")
    Flowable<List<MischungxlNode>> getNodesFromFilter(@Query("filterid") final int filterId);

    /**
     * Same Java name as the query-map search, but this overload fetches the given node ids sent as
     * the POST body.
     */
    @POST("mischungxl/getnodes")
    Flowable<List<MischungxlNode>> getNodes(@Body final Collection<Integer> nids);

    @POST("mischungxl/addbookmark")
    Flowable<List<MischungxlNode>> addbookmark(@Query("timestamp") final Date timestamp, @Body final Collection<Integer> nids);

    @POST("mischungxl/delbookmark")
    Flowable<List<MischungxlNode>> delbookmark(@Body final Collection<Integer> nids);

    @POST("mischungxl/modifiedsets")
    Flowable<List<Integer>> modifiedsets(@Query("since") final Date since);

    @POST("mischungxl/modifiedscores")
    Flowable<List<MischungxlNodeScore>> modifiedscores(@Query("since") final Date since);

    @POST("mischungxl/modifiedartists")
    Flowable<List<Integer>> modifiedartists(@Query("since") final Date since);

    @POST("mischungxl/disableset")
    Flowable<MischungxlNode> disableSet(@Query("nid") final int nodeId);

    @POST("mischungxl/artistinfo")
    Flowable<MischungxlArtist> artistinfo(@Query("id") final Integer artistUid, @Query("nid") final Integer artistNodeId);

    @POST("mischungxl/history")
    Flowable<List<MischungxlNodeHistory>> history();

    @POST("mischungxl/getfilters")
    Flowable<GetfiltersResponse> getFilters();

    @POST("mischungxl/deletefilter")
    Flowable<EditfilterResponse> deletefilter(@Query("filterid") final int filterId);

    /**
     * filterprops is a plain Map, so list values are not expanded into repeated keys the way
     * NodeSearchFilterMap does; a null debug-session argument leaves that parameter out.
     */
    @POST("mischungxl/editfilter")
    Flowable<EditfilterResponse> editfilter(@Query("filtername") final String filtername, @QueryMap Map<String, Object> filterprops, @Query("XDEBUG_SESSION_START") final String xdebugsessionstart);

    /**
     * Combines filter criteria in the query with candidate ids in the body; a null limit or before
     * is dropped from the URL.
     */
    @POST("mischungxl/filtercheck")
    Flowable<List<Integer>> filtercheck(@QueryMap final NodeSearchFilterMap filterMap, @Body final Collection<Integer> nids, @Query("limit") final Integer limit, @Query("before") final Date before);

    /**
     * FormUrlEncoded is required for the Field parameters, which are sent as a form body rather
     * than in the query.
     */
    @FormUrlEncoded
    @POST("user/login")
    Flowable<MischungxlLoginResponse> login(@Field("username") String user, @Field("password") String password);

    @POST("mischungxl/connect")
    Flowable<MischungxlLoginResponse> connect();

    @POST("comment")
    Flowable<CreateMischungxlCommentResponse> createComment(@Body final MischungxlComment comment);

}
