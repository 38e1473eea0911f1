/*
 * Gson-mapped node record with Lombok-generated accessors and equality, nesting the artist, vote,
 * track, comment, taxonomy and artist-id models. Several Java names differ from their JSON keys,
 * and unannotated fields map by their own name. Primitive int and boolean fields fall back to 0 or
 * false when a key is absent, whereas the boxed ones stay null.
 */
package de.zaltevio.mischungxl.rest.client.model;

import com.google.gson.annotations.SerializedName;

import lombok.Data;

import java.util.Date;
import java.util.List;
import java.util.Map;

@Data
public class MischungxlNode {
                               /**
                                * No annotation, so the JSON key is "nid".
                                */
                               int                         nid;
    @SerializedName("uid")
                               Integer                     uid;
    @SerializedName("name")
                               String                      userName;
    @SerializedName("status")
                               Integer                     status;
                               String                      title;
                               Date                        created;
                               Date                        changed;
    /**
     * The "setcreated" key fills published, separate from created and changed.
     */
    @SerializedName("setcreated")
                               Date                        published;
    @SerializedName("lastheard")
                               Date                        lastheared;
    @SerializedName("duration")
                               int                         durationInSeconds;
                               boolean                     bookmarked;
    @SerializedName("myplaycount")
                               int                         myplaycounter;
    @SerializedName("allplaycount")
                               int                         allplaycounter;
                               Integer                     score;
    /**
     * The nested dj object is a full MischungxlArtist, so its similar_artists array also passes
     * through that class's adapter.
     */
    @SerializedName("dj")
                               MischungxlArtist            dj;
    @SerializedName("votes")
                               MischungxlNodeVote          vote;
    @SerializedName("trackinfo")
                               List<MischungxlNodeTrack>   trackinfos;
    @SerializedName("comments")
                               List<MischungxlComment>     comments;
    /**
     * Taxonomy entries are keyed by Integer, the same shape as an artist's genres map.
     */
    @SerializedName("taxonomy")
                               Map<Integer,MischungxlTaxonomy> genre;
    /**
     * "artists" carries only djid/artistnid pairs, unlike the full dj object above.
     */
    @SerializedName("artists")
                               List<MischungxlArtistID>    artistIDList;


}
