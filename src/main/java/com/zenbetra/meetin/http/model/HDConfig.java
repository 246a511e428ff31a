/*
 * Holds three config values, a string-to-string map, an int and a string, each in a field whose
 * name matches one of the ConfigType key strings, with getters and setters named differently from
 * those keys.
 */
package com.zenbetra.meetin.http.model;

import java.util.HashMap;

public class HDConfig {
	
	/**
	 * Each constant equals the name of the field below that stores its value.
	 */
	public static class ConfigType{
		public static final String MSG_EXPRESSION_DISPLAY = "MSG_EXPRESSION_DISPLAY";
		public static final String MATCH_EXPIRES = "MATCH_EXPIRES";
		public static final String LIKE2_SUCC_TIPS = "LIKE2_SUCC_TIPS";
	}

	private HashMap<String, String> MSG_EXPRESSION_DISPLAY;
	private int MATCH_EXPIRES;
	private String LIKE2_SUCC_TIPS;
	
	
	
	/**
	 * getEmoji and setEmoji read and write the MSG_EXPRESSION_DISPLAY map, returning the stored
	 * map itself rather than a copy.
	 */
	public HashMap<String, String> getEmoji() {
		return MSG_EXPRESSION_DISPLAY;
	}
	public void setEmoji(HashMap<String, String> emoji) {
		this.MSG_EXPRESSION_DISPLAY = emoji;
	}
	public int getMatchExpires() {
		return MATCH_EXPIRES;
	}
	public void setMatchExpires(int matchExpires) {
		this.MATCH_EXPIRES = matchExpires;
	}
	public String getLike2SuccTips() {
		return LIKE2_SUCC_TIPS;
	}
	public void setLike2SuccTips(String like2SuccTips) {
		this.LIKE2_SUCC_TIPS = like2SuccTips;
	}
	
}
