/*
 * Gson-mapped artist record with Lombok-generated accessors, equality and both constructors;
 * fields without @SerializedName map by their own name. The similar_artists value goes through a
 * custom adapter that reads an array of {nid, match} objects one element at a time into a private
 * holder, then folds them into a map from nid to match. A JSON null gives a null map, and any
 * non-array value or repeated nid aborts parsing. Writing that field with Gson throws.
 */
package de.zaltevio.mischungxl.rest.client.model;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class MischungxlArtist {
    /**
     * The JSON "id" fills djid while "nid" fills artistId, so the two Java names do not mirror the
     * wire names.
     */
    @SerializedName("id")
            int       djid;
    @SerializedName("nid")
            int       artistId;
            String    name;
            String    country;
            Date modified;
    @SerializedName("taxonomy")
            Map<Integer, MischungxlTaxonomy> genres;
    @SerializedName("lastfm_artistinfo_timestamp")
            Date      lastfmArtistinfoTime;
    @SerializedName("lastfm_artistinfo")
            LastFmArtistInfo lastfmArtistinfo;
    @SerializedName("similar_artists")
    @JsonAdapter(SimilarArtistsAdapter.class)
            Map<Integer,Double> similarArtists;


    /** Reads the similar artists array of {nid, match} objects into a map of nid to match. */
    static class SimilarArtistsAdapter extends TypeAdapter<Map<Integer,Double>> {
        /**
         * A separate plain Gson parses each element, so ArtistMatch uses default reflective
         * mapping from the same reader position.
         */
        private static final Gson internalParser = new Gson();
        @Override
        public void write(JsonWriter out, java.util.Map<Integer,Double> value) {
            throw new UnsupportedOperationException("write json is not yet implemented");
        }

        @Override
        public java.util.Map<Integer,Double> read(JsonReader in) throws IOException {
            JsonToken peek = in.peek();
            // The null token must be consumed before returning, or the reader stays positioned on
            // it.
            if (peek == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            Map<Integer,Double> map = new HashMap<>();

            // Object-shaped input such as {"5":0.3} is rejected here, so only the array form is
            // accepted.
            if (peek != JsonToken.BEGIN_ARRAY) {
                throw new JsonSyntaxException("array expected");
            }
            in.beginArray();
            while (in.hasNext()) {
                ArtistMatch match = internalParser.fromJson(in, ArtistMatch.class);
                // put returns the previous value, so [{"nid":5,"match":0.3},{"nid":5,"match":0.9}]
                // fails with "duplicate key: 5" instead of silently keeping 0.9.
                if(map.put(match.nid, match.match) !=null){
                    throw new JsonSyntaxException("duplicate key: " +match.nid);
                }
            }
            in.endArray();
            return map;
        }
    }

    /**
     * Boxed fields leave a missing nid or match as null rather than zero.
     */
    private static class ArtistMatch{
        Double match;
        Integer nid;
    }
}
