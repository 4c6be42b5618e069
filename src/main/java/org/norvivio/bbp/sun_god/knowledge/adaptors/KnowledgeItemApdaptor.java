/*
 * List adapter for knowledge entries that shows each entry's title and description. A
 * date-category button appears only on the first row of each category, so it acts as a section
 * header. proDateCategoryMap rebuilds dateCategoryMap after entries are added or cleared, mapping
 * each getScd() value to the index of its first entry. getView consults this map while reusing row
 * views through an ItemCache held in the view's tag. Clicking a row opens the detail view for that
 * position.
 */
package org.norvivio.bbp.sun_god.knowledge.adaptors;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.norvivio.bbp.sun_god.R;
import org.norvivio.bbp.sun_god.knowledge.model.KnowledgeEntity;
import org.norvivio.bbp.sun_god.knowledge.ui.KnowledgeInfo;
import org.norvivio.bbp.sun_god.utils.AsynImageLoader;

public class KnowledgeItemApdaptor extends BaseAdapter {
	@SuppressWarnings("unused")
	private Context mContext;

	/**
	 * The constructor replaces this with the caller's list, so addNews and removeAllNews change
	 * that same list.
	 */
	private List<KnowledgeEntity> knowledges = new ArrayList<KnowledgeEntity>();

	private LayoutInflater mLayoutInflater;

	public AsynImageLoader synloader = AsynImageLoader.getInstance();

	/**
	 * cache, infoentity and dcstr are shared scratch fields that getView overwrites on every call,
	 * so they hold only the row bound most recently.
	 */
	ItemCache cache = null;

	KnowledgeEntity infoentity = null;

	String dcstr;

	/**
	 * Maps each position to the holder last bound there. Only getView writes it.
	 */
	SparseArray<ItemCache> imgMap = new SparseArray<ItemCache>();

	/**
	 * Maps each category string to the index of its first entry.
	 */
	Map<String, Integer> dateCategoryMap = new HashMap<String, Integer>();

	public KnowledgeItemApdaptor(Context pContext, List<KnowledgeEntity> pLists) {
		mContext = pContext;
		knowledges = pLists;
		mLayoutInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return knowledges == null ? 0 : knowledges.size();
	}

	@Override
	public KnowledgeEntity getItem(int index) {
		return knowledges.get(index);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int indexParam, View coverview, final ViewGroup vg) {
		infoentity = getItem(indexParam);
		if (coverview == null) {
			cache = new ItemCache();
			coverview = mLayoutInflater.inflate(R.layout.item_knowledges, null);
			cache.tv = (TextView) coverview.findViewById(R.id.newstitle);// 获取标题控件
			cache.textDesc = (TextView) coverview.findViewById(R.id.newsdesc);
			cache.dateCategoryBut = (Button) coverview.findViewById(R.id.dateCategoryBut);
			coverview.setTag(cache);
		} else
			cache = (ItemCache) coverview.getTag();

		if (cache != null) {
			this.imgMap.put(indexParam, cache);
			cache.textDesc.setText(infoentity.getDescription());
			cache.tv.setText(infoentity.getTitle());
			dcstr = infoentity.getScd();
			// Example: categories A, A, B give the map {A:0, B:2}, so rows 0 and 2 show their
			// button and row 1 hides it. Entries with a null category never show one.
			if (dcstr != null && dateCategoryMap.get(dcstr) != null && dateCategoryMap.get(dcstr).intValue() == indexParam) {
				cache.dateCategoryBut.setText(infoentity.getScd());
				cache.dateCategoryBut.setVisibility(View.VISIBLE);
			} else {
				cache.dateCategoryBut.setText("");
				// INVISIBLE rather than GONE keeps the row height the same whether or not the
				// header shows.
				cache.dateCategoryBut.setVisibility(View.INVISIBLE);
			}
			// A new listener is attached on each bind. It captures indexParam and looks the item
			// up only when clicked.
			coverview.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					KnowledgeInfo.showKnowledgeDetail(getItem(indexParam));
				}
			});
		}
		return coverview;
	}

	private final class ItemCache {
		public TextView tv;
		public TextView textDesc;
		public Button dateCategoryBut;
	}

	// add News
	public void addNews(KnowledgeEntity news) {
		knowledges.add(news);
		proDateCategoryMap();
	}

	// add News
	public void addNews(List<KnowledgeEntity> newsLis) {
		if (newsLis != null) {
			knowledges.addAll(newsLis);
			proDateCategoryMap();
			this.notifyDataSetChanged();
		}
	}

	public void removeAllNews() {
		System.out
				.println(" remove all knowledges  " + (knowledges == null ? "null" : knowledges.size()));
		if (knowledges != null) {
			knowledges.clear();
			proDateCategoryMap();
			this.notifyDataSetChanged();
		}
	}

	/**
	 * Keys already present keep their first index, so appending entries never moves an existing
	 * header. An empty or null list clears the map, which is how removeAllNews resets it.
	 */
	private void proDateCategoryMap() {
		if (knowledges != null && !knowledges.isEmpty()) {
			for (int i = 0; i < knowledges.size(); i++) {
				if (dateCategoryMap.get(knowledges.get(i).getScd()) == null) {
					dateCategoryMap.put(knowledges.get(i).getScd(), i);
				}
			}
		} else {
			dateCategoryMap.clear();
		}
	}

}
