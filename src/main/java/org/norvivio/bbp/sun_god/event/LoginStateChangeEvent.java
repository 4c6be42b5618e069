/*
 * Partial UEvent implementation that adds only the event code LOGINSTATCHANGE, valued 1, and
 * leaves fireEvent to subclasses.
 */
package org.norvivio.bbp.sun_god.event;

public abstract class LoginStateChangeEvent implements UEvent{

	public static final int LOGINSTATCHANGE = 1;
}
