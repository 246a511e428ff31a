package com.zenbetra.meetin.tcp.model;

/**
 * Tells that there are new likes; it carries no data.
 */
public class TDResSuggestLikeNotify extends TDDataBase {
}
