/*
 * Carries the nid, title, add-or-remove flag and bookmark time of a bookmark request, and converts
 * them to and from WorkManager Data so they survive from queueing to execution.
 */
package de.MellaNo.ManiDroid.services.jobs.set;

import androidx.work.Data;

import java.io.Serializable;
import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.NoArgsConstructor;

@lombok.Data
@AllArgsConstructor
@NoArgsConstructor
public class BookmarkSetJobParam implements Serializable {

    private Integer nid;
    private String title;
    private boolean addToBookmarks;
    private Date bookmarkTime;


    /**
     * nid and bookmarkTime must be non-null, because putInt unboxes nid and getTime() is called on
     * the date.
     */
    public Data createWorkData() {
        return new Data.Builder()
                .putInt("nid", nid)
                .putString("title", title)
                .putBoolean("addToBookmarks", addToBookmarks)
                .putLong("bookmarkTime", bookmarkTime.getTime())
                .build();
    }


    /**
     * Missing keys fall back to nid 0, a null title, addToBookmarks true and the epoch date (time
     * 0).
     */
    public static BookmarkSetJobParam fromWorkData(Data data) {
        return new BookmarkSetJobParam(
                data.getInt("nid", 0),
                data.getString("title"),
                data.getBoolean("addToBookmarks", true),
                new Date(data.getLong("bookmarkTime", 0))
        );
    }

}
