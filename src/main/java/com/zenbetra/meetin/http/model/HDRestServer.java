/*
 * Holds an ip string and a port read from a reply; there are no setters.
 */
package com.zenbetra.meetin.http.model;

public class HDRestServer {

	private String ip;
	private int port;

	public String getIp() {
		return ip;
	}

	public int getPort() {
		return port;
	}
}
