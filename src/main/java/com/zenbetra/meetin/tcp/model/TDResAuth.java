/*
 * Read-only reply that Gson fills in receive; auth reads false when the field is absent.
 */
package com.zenbetra.meetin.tcp.model;

/**
 * Auth reply; time is the server clock in ms.
 */
public class TDResAuth extends TDDataBase {
    private boolean auth;
    private long time;

    public boolean isAuth() {
        return auth;
    }

    public long getTime() {
        return time;
    }
}
