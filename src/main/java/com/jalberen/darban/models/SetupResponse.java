/*
 * Carries a setup reply that Gson fills from JSON: a success flag, a pairing code read from the
 * pairing_code key, and a message. Setters allow building one by hand, and toString prints all
 * three.
 */
package com.jalberen.darban.models;

import com.google.gson.annotations.SerializedName;

public class SetupResponse {

    @SerializedName("success")
    private boolean success;

    @SerializedName("pairing_code")
    private String pairingCode;

    @SerializedName("message")
    private String message;

    /**
     * Gson builds instances through this constructor, so keys missing from the JSON leave false or
     * null.
     */
    public SetupResponse() {
    }
    public boolean isSuccess() {
        return success;
    }

    public String getPairingCode() {
        return pairingCode;
    }

    public String getMessage() {
        return message;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setPairingCode(String pairingCode) {
        this.pairingCode = pairingCode;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "SetupResponse{" +
                "success=" + success +
                ", pairingCode='" + pairingCode + '\'' +
                ", message='" + message + '\'' +
                '}';
    }
}
