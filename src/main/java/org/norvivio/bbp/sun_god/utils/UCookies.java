/*
 * A cookie made from a name and value only, scoped to ConfigEntity's server host and the whole
 * path.
 */
package org.norvivio.bbp.sun_god.utils;

import org.apache.http.impl.cookie.BasicClientCookie;

/**
 * 请求时带上的会话cookie. Domain is the server host and path "/", with no expiry date, so the
 * client sends it and a JSESSIONID set by the server replaces it in the store.
 */
public class UCookies extends BasicClientCookie {
	private static final long serialVersionUID = 2815405389516302738L;

	public UCookies(String name, String value) {
		super(name, value);
		setDomain(ConfigEntity.getInstance().serverIP);
		setPath("/");
	}
}
