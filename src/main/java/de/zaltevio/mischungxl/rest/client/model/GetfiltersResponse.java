/*
 * Result of listing filters: the filter list, a success flag and the server's "message" text,
 * which is kept in errorMsg.
 */
package de.zaltevio.mischungxl.rest.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import lombok.Data;

@Data
public class GetfiltersResponse {
    List<MischungxlFilter> filters;
    boolean successful;
    @SerializedName("message")
    String errorMsg;
}
