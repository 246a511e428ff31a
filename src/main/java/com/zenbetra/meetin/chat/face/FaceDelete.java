/*
 * Empty event object posted when the small-face grid's delete cell is tapped.
 */
package com.zenbetra.meetin.chat.face;

public class FaceDelete {

    public FaceDelete() {
    	
	}
    
}
