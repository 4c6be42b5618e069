/*
 * Search-list adapter for knowledge categories; it gives BaseSearchItemAdaptor rows that show each
 * category's name.
 */
package org.norvivio.bbp.sun_god.knowledge.adaptors;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import org.norvivio.bbp.sun_god.R;
import org.norvivio.bbp.sun_god.adaptors.BaseSearchItemAdaptor;
import org.norvivio.bbp.sun_god.knowledge.model.KnowledgeCategory;

public class SearchItemAdaptor extends BaseSearchItemAdaptor<KnowledgeCategory> {

	public SearchItemAdaptor(Context pContext, List<KnowledgeCategory> pLists) {
		super(pContext, pLists);
	}

	@Override
	protected View getSearchView(int index, View v, ViewGroup vg) {
		// A fresh row is inflated on every call, ignoring the recycled view, and the inherited
		// itemLayout is updated to point at it.
		v = mLayoutInflater.inflate(R.layout.newssearchitem, null);
		itemLayout = (LinearLayout) v;
		TextView textView = (TextView) v.findViewById(R.id.categoryName);
		textView.setText(categoryLis.get(index).getCname());
		return v;
	}
}
