package com.zenbetra.meetin.tcp.model;

/**
 * Tells that there are new suggested friends; it carries no data.
 */
public class TDResSuggestFriendNotify extends TDDataBase {
}
