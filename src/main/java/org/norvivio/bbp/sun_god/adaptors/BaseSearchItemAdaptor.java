package org.norvivio.bbp.sun_god.adaptors;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import org.norvivio.bbp.sun_god.SunGodActivity;
import org.norvivio.bbp.sun_god.model.BaseEntity;

public abstract class BaseSearchItemAdaptor<T extends BaseEntity> extends
		BaseAdapter {
	protected ImageView activeView;
	protected LinearLayout itemLayout;
	protected LayoutInflater mLayoutInflater;
	protected List<T> categoryLis = null;
	protected Context mContext;
	protected android.view.View.OnClickListener itemDoSearchListener;

	/**
	 * The adaptor keeps its own copy of pLists, so later changes to the caller's list show only in
	 * a new adaptor. pLists must not be null, because addAll is called on it.
	 */
	public BaseSearchItemAdaptor(Context pContext, List<T> pLists) {
		this.mContext = pContext;
		if (this.categoryLis == null) {
			categoryLis = new ArrayList<T>();
		}
		categoryLis.clear();
		categoryLis.addAll(pLists);
		mLayoutInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		int i = (categoryLis == null ? 0 : categoryLis.size());
		Log.d(this.getClass().toString(), " list size:" + i);
		return i;
	}

	@Override
	public T getItem(int position) {
		return categoryLis.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setItemDoSearchListener(
			android.view.View.OnClickListener itemDoSearchListener) {
		this.itemDoSearchListener = itemDoSearchListener;
	}

	/**
	 * 封装getSearchView,统一处理item的查询事件.
	 */
	@Override
	public View getView(int index, View convertView, ViewGroup parent) {
		View itemView = getSearchView(index, convertView, parent);
		// Every row click first toggles the search view and then forwards to itemDoSearchListener,
		// which must be set before any click arrives.
		itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SunGodActivity.getInstance().toggleSearchView();
				itemDoSearchListener.onClick(v);
			}
		});
		// The tag carries the row position, so the shared listener can tell which row was clicked.
		itemView.setTag(index);
		return itemView;
	}

	/**
	 * The returned view must not be null, because getView sets a click listener on it.
	 */
	protected abstract View getSearchView(int index, View convertView, ViewGroup parent);

}
