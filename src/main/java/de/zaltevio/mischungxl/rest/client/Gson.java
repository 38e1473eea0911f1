package de.zaltevio.mischungxl.rest.client;

import com.google.gson.GsonBuilder;

/**
 * Builds the Gson used for every REST body. Shares its name with com.google.gson.Gson, so that
 * class is always written fully qualified here.
 */
public class Gson {
    /**
     * Wire format of every date, in JSON fields and in Date query parameters, for example
     * "2024-12-17T02:55:00+0100". Reading also accepts ISO-8601 forms such as "2024-12-17T01:55:00Z".
     */
    public static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ";

    public static com.google.gson.Gson create() {
        return new GsonBuilder()
                .setDateFormat(DATE_FORMAT)
                .create();
    }
}
