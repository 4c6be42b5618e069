/*
 * Holds one page of results with its page number; lastPage starts false until the caller sets it.
 */
package org.norvivio.bbp.sun_god.utils;

import java.util.List;

/**
 * 分页状态: 当前页的数据, 页号, 以及是否已是最后一页.
 */
public class PageIterator<T> {

	private List<T> items;
	private int page;
	private boolean lastPage;

	public PageIterator(List<T> items, int page) {
		this.items = items;
		this.page = page;
	}

	public boolean isLastPage() {
		return lastPage;
	}

	public void setLastPage(boolean lastPage) {
		this.lastPage = lastPage;
	}
}
