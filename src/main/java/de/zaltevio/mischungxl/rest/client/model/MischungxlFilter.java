/*
 * Search filter options whose Gson names are short wire keys. toMap walks the public fields by
 * reflection and returns every non-null one under its serialized name, so the map keys match the
 * JSON keys Gson would use.
 */
package de.zaltevio.mischungxl.rest.client.model;

import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MischungxlFilter {
    @SerializedName("uid")
    public List<Integer> uploader;
    @SerializedName("is_preset")
    public boolean preset;
    @SerializedName("filterid")
    public Integer filterId;
    @SerializedName("filtername")
    public String filterName;
    @SerializedName("djs")
    public List<Integer> artists;
    @SerializedName("s")
    public String searchFilter;
    @SerializedName("ns")
    public String searchFilterNot;
    @SerializedName("score")
    public Boolean orderByScore;
    @SerializedName("lastheard")
    public Boolean lastheard;
    @SerializedName("entriesperartist")
    public Integer entriesperartist;
    @SerializedName("bookmarked")
    public Boolean bookmarked;
    /**
     * The "votings" key fills a field named mode.
     */
    @SerializedName("votings")
    public Integer mode;
    @SerializedName("notvoted")
    @Deprecated
    public Boolean unvoted;
    @SerializedName("notheard")
    public Boolean unheard;
    @SerializedName("not_genre")
    public Boolean notGenre;
    @SerializedName("genre")
    public List<Integer> genres;
    @SerializedName("genreexclude")
    public List<Integer> excludeGenres;
    @SerializedName("ignore_entries_from_artists_listened_last_x_days")
    public Integer ignoreArtistsLastHeared;
    @SerializedName("ignore_entries_from_artists_voted_last_x_days")
    public Integer ignoreArtistsLastDaysVoted;
    @SerializedName("myvotes")
    public List<Integer> myvotes;

    /** Collects all non-null public fields, keyed by their serialized name. */
    public Map<String, Object> toMap() {
        Map<String, Object> res = new HashMap<String, Object>();
        try {
            // getFields sees only public fields, and each must carry @SerializedName, because the
            // annotation lookup below is dereferenced without a null check.
            for (Field field : this.getClass().getFields()) {
                Object value = field.get(this);
                // The primitive preset is boxed and never null, so is_preset is always present; a
                // filter with only filterName "x" yields {is_preset=false, filtername=x}.
                if (value != null) {
                    String name = field.getAnnotation(SerializedName.class).value();
                    // Values go in unchanged, so lists stay List objects rather than joined
                    // strings.
                    res.put(name, value);
                }
            }
        } catch (IllegalAccessException e) {
            // The checked reflection exception is rethrown unchecked so toMap declares none.
            throw new IllegalArgumentException(e);
        }
        return res;
    }


}
