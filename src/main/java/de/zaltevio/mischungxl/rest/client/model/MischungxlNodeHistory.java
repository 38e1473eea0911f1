/*
 * Gson-mapped pair of a node id and a timestamp, with Lombok-generated accessors and equality.
 */
package de.zaltevio.mischungxl.rest.client.model;

import com.google.gson.annotations.SerializedName;

import lombok.Data;

import java.util.Date;

@Data
public class MischungxlNodeHistory {
    @SerializedName("nid")
    int nid;
    @SerializedName("timestamp")
    Date timestamp;
}
