package de.zaltevio.mischungxl.rest.client.model;

import lombok.Data;

import java.util.Date;

/**
 * One user's vote on a set.
 */
@Data
public class MischungxlUserVote {
    int uid;
    String name;
    Date date;
    int vote;
}
