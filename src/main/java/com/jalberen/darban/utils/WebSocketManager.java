package com.jalberen.darban.utils;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * Keeps one WebSocket to the device's URL (the darban.device.ws setting), retries 1 s after every
 * close or failure, and stops retrying only after disconnect().
 */
public class WebSocketManager {
    private WebSocket webSocket;
    private String wsUrl = System.getProperty("darban.device.ws", "ws://192.168.4.1:81");
    private boolean shouldReconnect = true;
    private Handler reconnectHandler = new Handler(Looper.getMainLooper());
    private Runnable reconnectRunnable;
    private ConnectionListener listener;

    public interface ConnectionListener {
        void onConnected();
        void onDisconnected();
        void onError(String error);
    }

    public void setConnectionListener(ConnectionListener listener) {
        this.listener = listener;
    }

    public void connect() {
        // A non-null socket means one is open or opening, so repeated connect() calls from callers
        // or the retry runnable never open a second one.
        if (webSocket != null) return;
        // A new connect() turns retries back on, even after an earlier disconnect().
        shouldReconnect = true;

        // With retryOnConnectionFailure off, a failed handshake comes back as onFailure, and
        // attemptReconnect sets the retry pace.
        OkHttpClient client = new OkHttpClient.Builder()
                .retryOnConnectionFailure(false)
                .build();

        Request request = new Request.Builder().url(wsUrl).build();

        webSocket = client.newWebSocket(request, new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                Log.d("WebSocket", "Connected");
                // A successful open drops any retry still pending. It leaves retries off after a
                // disconnect() made during the handshake.
                cancelReconnect();
                if (listener != null) listener.onConnected();
            }

            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                Log.d("WebSocket", "Closed: " + reason);
                // Clearing the field lets the next connect() pass its null guard and makes
                // isConnected() report false. An older socket's close leaves a newer one's field.
                if (WebSocketManager.this.webSocket == webSocket) WebSocketManager.this.webSocket = null;
                if (listener != null) listener.onDisconnected();
                attemptReconnect();
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                Log.e("WebSocket", "Error: " + t.getMessage());
                if (WebSocketManager.this.webSocket == webSocket) WebSocketManager.this.webSocket = null;
                if (listener != null) listener.onError(t.getMessage());
                attemptReconnect();
            }
        });
    }

    /**
     * Runs connect() 1000 ms later on the main looper. Cancelling first keeps at most one retry
     * pending.
     */
    private void attemptReconnect() {
        if (!shouldReconnect) return;
        cancelReconnect();
        reconnectRunnable = () -> {
            Log.d("WebSocket", "Reconnecting...");
            connect();
        };
        reconnectHandler.postDelayed(reconnectRunnable, 1000);
    }

    private void cancelReconnect() {
        if (reconnectRunnable != null) {
            reconnectHandler.removeCallbacks(reconnectRunnable);
            reconnectRunnable = null;
        }
    }

    public void sendCommand(String command) {
        if (webSocket != null) {
            boolean sent = webSocket.send(command);
            if (!sent) {
                Log.e("WebSocket", "Send failed: " + command);
                // Dropping the reference lets the scheduled connect() pass its null guard.
                webSocket = null; // Force new connection
                attemptReconnect();
            }
        } else {
            Log.e("WebSocket", "Not connected, queuing reconnect");
            attemptReconnect();
        }
    }

    /**
     * True from the moment connect() creates the socket, before onOpen has fired.
     */
    public boolean isConnected() {
        return webSocket != null;
    }

    public void disconnect() {
        // The flag is cleared before close() so the onClosed callback that follows does not
        // schedule a retry.
        shouldReconnect = false;
        cancelReconnect();
        if (webSocket != null) {
            webSocket.close(1000, "Normal closure");
            webSocket = null;
        }
    }

}
