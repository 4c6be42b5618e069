/*
 * Callback contract: implementers receive an integer event code plus an untyped payload through
 * fireEvent.
 */
package org.norvivio.bbp.sun_god.event;

public interface UEvent {
	
	 public void fireEvent(int eventValue,Object eventData);
}
