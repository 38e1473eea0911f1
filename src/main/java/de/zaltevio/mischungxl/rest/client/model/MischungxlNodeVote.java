package de.zaltevio.mischungxl.rest.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import lombok.Data;

/**
 * The "votes" object of a node: my vote (0 when I have not voted), the totals over all users and
 * every single vote.
 */
@Data
public class MischungxlNodeVote {
    @SerializedName("myvote")
    Integer myVote;
    Double average;
    int count;
    @SerializedName("sum")
    int voteSum;
    /**
     * The earliest vote of 4 or more, or null if there is none.
     */
    @SerializedName("first_good_vote")
    MischungxlUserVote firstGoodVote;
    @SerializedName("list")
    List<MischungxlUserVote> votesList;
}
