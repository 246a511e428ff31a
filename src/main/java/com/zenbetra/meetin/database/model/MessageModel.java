/*
 * Holds one chat message for storage and display. The annotated fields are stored by ORMLite. An
 * instance is either built empty and filled by setters, or copied from a wire TDMessage. The
 * upload fields are not columns, so they are lost when a row is read back. sessionId has no
 * setter: only the TDMessage constructor or ORMLite on load sets it.
 */
package com.zenbetra.meetin.database.model;

import android.graphics.Bitmap;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.zenbetra.meetin.tcp.model.TDMessage;
import com.zenbetra.meetin.utils.CommonMethod;

/**
 * Row of the "Message" table, keyed by the message id (a local time id until the server acks it).
 */
@DatabaseTable(tableName = "Message")
public class MessageModel {

	/**
	 * Primary key, so two messages with the same id map to one row.
	 */
	@DatabaseField(columnName = "id", id = true)
	private long id;

	/**
	 * Groups messages into one chat; it comes from CommonMethod.getChatSessionId.
	 */
	@DatabaseField(columnName = "sessionId")
	private String sessionId;

	@DatabaseField(columnName = "createTime")
	private long createTime;

	/**
	 * 0 sending, 1 sent or received, -1 failed.
	 */
	@DatabaseField(columnName = "status")
	private int status;

	@DatabaseField(columnName = "from")
	private int from;

	@DatabaseField(columnName = "to")
	private int to;

	/**
	 * Text, or the picture URL for type 1, or the face name for type 4.
	 */
	@DatabaseField(columnName = "body")
	private String body;

	@DatabaseField(columnName = "type")
	private int type;

	/**
	 * Not columns: a picture being uploaded, its progress (0..100, -1) and its thumbnail.
	 */
	private Bitmap bitmap;
	/**
	 * 0 on new objects and on every row read from the database.
	 */
	private int progress;
	private String thumbnail;

	/**
	 * ORMLite needs the no-argument constructor to build rows when it queries.
	 */
	public MessageModel() {
	}

	/**
	 * Copies the wire message and works out its session; status stays 0.
	 */
	public MessageModel(TDMessage message) {
		this.id = message.getId();
		this.body = message.getBody();
		this.createTime = message.getCreateTime();
		this.from = message.getFrom();
		this.to = message.getTo();
		this.type = message.getType();
		// The session id is worked out from the wire message itself, not from the fields copied
		// above.
		this.sessionId = CommonMethod.getChatSessionId(message);
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getSessionId() {
		return sessionId;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getFrom() {
		return from;
	}

	public void setFrom(int from) {
		this.from = from;
	}

	public int getTo() {
		return to;
	}

	public void setTo(int to) {
		this.to = to;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}
}
