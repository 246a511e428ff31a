/*
 * Gson writes and reads this field as the JSON key type, which receive in the manager uses to pick
 * the reply class.
 */
package com.zenbetra.meetin.tcp.model;

/**
 * Base of the TCP packets: every packet carries its TCPMessageCommand code as type.
 */
public class TDDataBase {

    private int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
