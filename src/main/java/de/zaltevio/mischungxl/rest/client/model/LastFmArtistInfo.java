/*
 * Maps Last.fm artist JSON through Gson, covering the name, identifiers, a list of sized images
 * and a biography. Image sizes are parsed by a custom adapter that maps unknown size names to
 * unknown. largestImage uses the enum's declaration order to choose the biggest image that has a
 * web URL.
 */
package de.zaltevio.mischungxl.rest.client.model;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.List;

import lombok.Data;

@Data
public class LastFmArtistInfo {

    String name;
    String mbid;
    String url;
    @SerializedName("image")
    List<LastFmImage> images;
    @SerializedName("bio")
    Bio bio;

    public LastFmImage largestImage() {
        LastFmImage result = null;
        for (LastFmImage image : images) {
            if (image.getUrl() != null && image.getUrl().matches("^https?://.+")) {
                result = (result == null || result.getSize().ordinal() < image.getSize().ordinal()) ? image : result;
            }
        }
        return result;
    }

    @Data
    public static class LastFmImage {
        @SerializedName("#text")
        String url;
        @SerializedName("size")
        LastFmImageSize size;
    }

    @JsonAdapter(LastFmImageSize.Serializer.class)
    public enum LastFmImageSize {
        /**
         * Declaration order is the size ranking used by largestImage, so reordering these
         * constants changes which image is chosen.
         */
        unknown,
        small,
        medium,
        large,
        extralarge,
        mega;

        public class Serializer implements JsonSerializer<LastFmImageSize>, JsonDeserializer<LastFmImageSize> {

            /**
             * A size name that is not a constant, such as "huge", becomes unknown instead of
             * failing the whole parse.
             */
            @Override
            public LastFmImageSize deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
                try {
                    return LastFmImageSize.valueOf(json.getAsString());
                } catch (IllegalArgumentException e) {
                    return unknown;
                }
            }

            @Override
            public JsonElement serialize(LastFmImageSize src, Type typeOfSrc, JsonSerializationContext context) {
                return context.serialize(src.name());
            }

        }
    }

    @Data
    public static class Bio implements Serializable {
        @SerializedName("summary")
        String bioSummary;
        @SerializedName("content")
        String bioContent;
    }
}
