/*
 * Encryption is off by default; the password comes from the meetin.encryptPassword system
 * property.
 */
package com.zenbetra.meetin;

public class MeetInConfig {

	public static boolean enableEncrypt = false;
	public static String encryptPassword = System.getProperty("meetin.encryptPassword");
}
