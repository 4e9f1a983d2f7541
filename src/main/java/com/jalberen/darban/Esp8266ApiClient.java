/*
 * Sends each request to the door controller through one shared OkHttp client and hands the outcome
 * to an ApiCallback, either as a Gson-parsed model or as an error string. Each request goes
 * through enqueue, which reads and closes the reply, turns a refused status or unparsable body
 * into onError, and otherwise calls onSuccess. Authorised posts take their bearer token from
 * TokenManager. manualRefreshToken trades the refresh token for new tokens and stores them, and
 * sendDataToDeviceWithAuth runs it first whenever the stored access token is no longer valid.
 */
package com.jalberen.darban;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.jalberen.darban.models.PairingResponse;
import com.jalberen.darban.models.SetupResponse;
import com.jalberen.darban.models.StatusResponse;
import com.jalberen.darban.utils.TokenManager;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * HTTP client of the ESP8266 door controller. Every request is asynchronous, and the callbacks run
 * on OkHttp's threads. Errors reach onError as text: "HTTP <code>: <reply>" for a refused request.
 */
public class Esp8266ApiClient {
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    /**
     * The device's address on its own access point. The darban.device.url system property points
     * the app at another device, such as the stand-in.
     */
    private final String baseUrl = System.getProperty("darban.device.url", "http://192.168.4.1");
    /**
     * Shared by every call, so its connection pool and timeouts apply to all of them.
     */
    private final OkHttpClient client;
    private final TokenManager tokenManager;
    private final Gson gson = new Gson();

    public interface ApiCallback<T> {
        void onSuccess(T response);

        void onError(String error);
    }

    public Esp8266ApiClient(Context context) {
        tokenManager = new TokenManager(context);
        client = new OkHttpClient.Builder()
                .connectTimeout(5, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .build();
    }

    public void getStatus(ApiCallback<StatusResponse> callback) {
        enqueue(new Request.Builder().url(baseUrl + "/status").build(), StatusResponse.class, callback);
    }

    /**
     * A GET on the root path, read into the same StatusResponse model as /status.
     */
    public void getHome(ApiCallback<StatusResponse> callback) {
        enqueue(new Request.Builder().url(baseUrl + "/").build(), StatusResponse.class, callback);
    }

    /**
     * Sends the home Wi-Fi's name and password. The reply carries the pairing code.
     */
    public void setupDevice(String ssid, String password, ApiCallback<SetupResponse> callback) {
        JsonObject body = new JsonObject();
        body.addProperty("ssid", ssid);
        body.addProperty("password", password);
        // The body is {"ssid":...,"password":...}, with the keys in that order.
        enqueue(post("setup", body.toString()), SetupResponse.class, callback);
    }

    public void pairingDevice(String pairingCode, ApiCallback<PairingResponse> callback) {
        JsonObject body = new JsonObject();
        body.addProperty("pairing_code", pairingCode);
        enqueue(post("pair", body.toString()), PairingResponse.class, callback);
    }

    /**
     * Posts to an endpoint with the access token, refreshing the token first when TokenManager no
     * longer counts it as valid.
     */
    public void sendDataToDeviceWithAuth(String endpoint, String jsonBody, ApiCallback<JsonObject> callback) {
        if (tokenManager.isAccessTokenValid()) {
            enqueue(authorised(endpoint, jsonBody), JsonObject.class, callback);
            return;
        }
        manualRefreshToken(new ApiCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean response) {
                // authorised runs only after the refresh has saved, so the header carries the new
                // access token.
                enqueue(authorised(endpoint, jsonBody), JsonObject.class, callback);
            }

            @Override
            public void onError(String error) {
                // A failed refresh ends the call, and the post is never sent.
                callback.onError(error);
            }
        });
    }

    public void sendDataToDeviceWithAuthFast(String endpoint, String jsonBody) {
        // Success is ignored, and errors are only logged under the endpoint name.
        sendDataToDeviceWithAuth(endpoint, jsonBody, new ApiCallback<JsonObject>() {
            @Override
            public void onSuccess(JsonObject response) {
            }

            @Override
            public void onError(String error) {
                Log.e("Esp8266ApiClient", endpoint + ": " + error);
            }
        });
    }

    /**
     * Trades the stored refresh token for new tokens and saves them. A refused refresh means the
     * app must pair again, and its error says so.
     */
    public void manualRefreshToken(ApiCallback<Boolean> callback) {
        String refreshToken = tokenManager.getRefreshToken();
        // No request is made without a stored refresh token.
        if (refreshToken == null) {
            callback.onError("No refresh token, re-pair the device");
            return;
        }
        JsonObject body = new JsonObject();
        body.addProperty("refresh_token", refreshToken);
        enqueue(post("refresh", body.toString()), PairingResponse.class, new ApiCallback<PairingResponse>() {
            @Override
            public void onSuccess(PairingResponse response) {
                // The access token, refresh token and expires_in are all saved before the caller
                // hears of success.
                tokenManager.saveTokens(response.getAccessToken(), response.getRefreshToken(), response.getExpiresIn());
                callback.onSuccess(true);
            }

            @Override
            public void onError(String error) {
                // Only device refusals are reworded: for example, "HTTP 401: bad" becomes "Refresh
                // token expired, re-pair the device (HTTP 401: bad)". Connection and parse errors
                // pass through unchanged.
                callback.onError(error.startsWith("HTTP ") ? "Refresh token expired, re-pair the device (" + error + ")" : error);
            }
        });
    }

    public long getTokenRemainingTime() {
        return tokenManager.getRemainingTime();
    }

    public String getCurrentRefreshToken() {
        return tokenManager.getRefreshToken();
    }

    private Request post(String endpoint, String jsonBody) {
        // Builds a POST to baseUrl plus "/" plus the endpoint, so "pair" gives baseUrl/pair.
        return new Request.Builder().url(baseUrl + "/" + endpoint).post(RequestBody.create(jsonBody, JSON)).build();
    }

    private Request authorised(String endpoint, String jsonBody) {
        // The token is read when the request is built, not when it is sent.
        return post(endpoint, jsonBody).newBuilder()
                .header("Authorization", "Bearer " + tokenManager.getAccessToken())
                .build();
    }

    private <T> void enqueue(Request request, Class<T> type, ApiCallback<T> callback) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onError("Connection failed: " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String text;
                try {
                    // The body is read in full and the response is closed in finally, which
                    // releases the connection even if reading throws.
                    text = response.body().string();
                } finally {
                    response.close();
                }
                // Any status outside 200-299 reports the code and the raw body, and this is the
                // "HTTP " prefix that manualRefreshToken checks for.
                if (!response.isSuccessful()) {
                    callback.onError("HTTP " + response.code() + ": " + text);
                    return;
                }
                T result;
                try {
                    // An empty body gives null from Gson, which reaches onSuccess as null, while
                    // malformed JSON goes to onError.
                    result = gson.fromJson(text, type);
                } catch (JsonParseException e) {
                    callback.onError("Invalid reply: " + text);
                    return;
                }
                callback.onSuccess(result);
            }
        });
    }
}
