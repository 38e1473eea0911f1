package de.zaltevio.mischungxl.rest.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A comment on a set: an element of a node's comments and the body of createComment, where cid is
 * null and the server assigns it.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class MischungxlComment {
    Long cid;
    int uid;
    int nid;
    @SerializedName("name")
    String username;
    Date timestamp;
    String subject;
    String comment;
}
