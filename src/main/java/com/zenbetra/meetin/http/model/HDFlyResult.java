package com.zenbetra.meetin.http.model;

public class HDFlyResult {

	/**
	 * Stays 0 unless setRecived is called.
	 */
	private int recived;

	public int getRecived() {
		return recived;
	}

	public void setRecived(int recived) {
		this.recived = recived;
	}
}
