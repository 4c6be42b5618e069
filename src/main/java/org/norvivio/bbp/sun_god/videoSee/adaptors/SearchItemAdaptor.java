/*
 * Binds VideoCategoryEntity items to the generic search list in BaseSearchItemAdaptor, which
 * supplies the inflater, the category list and itemLayout; this subclass only builds each row's
 * view, labelled with the category name.
 */
package org.norvivio.bbp.sun_god.videoSee.adaptors;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import org.norvivio.bbp.sun_god.R;
import org.norvivio.bbp.sun_god.adaptors.BaseSearchItemAdaptor;
import org.norvivio.bbp.sun_god.videoSee.model.VideoCategoryEntity;

/***
 * 视频搜索条目的Adaptor
 * 
 */

public class SearchItemAdaptor extends BaseSearchItemAdaptor<VideoCategoryEntity> {

	public SearchItemAdaptor(Context pContext, List<VideoCategoryEntity> pLists) {
		super(pContext, pLists);
	}

	@Override
	protected View getSearchView(int index, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call and convertView is not reused; the cast on the
		// next line requires newssearchitem's root to be a LinearLayout.
		View searchView = mLayoutInflater.inflate(R.layout.newssearchitem, null);
		itemLayout = (LinearLayout) searchView;
		((TextView) searchView.findViewById(R.id.categoryName)).setText(categoryLis.get(index).getCname());
		return searchView;
	}
}
