package com.zenbetra.meetin.tcp.model;

/**
 * Declares no fields. Everything it holds comes from TDDataBase.
 */
public class TDResSuggestFriendNotify extends TDDataBase {
}
