/*
 * Write-only request: its fields have setters but no getters, and only Gson reads them when the
 * manager serialises the packet. lat and lng are strings here, unlike the doubles of
 * MSuggestFriAndLike.
 */
package com.zenbetra.meetin.tcp.model;

/**
 * First packet on a connection. The type is fixed to AUTH (0). pr and ct are province and city.
 */
public class TDReqAuth extends TDDataBase {
    private int uid;
    private String token;
    private String deviceToken;
    private String lang;
    private String pr;
    private String ct;
    private String lat;
    private String lng;

    public TDReqAuth() {
        // Set in the constructor, so every new instance already carries its type in the JSON.
        setType(TCPMessageCommand.AUTH);
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public void setPr(String pr) {
        this.pr = pr;
    }

    public void setCt(String ct) {
        this.ct = ct;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }
}
