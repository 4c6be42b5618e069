/*
 * Checked exception signalling a missing permission, with or without a detail message.
 */
package org.norvivio.bbp.sun_god.knowledge.exceptions;

public class NoPermissionException extends Exception {

	private static final long serialVersionUID = -8649201583015770701L;

	public NoPermissionException(){
		
	}
	
	public NoPermissionException(String detailMessage) {
		super(detailMessage);
	}

}
