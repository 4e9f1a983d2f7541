/*
 * Holds a device status reply read through getters only: a success flag, mode, network name, IP,
 * pairing and configuration flags, a boolean LED state and free heap. Field names are snake_case,
 * like free_heap, and carry no @SerializedName. Of the nested types, only LedState has getters; it
 * pairs a state string with a pin number.
 */
package com.jalberen.darban.models;

public class StatusResponse {
    private boolean success;
    private String mode;
    private String ssid;
    private String ip;
    private boolean paired;
    private boolean configured;
    private boolean led_state;
    private int free_heap;

    // Getters
    public boolean isSuccess() {
        return success;
    }

    public String getMode() {
        return mode;
    }

    public String getSsid() {
        return ssid;
    }

    public String getIp() {
        return ip;
    }

    public boolean isPaired() {
        return paired;
    }

    public boolean isConfigured() {
        return configured;
    }

    public boolean isLed_state() {
        return led_state;
    }

    public int getFree_heap() {
        return free_heap;
    }

    // Nested classes for device_info, wifi_info, stats, led_state
    public static class DeviceInfo {
        private long chip_id;
        private String sdk_version;
        private int flash_size_kb;
    }

    public static class WifiInfo {
        private String ssid;
        private String ip;
        private String mac;
        private int channel;
    }

    public static class Stats {
        private int counter;
        private String last_command;
        private int heap_free;
        private int heap_fragmentation;
        private int clients_connected;
    }

    public static class LedState {
        private String state;
        private int pin;

        public String getState() {
            return state;
        }

        public int getPin() {
            return pin;
        }

        // Convenience method
        public boolean isOn() {
            // Exact, case-sensitive match, so "ON" reads as off; a null state also gives false
            // instead of throwing, since the literal is the receiver.
            return "on".equals(state);
        }
    }
}
