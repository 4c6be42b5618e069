/*
 * Adapts news categories for the search list by filling BaseSearchItemAdaptor's row hook with each
 * category's name.
 */
package org.norvivio.bbp.sun_god.newsInfo.adaptors;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import org.norvivio.bbp.sun_god.R;
import org.norvivio.bbp.sun_god.adaptors.BaseSearchItemAdaptor;
import org.norvivio.bbp.sun_god.newsInfo.model.NewsCategory;

/**
 * 搜索新闻分类项目适配器
 */
public class SearchItemAdaptor extends BaseSearchItemAdaptor<NewsCategory> {
	
	public SearchItemAdaptor(Context context, List<NewsCategory> lists) {
		super(context, lists);
	}
    
    @Override
    protected View getSearchView(final int index, View convertv, ViewGroup parent){
    	// A new view is inflated on every call and convertv is not reused. The inherited
    	// itemLayout is left pointing at the row built last.
    	convertv = mLayoutInflater.inflate(R.layout.newssearchitem, null);
    	itemLayout = (LinearLayout)convertv;
    	NewsCategory category = categoryLis.get(index);
    	TextView categoryTextView = (TextView)convertv.findViewById(R.id.categoryName);
    	
    	categoryTextView.setText(category.getName());
    	return convertv;
    }

}
