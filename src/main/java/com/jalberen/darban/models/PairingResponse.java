package com.jalberen.darban.models;

import com.google.gson.annotations.SerializedName;

/**
 * The device's reply to a pairing code or a refresh token. expires_in is the access token's
 * lifetime in seconds.
 */
public class PairingResponse {

    @SerializedName("access_token")
    private String accessToken;

    @SerializedName("refresh_token")
    private String refreshToken;

    @SerializedName("expires_in")
    private long expiresIn;

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public long getExpiresIn() {
        return expiresIn;
    }
}
