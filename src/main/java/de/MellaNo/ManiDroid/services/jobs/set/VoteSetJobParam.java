/*
 * Carries one vote on a node (id, title, vote value and time) into a WorkManager job:
 * createWorkData flattens the fields into a Data map under fixed keys, and fromWorkData rebuilds
 * the object from those same keys.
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
public class VoteSetJobParam implements Serializable {
    private int nid;
    private String title;
    private int vote;
    private Date voteTime;

    public Data createWorkData() {
        // voteTime must be set before this call, since its millisecond value is read.
        return new Data.Builder()
            .putInt("nid", nid)
            .putString("title", title)
            .putInt("vote", vote)
            .putLong("voteTime", voteTime.getTime())
            .build();
    }

    /**
     * Missing keys fall back to nid 0, vote -1 and a time of epoch 0.
     */
    public static VoteSetJobParam fromWorkData(Data data) {
        return new VoteSetJobParam(
            data.getInt("nid", 0),
            data.getString("title"),
            data.getInt("vote", -1),
            new Date(data.getLong("voteTime", 0))
            );
    }
}
