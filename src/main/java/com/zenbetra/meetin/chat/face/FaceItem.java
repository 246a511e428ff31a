/*
 * Holder for one face's type and index; getString and getDrawableString derive names from them.
 */
package com.zenbetra.meetin.chat.face;

/**
 * A face of the panel, posted on the bus when tapped: type "a" (small, drawn inline) or "b"
 * (large, sent as a message) and its index.
 */
public class FaceItem {
	private String type;
	private int index;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	/**
	 * The face name, type plus index such as "b3": the body of a large face message.
	 */
	public String getString() {
		// Type "a" with index 12 gives "a12"; an unset type gives "null12" by string
		// concatenation.
		return type + index;
	}

	public String getDrawableString() {
		// The FaceCommon prefix followed by the face name.
		return FaceCommon.DRAWABLE_PRE + getString();
	}
}
