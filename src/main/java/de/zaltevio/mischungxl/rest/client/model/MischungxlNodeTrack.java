package de.zaltevio.mischungxl.rest.client.model;

import com.google.gson.annotations.SerializedName;

import lombok.Data;

/**
 * One file of a set. downloadFilename is the name the download URL asks for and the local file is
 * saved under.
 */
@Data
public class MischungxlNodeTrack {
    @SerializedName("filename")
    String downloadFilename;
    int filesize;
    String artist;
    String title;
    /**
     * In seconds; null when unknown.
     */
    Integer duration;
}
