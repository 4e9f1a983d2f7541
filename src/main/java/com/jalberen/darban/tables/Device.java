/*
 * Stores one device's settings as a database row through Sugar ORM, whose SugarRecord base
 * supplies save() and listAll() and maps each field to a column. Dialogs.pairingDialog loads the
 * first saved row, marks it paired, sets both tokens, CreatedAt and AccessExpiresIn, and saves it.
 * The other fields hold network credentials, language, theme, action and button modes, auto-close,
 * door opening, alarm and sensor settings, each behind a plain getter and setter. Initial values
 * here hold for a new object until a setter or a loaded row replaces them.
 */
package com.jalberen.darban.tables;

import com.orm.SugarRecord;

/**
 * Sugar ORM names each column after a field, so renaming a field here changes where its value is
 * stored.
 */
public class Device extends SugarRecord {
    private String SSID;
    private String DevicePassword;
    /**
     * Stays false until pairingDialog sets it after a successful pairing.
     */
    private boolean IsPaired = false;
    private String Language;
    /**
     * Both tokens come straight from the pairing response and are saved together with the paired
     * flag.
     */
    private String AccessToken;
    private String RefreshToken;
    /**
     * The access token's expiry in epoch seconds, as TokenManager reads it: CreatedAt 1000 and an
     * expires_in of 3600 store 4600.
     */
    private long AccessExpiresIn;
    /**
     * Nothing in pairingDialog sets this, so it keeps whatever value the row already had.
     */
    private long RefreshExpiresIn;
    private long lastTimeStamp = 0;
    /**
     * Epoch seconds of the last successful pairing; AccessExpiresIn is built from the same
     * reading, so their difference is the token lifetime, 3600 in the example above.
     */
    private long CreatedAt;
    /**
     * Both action modes start at 1 on a new record.
     */
    private int DeviceActionType = 1;
    private int ButtonAction = 1;
    private boolean AutoClose = false;
    private int AutoCloseTime;
    private int DoorOpeningPercent;
    /**
     * Starts at 4, unlike the other door values above, which start at 0.
     */
    private int DoorOpeningTime = 4;

    private boolean Alarm;
    private int OpeninigAlarm;
    private int ClosinigAlarm;
    private boolean DarkTheme = false;

    /**
     * Public, like DoorDay and DoorGauranty, so callers can bypass the getter and setter; all
     * three start at 1.
     */
    public int DoorSensoreType = 1;

    public int DoorDay=1;
    public int DoorGauranty=1;

    public int getDoorGauranty() {
        return DoorGauranty;
    }

    public void setDoorGauranty(int doorGauranty) {
        DoorGauranty = doorGauranty;
    }

    public int getDoorDay() {
        return DoorDay;
    }

    public void setDoorDay(int doorDay) {
        DoorDay = doorDay;
    }

    public boolean isDarkTheme() {
        return DarkTheme;
    }

    public void setDarkTheme(boolean darkTheme) {
        DarkTheme = darkTheme;
    }

    public long getLastTimeStamp() {
        return lastTimeStamp;
    }

    public void setLastTimeStamp(long lastTimeStamp) {
        this.lastTimeStamp = lastTimeStamp;
    }

    public long getCreatedAt() {
        return CreatedAt;
    }

    public void setCreatedAt(long createdAt) {
        CreatedAt = createdAt;
    }

    public String getSSID() {
        return SSID;
    }

    public void setSSID(String SSID) {
        this.SSID = SSID;
    }

    public String getDevicePassword() {
        return DevicePassword;
    }

    public void setDevicePassword(String devicePassword) {
        DevicePassword = devicePassword;
    }

    public boolean isPaired() {
        return IsPaired;
    }

    public void setPaired(boolean paired) {
        IsPaired = paired;
    }

    public String getLanguage() {
        return Language;
    }

    public void setLanguage(String language) {
        Language = language;
    }

    public String getAccessToken() {
        return AccessToken;
    }

    public void setAccessToken(String accessToken) {
        AccessToken = accessToken;
    }

    public String getRefreshToken() {
        return RefreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        RefreshToken = refreshToken;
    }

    public long getAccessExpiresIn() {
        return AccessExpiresIn;
    }

    public void setAccessExpiresIn(long accessExpiresIn) {
        AccessExpiresIn = accessExpiresIn;
    }

    public long getRefreshExpiresIn() {
        return RefreshExpiresIn;
    }

    public void setRefreshExpiresIn(long refreshExpiresIn) {
        RefreshExpiresIn = refreshExpiresIn;
    }

    public int getDeviceActionType() {
        return DeviceActionType;
    }

    public void setDeviceActionType(int deviceActionType) {
        DeviceActionType = deviceActionType;
    }

    public int getButtonAction() {
        return ButtonAction;
    }

    public void setButtonAction(int buttonAction) {
        ButtonAction = buttonAction;
    }

    public boolean isAutoClose() {
        return AutoClose;
    }

    public void setAutoClose(boolean autoClose) {
        AutoClose = autoClose;
    }

    public int getAutoCloseTime() {
        return AutoCloseTime;
    }

    public void setAutoCloseTime(int autoCloseTime) {
        AutoCloseTime = autoCloseTime;
    }

    public int getDoorOpeningPercent() {
        return DoorOpeningPercent;
    }

    public void setDoorOpeningPercent(int doorOpeningPercent) {
        DoorOpeningPercent = doorOpeningPercent;
    }

    public int getDoorOpeningTime() {
        return DoorOpeningTime;
    }

    public void setDoorOpeningTime(int doorOpeningTime) {
        DoorOpeningTime = doorOpeningTime;
    }

    public boolean isAlarm() {
        return Alarm;
    }

    public void setAlarm(boolean alarm) {
        Alarm = alarm;
    }

    public int getOpeninigAlarm() {
        return OpeninigAlarm;
    }

    public void setOpeninigAlarm(int openinigAlarm) {
        OpeninigAlarm = openinigAlarm;
    }

    public int getClosinigAlarm() {
        return ClosinigAlarm;
    }

    public void setClosinigAlarm(int closinigAlarm) {
        ClosinigAlarm = closinigAlarm;
    }

    public int getDoorSensoreType() {
        return DoorSensoreType;
    }

    public void setDoorSensoreType(int doorSensoreType) {
        DoorSensoreType = doorSensoreType;
    }
}
