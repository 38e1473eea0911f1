/*
 * Result of editing or deleting a filter: the filter, a success flag and the server's "message"
 * field kept as errorMsg.
 */
package de.zaltevio.mischungxl.rest.client.model;

import com.google.gson.annotations.SerializedName;

import lombok.Data;

@Data
public class EditfilterResponse {
    MischungxlFilter filter;
    boolean successful;
    @SerializedName("message")
    String errorMsg;
}
