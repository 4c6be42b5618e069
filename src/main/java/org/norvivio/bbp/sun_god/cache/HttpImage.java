package org.norvivio.bbp.sun_god.cache;

/**
 * 网络图片. CacheContent only creates one; images are fetched by AsynImageLoader.
 */
public class HttpImage {
}
