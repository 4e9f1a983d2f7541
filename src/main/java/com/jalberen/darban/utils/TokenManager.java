/*
 * Keeps the access token, the refresh token and the token expiry in the first stored Device
 * record, reading that record again on each call, so every method treats devices.get(0) as the
 * single source of these values. saveTokens stores the expiry as an absolute time in epoch
 * seconds, and the readers compare it with the current time, also in seconds. The context passed
 * to the constructor is held but not read by these methods.
 */
package com.jalberen.darban.utils;

import android.content.Context;
import android.util.Log;

import com.jalberen.darban.tables.Device;

import java.util.List;

public class TokenManager {
    private final Context context;

    public TokenManager(Context context) {
        this.context = context;
    }

    /**
     * expiresIn is a duration in seconds, for example now 1,000,000 with expiresIn 3600 stores
     * expiry 1,003,600 and createdAt 1,000,000.
     */
    public void saveTokens(String accessToken, String refreshToken, long expiresIn) {
        // زمان فعلی به ثانیه
        long currentTime = System.currentTimeMillis() / 1000;
        // زمان انقضا - دقیقاً expires_in ثانیه بعد از الان
        long expiryTime = currentTime + expiresIn;

        List<Device> devices = Device.listAll(Device.class);
        Device device;
        // Without any record a new Device is created, otherwise the first one is overwritten, so
        // repeated saves keep updating the same record.
        if (devices.isEmpty()) {
            device = new Device();
        } else {
            device = devices.get(0);
        }
        device.setRefreshToken(refreshToken);
        device.setAccessToken(accessToken);
        device.setCreatedAt(currentTime);
        device.setAccessExpiresIn(expiryTime);
        device.save();

        Log.d("TokenManager", String.format("Tokens saved - CreatedAt: %d, ExpiresAt: %d, ExpiresIn: %d seconds",
            currentTime, expiryTime, expiresIn));
    }

    public String getAccessToken() {
        List<Device> devices = Device.listAll(Device.class);
        if (devices.isEmpty()) {
            return null;
        }
        return devices.get(0).getAccessToken();
    }

    public String getRefreshToken() {
        List<Device> devices = Device.listAll(Device.class);
        if (devices.isEmpty()) {
            return null;
        }
        return devices.get(0).getRefreshToken();
    }

    public boolean isAccessTokenExpired() {
        List<Device> devices = Device.listAll(Device.class);
        if (devices.isEmpty()) {
            return true;
        }
        long currentTime = System.currentTimeMillis() / 1000;
        long expiryTime = devices.get(0).getAccessExpiresIn();
        // Using >= means a token counts as expired from its exact expiry second onward, and having
        // no record at all counts as expired.
        return currentTime >= expiryTime;
    }

    public long getRemainingTime() {
        List<Device> devices = Device.listAll(Device.class);
        if (devices.isEmpty()) {
            return 0;
        }
        long currentTime = System.currentTimeMillis() / 1000;
        long accessExpiresAt = devices.get(0).getAccessExpiresIn();
        long remaining = accessExpiresAt - currentTime;
        Log.d("TokenManager", String.format("Token Status - CreatedAt: %d, ExpiresAt: %d, Current: %d, Remaining: %d sec (%d hours)",
            devices.get(0).getCreatedAt(), accessExpiresAt, currentTime, remaining, remaining / 3600));
        // A past expiry is clamped to 0, so callers cannot tell how long ago the token expired.
        return remaining > 0 ? remaining : 0;
    }

    public boolean isAccessTokenValid() {
        // Valid needs more than 300 seconds left, so a token with 200 seconds remaining is not
        // valid even though isAccessTokenExpired still returns false.
        return getRemainingTime() > 300;
    }

    public long getLastRefreshTime() {
        List<Device> devices = Device.listAll(Device.class);
        if (devices.isEmpty()) {
            return 0;
        }
        // createdAt is reset on each save, so this returns the time of the last save in seconds,
        // or 0 when no record exists.
        return devices.get(0).getCreatedAt();
    }

    public void clearTokens() {
        List<Device> devices = Device.listAll(Device.class);
        if (!devices.isEmpty()) {
            Device device = devices.get(0);
            device.setAccessToken(null);
            device.setRefreshToken(null);
            // An expiry of 0 makes isAccessTokenExpired return true and getRemainingTime return 0,
            // while createdAt and the record itself are kept.
            device.setAccessExpiresIn(0);
            device.save();
        }
    }
}
