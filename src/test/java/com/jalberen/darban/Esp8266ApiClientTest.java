/*
 * Checks how Esp8266ApiClient's authenticated send handles the access token: a valid token goes
 * straight to /setting, while a missing, expired or nearly expired one is first exchanged at
 * /refresh. The device's received log shows the order of the posts, and the stored row shows the
 * tokens afterwards. A refresh the device refuses ends in an error asking to re-pair, with no
 * setting posted.
 */
package com.jalberen.darban;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.jalberen.darban.tables.Device;
import com.jalberen.darban.utils.TokenManager;

import org.junit.Test;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

public class Esp8266ApiClientTest extends DeviceTestBase {

    private JsonObject sendSetting(String data) {
        AtomicReference<JsonObject> reply = new AtomicReference<>();
        // The data string is pasted into the JSON body unescaped, so callers pass plain codes.
        new Esp8266ApiClient(app()).sendDataToDeviceWithAuth("setting", "{\"data\":\"" + data + "\"}", callback(reply));
        waitUntil(() -> reply.get() != null);
        return reply.get();
    }

    private List<String> posts() {
        // Keeps only refresh and setting posts and reduces each to its second space-separated
        // word, e.g. "POST /setting {...}" gives "/setting".
        return device.received.stream().filter(line -> line.startsWith("POST /refresh") || line.startsWith("POST /setting")).map(line -> line.split(" ")[1]).collect(Collectors.toList());
    }

    @Test
    public void validAccessTokenIsSentAsItIs() {
        pairedDevice();
        assertTrue(sendSetting("DS1H").get("success").getAsBoolean());
        assertEquals(List.of("/setting"), posts());
    }

    @Test
    public void missingExpiredOrNearExpiryTokenIsRefreshedFirst() {
        pairedDevice();
        // -10 is already expired; 200 s still left counts as near expiry, so both cases must
        // refresh first.
        for (long secondsLeft : new long[]{-10, 200}) {
            // Cleared each round so the assertion sees only this round's posts.
            device.received.clear();
            Device row = storedDevice();
            String oldToken = row.getAccessToken();
            row.setAccessExpiresIn(System.currentTimeMillis() / 1000 + secondsLeft);
            row.save();
            sendSetting("DS1L");
            assertEquals(List.of("/refresh", "/setting"), posts());
            assertNotEquals(oldToken, storedDevice().getAccessToken());
            assertTrue(new TokenManager(app()).isAccessTokenValid());
        }
        device.received.clear();
        Device row = storedDevice();
        // Third case: no token at all, with expiry 0.
        row.setAccessToken(null);
        row.setAccessExpiresIn(0);
        row.save();
        sendSetting("DS1L");
        assertEquals(List.of("/refresh", "/setting"), posts());
    }

    @Test
    public void refusedRefreshAsksToPairAgain() {
        Device row = pairedDevice();
        row.setAccessExpiresIn(0);
        // A refresh token the device does not know, so /refresh is refused.
        row.setRefreshToken("unknown");
        row.save();
        AtomicReference<String> error = new AtomicReference<>();
        new Esp8266ApiClient(app()).sendDataToDeviceWithAuth("setting", "{}", new Esp8266ApiClient.ApiCallback<JsonObject>() {
            @Override
            public void onSuccess(JsonObject response) {
            }

            @Override
            public void onError(String message) {
                error.set(message);
            }
        });
        waitUntil(() -> error.get() != null);
        assertTrue(error.get(), error.get().contains("Refresh token expired") && error.get().contains("re-pair"));
        // The refusal stops the send: the setting is never posted.
        assertTrue(device.received.stream().noneMatch(line -> line.startsWith("POST /setting")));
    }
}
