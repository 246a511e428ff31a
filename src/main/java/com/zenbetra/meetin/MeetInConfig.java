package com.zenbetra.meetin;

public class MeetInConfig {

	/**
	 * This is a public mutable static, so any class can change it at runtime.
	 */
	public static boolean enableEncrypt = false;
	public static String encryptPassword = System.getProperty("meetin.encryptPassword");
}
