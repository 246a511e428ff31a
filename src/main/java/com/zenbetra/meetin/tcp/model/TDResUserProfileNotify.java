/*
 * Declares no fields or methods of its own; it only extends TDDataBase.
 */
package com.zenbetra.meetin.tcp.model;

public class TDResUserProfileNotify extends TDDataBase {
}
