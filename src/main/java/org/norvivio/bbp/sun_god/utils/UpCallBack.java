package org.norvivio.bbp.sun_god.utils;

/**
 * 版本更新结果回调.
 */
public interface UpCallBack {
	/**
	 * @param procode 1 用户确认更新, 0 本次不更新
	 */
	void upover(int procode);
}
