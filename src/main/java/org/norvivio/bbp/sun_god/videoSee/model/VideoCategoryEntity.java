/*
 * Adds nothing to CategoryEntity; only the type differs.
 */
package org.norvivio.bbp.sun_god.videoSee.model;

import org.norvivio.bbp.sun_god.ebpa.model.CategoryEntity;

/**
 * 视频类别: id与名称(cname), 同期刊相册类别.
 */
public class VideoCategoryEntity extends CategoryEntity {

	private static final long serialVersionUID = 1L;
}
