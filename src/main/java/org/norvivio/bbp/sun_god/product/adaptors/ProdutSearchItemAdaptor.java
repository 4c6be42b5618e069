/*
 * Supplies the row view for each product-category search item, using the category list and
 * inflater from BaseSearchItemAdaptor.
 */
package org.norvivio.bbp.sun_god.product.adaptors;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import org.norvivio.bbp.sun_god.R;
import org.norvivio.bbp.sun_god.adaptors.BaseSearchItemAdaptor;
import org.norvivio.bbp.sun_god.product.model.ProductCategoryEntity;

public class ProdutSearchItemAdaptor extends
		BaseSearchItemAdaptor<ProductCategoryEntity> {

	public ProdutSearchItemAdaptor(Context pContext,
			List<ProductCategoryEntity> pLists) {
		super(pContext, pLists);
	}

	@Override
	protected View getSearchView(final int index, View v, ViewGroup vg) {
		// A new row is inflated on every call, ignoring the reusable view passed in, and is also
		// stored in itemLayout.
		v = mLayoutInflater.inflate(R.layout.newssearchitem, null);
		itemLayout = (LinearLayout) v;
		TextView textview = (TextView) v.findViewById(R.id.categoryName);

		textview.setText(categoryLis.get(index).getCname());
		return v;
	}

}
