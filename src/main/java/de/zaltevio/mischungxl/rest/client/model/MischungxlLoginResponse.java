package de.zaltevio.mischungxl.rest.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

import lombok.Data;

/**
 * Result of login and connect. Only the user part is sent.
 */
@Data
public class MischungxlLoginResponse {
    MischungxlUser user;

    @Data
    public static class MischungxlUser {
        @SerializedName("uid")
        int userId;
        String name;
        @SerializedName("mail")
        String email;
        @SerializedName("token")
        String authToken;
        /**
         * Role id to role name, for example {"2": "authenticated user", "3": "m-admin"}.
         */
        Map<String, String> roles;
    }
}
