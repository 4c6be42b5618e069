/*
 * Holds one global, mutable data path string, null until assigned.
 */
package org.norvivio.bbp.sun_god.utils;

public class AppConfiger {
	public static String dataPath;

}
