package com.zenbetra.meetin.tcp.model;

/**
 * Tells that the friends have changed; it carries no data.
 */
public class TDResFriendNotify extends TDDataBase {
}
