/*
 * Declares an empty class with no fields or methods, usable as a marker type.
 */
package org.norvivio.bbp.sun_god.event;

public class ChangePageEvent{
}
