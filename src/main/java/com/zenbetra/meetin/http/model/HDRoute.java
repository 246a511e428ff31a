/*
 * Bundles an HDIMServer, an HDRestServer, an HDConfig and an int version number, each stored and
 * returned by plain getters and setters that do no checking or validation.
 */
package com.zenbetra.meetin.http.model;

/**
 * The route: the IM and REST servers to use, and the config with its version.
 */
public class HDRoute {

	private HDIMServer imserver;
	private HDRestServer restserver;
	private HDConfig config;
	/**
	 * Reads 0 until set, while the three object fields read null.
	 */
	private int configVersion;
	
	public HDIMServer getImserver() {
		return imserver;
	}
	public void setImserver(HDIMServer imserver) {
		this.imserver = imserver;
	}
	public HDRestServer getRestserver() {
		return restserver;
	}
	public void setRestserver(HDRestServer restserver) {
		this.restserver = restserver;
	}
	public HDConfig getConfig() {
		return config;
	}
	public void setConfig(HDConfig config) {
		this.config = config;
	}
	public int getConfigVersion() {
		return configVersion;
	}
	public void setConfigVersion(int configVersion) {
		this.configVersion = configVersion;
	}
}
