package org.norvivio.bbp.sun_god.adaptors;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import org.norvivio.bbp.sun_god.R;
import org.norvivio.bbp.sun_god.SunGodActivity;
import org.norvivio.bbp.sun_god.model.ItemComOrMoreModel;

public class MainNviMenuAdapter extends BaseAdapter {
	private Context mContext;
	private List<ItemComOrMoreModel> mLists;
	private Resources r=null;
	private LayoutInflater mLayoutInflater;
	private GridView gridview;

	public MainNviMenuAdapter(Context pContext, List<ItemComOrMoreModel> pLists) {
		this.mContext = pContext;
		this.mLists = pLists;
		mLayoutInflater = LayoutInflater.from(mContext);
		r = mContext.getResources();
	}
	public MainNviMenuAdapter(Context pContext, List<ItemComOrMoreModel> pLists,GridView gridview) {
		this.mContext = pContext;
		this.mLists = pLists;
		this.gridview=gridview;
		mLayoutInflater = LayoutInflater.from(mContext);
		r = mContext.getResources();
	}
	@Override
	public int getCount() {
		return mLists != null ? mLists.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mLists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call, and convertView is not reused.
		View view = mLayoutInflater.inflate(R.layout.navitem, null);
		if(gridview!=null){
			// The grid height is split over count/2 rows, less one pixel. For example, height 600
			// with 6 items gives 600/3-1 = 199. With fewer than 2 items, count/2 is 0 and the
			// division fails.
			AbsListView.LayoutParams rlp = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,gridview.getHeight()/(this.getCount()/2)-1);
			view.setLayoutParams(rlp);
		}
		view.setBackgroundColor(Color.WHITE);
		TextView ntv = (TextView) view.findViewById(R.id.navItemText);
		ImageView img = (ImageView) view.findViewById(R.id.navItemImage);
		// getId is used as a drawable resource id.
		img.setImageResource(mLists.get(position).getId());
		ntv.setText(mLists.get(position).getName());
		ntv.setTextSize(TypedValue.COMPLEX_UNIT_PX, r.getDimension(R.dimen.navifontsize));
		// The tag holds the model, so the click listener reads it without a position.
		view.setTag(mLists.get(position));
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ItemComOrMoreModel nvi = (ItemComOrMoreModel) v.getTag();

				// Only a num below the pager's page count switches pages and closes the sliding
				// menu. Any other num is ignored.
				if(nvi.getNum()<SunGodActivity.getInstance().getViewPager().getAdapter().getCount()){
					SunGodActivity.getInstance().getViewPager().setCurrentItem(nvi.getNum(), true);
					SunGodActivity.getInstance().getSlidingMenu().toggle();

				}


			}
		});
		return view;
	}

}
