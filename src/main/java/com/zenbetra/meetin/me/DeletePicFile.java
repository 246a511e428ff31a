/*
 * Holds the id of the deleted picture as a string, null until setId is called.
 */
package com.zenbetra.meetin.me;

/**
 * Bus event: the picture with this id was deleted on the server.
 */
public class DeletePicFile {
	private String id;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
