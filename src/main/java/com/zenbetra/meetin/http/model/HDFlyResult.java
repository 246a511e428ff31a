/*
 * Carries one int value, recived, through its getter and setter.
 */
package com.zenbetra.meetin.http.model;

public class HDFlyResult {

	private int recived;

	public int getRecived() {
		return recived;
	}

	public void setRecived(int recived) {
		this.recived = recived;
	}
}
