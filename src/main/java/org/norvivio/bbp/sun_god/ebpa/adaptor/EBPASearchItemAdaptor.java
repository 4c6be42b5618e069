/*
 * Supplies the search-row view for category entries to the generic search adaptor base, showing
 * each category's name.
 */
package org.norvivio.bbp.sun_god.ebpa.adaptor;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import org.norvivio.bbp.sun_god.R;
import org.norvivio.bbp.sun_god.adaptors.BaseSearchItemAdaptor;
import org.norvivio.bbp.sun_god.ebpa.model.CategoryEntity;

public class EBPASearchItemAdaptor extends BaseSearchItemAdaptor<CategoryEntity> {

	public EBPASearchItemAdaptor(Context pContext, List<CategoryEntity> pLists) {
		super(pContext, pLists);
	}

	@Override
	protected View getSearchView(int index, View v,ViewGroup vg) {
		
		// A new row is inflated on every call and the recycled view v is ignored. The inherited
		// itemLayout ends up pointing at the row built last.
		View view = mLayoutInflater.inflate(R.layout.newssearchitem, null);
		itemLayout  =(LinearLayout)view;
		TextView categoryTextV = (TextView)view.findViewById(R.id.categoryName);
		categoryTextV.setText(categoryLis.get(index).getCname());
		return view;
	}

}
