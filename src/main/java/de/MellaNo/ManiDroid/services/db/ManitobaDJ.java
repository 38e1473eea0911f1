/*
 * Maps one artist from the MischungxlArtist REST model to a database row. Its similar-artist and
 * genre maps are flattened to comma-separated id strings, and its Last.fm info is stored as JSON
 * plus one URL column per image size. The getters turn those strings back into integer lists and
 * pass each image URL through validUrlOrNull, so callers get either an http(s) link or null.
 * Equality depends on djId alone.
 */
package de.MellaNo.ManiDroid.services.db;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import de.MellaNo.ManiDroid.presentation.views.ViewTools;
import de.zaltevio.mischungxl.rest.client.model.LastFmArtistInfo;
import de.zaltevio.mischungxl.rest.client.model.MischungxlArtist;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@DatabaseTable(tableName = "manitoba_dj")
public class ManitobaDJ implements Serializable, TableWithSinglePrimaryKey<Integer>, SelectableEntity {

    public static final String DJ_ID = "_id";
    public static final String DJ_NID = "nid";
    public static final String DJ_NAME = "dj_name";
    public static final String DJ_COUNTRY = "dj_country";


    @DatabaseField(columnName = DJ_ID, id = true)
    private int djId;

    @DatabaseField(columnName = DJ_NID)
    private int nid;

    @DatabaseField(columnName = DJ_NAME)
    private String djName;

    @DatabaseField(columnName = DJ_COUNTRY)
    private String country;

    private static final String COLUMN_LAST_FM_UPDATE = "lastfmUpdate";
    public static final String COLUMN_LAST_FM_ARTIST_NAME = "lastFmArtistName";
    public static final String COLUMN_LAST_FM_IMAGE_MEGA = "lastFmImageMega";
    public static final String COLUMN_LAST_FM_IMAGE_EXTRALARGE = "lastFmImageExtralarge";

    /**
     * Keys of the artist's similar-artist map, comma-joined: keys 12 and 40 become "12,40". Stays
     * null when the map is null or empty.
     */
    @DatabaseField
    private String similarDjsNid;

    /**
     * Genre keys joined the same way; stays null for a missing or empty genre map.
     */
    @DatabaseField
    private String genresTids;

    @DatabaseField(columnName = COLUMN_LAST_FM_UPDATE)
    private Date lastFmUpdate;

    /**
     * Whole Last.fm info object serialized with Gson; set only when that info and its image list
     * are both non-null.
     */
    @DatabaseField
    private String lastFmDataAsJson;

    @DatabaseField
    private String lastFmUrl;

    @DatabaseField(columnName = COLUMN_LAST_FM_ARTIST_NAME)
    private String lastFmArtistName;

    @DatabaseField(columnName = COLUMN_LAST_FM_IMAGE_MEGA)
    private String lastFmImageMega;

    @DatabaseField(columnName =  COLUMN_LAST_FM_IMAGE_EXTRALARGE)
    private String lastFmImageExtralarge;

    @DatabaseField private String lastFmImageLarge;
    @DatabaseField private String lastFmImageMedium;
    @DatabaseField private String lastFmImageSmall;

    protected ManitobaDJ() {
        //Für ORM-Lite
    }

    public ManitobaDJ(MischungxlArtist dj) {
        djId = dj.getDjid();
        nid = dj.getArtistId();
        djName = dj.getName();
        country = dj.getCountry();
        lastFmUpdate = dj.getLastfmArtistinfoTime();

        if (dj.getSimilarArtists() != null && dj.getSimilarArtists().size() > 0) {
            List<Integer> djNids = new ArrayList<>(dj.getSimilarArtists().keySet());
            similarDjsNid = TextUtils.join(",", djNids);
        }

        if (dj.getGenres() != null && dj.getGenres().size() > 0) {
            genresTids = TextUtils.join(",", dj.getGenres().keySet());
        }

        // Last.fm columns are filled only when both the info and its image list exist. An info
        // object without images leaves every Last.fm column null.
        if (dj.getLastfmArtistinfo() != null && dj.getLastfmArtistinfo().getImages() != null) {
            lastFmDataAsJson = new Gson().toJson(dj.getLastfmArtistinfo());

            lastFmUrl = dj.getLastfmArtistinfo().getUrl();
            lastFmArtistName = dj.getLastfmArtistinfo().getName();

            // Each image goes to a column by its size enum; if two images share a size, the later
            // one in the list wins.
            for (LastFmArtistInfo.LastFmImage it : dj.getLastfmArtistinfo().getImages()) {
                switch (it.getSize()) {
                    case small: lastFmImageSmall = it.getUrl(); break;
                    case medium: lastFmImageMedium = it.getUrl(); break;
                    case large: lastFmImageLarge = it.getUrl(); break;
                    case extralarge: lastFmImageExtralarge = it.getUrl(); break;
                    case mega: lastFmImageMega = it.getUrl(); break;
                }
            }
        }

    }

    @Override
    public Integer getId() {
        return djId;
    }

    public int getDjId() {
        return djId;
    }

    public int getNid() {
        return nid;
    }

    /**
     * Reverses the comma join done in the constructor, splitting on the same separator.
     */
    public List<Integer> getSimilarDjsNids() {
        return ViewTools.splitStringToList(similarDjsNid, ",");
    }

    public List<Integer> getGenresTids() {
        return ViewTools.splitStringToList(genresTids, ",");
    }

    public String getDjName() {
        return djName;
    }

    public Date getLastFmUpdate() {
        return lastFmUpdate;
    }

    public String getLastFmImageLarge() {
        return validUrlOrNull(lastFmImageLarge);
    }

    public String getLastFmImageMega() {
        return validUrlOrNull(lastFmImageMega);
    }

    public String getLastFmDataAsJson() {
        return lastFmDataAsJson;
    }

    public String getLargestImageUrl() {

        String res = validUrlOrNull(lastFmImageMega); if(res != null) return res;
        res = validUrlOrNull(lastFmImageExtralarge); if(res != null) return res;
        res = validUrlOrNull(lastFmImageLarge); if(res != null) return res;
        res = validUrlOrNull(lastFmImageMedium); if(res != null) return res;
        res = validUrlOrNull(lastFmImageSmall); if(res != null) return res;
        res = validUrlOrNull(lastFmUrl); if(res != null) return res;

        return null;
    }

    private String validUrlOrNull(String url) {
        if(url != null && url.matches("^https?://.+")) {
            return url;
        } else {
            return null;
        }
    }

    /**
     * Two rows are equal when their djId matches, whatever their other columns hold.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ManitobaDJ)) return false;

        ManitobaDJ that = (ManitobaDJ) o;

        return djId == that.djId;

    }

    @Override
    public int hashCode() {
        return djId ^ (djId >>> 32);
    }

    @Override
    public String getDisplayName() {
        return djName;
    }
}
