/*
 * Builds the grid of navigation entries shown in the activity's sliding menu. On the first
 * onCreateView it inflates the layout and pairs each string from the arrays_commom resource with
 * an icon and a position index. It then hands those models to a MainNviMenuAdapter bound to the
 * grid. The inflated view is cached in mView, so later calls return it without rebuilding the
 * list.
 */
package org.norvivio.bbp.sun_god;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.List;

import org.norvivio.bbp.sun_god.adaptors.MainNviMenuAdapter;
import org.norvivio.bbp.sun_god.model.ItemComOrMoreModel;

public class MainNaviFragment extends Fragment{

	private View mView;
	private Context mContext;
	private List<ItemComOrMoreModel> commonModels;
	private GridView listview_common;
	
	@Override 
	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) {
		// Inflating and populating happen once; the steps must run in this order because
		// initValidata reads the context from mView and bindData needs both the grid and the
		// filled model list.
		if(mView==null){
			mView=inflater.inflate(R.layout.mainnavifragment, container, false);
			initView();
			initValidata();
			bindData();
		}
		return mView;
	}
	
	private void initView(){
		listview_common=(GridView) mView.findViewById(R.id.listview_common);
	}
	
	private void initValidata(){
		mContext=mView.getContext();
		commonModels=new ArrayList<ItemComOrMoreModel>();
		Integer[] common_icon_id=new Integer[]{R.drawable.newstitem,R.drawable.enterapollo,R.drawable.product_,R.drawable.ebooks,
				R.drawable.videos,R.drawable.imgs,R.drawable.members,R.drawable.seting};
		String[] arrays_commom=mContext.getResources().getStringArray(R.array.arrays_commom);
		int[] common_number=new int[8];
		common_number[0]=0;
		common_number[1]=1;
		common_number[2]=2;
		common_number[3]=3;
		common_number[4]=4;
		common_number[5]=5;
		common_number[6]=6;
		common_number[7]=7;
		// The string array must have at most eight entries, since the icon and index arrays hold
		// eight; for example, entry 2 gets the product_ icon and index 2.
		for (int i = 0; i < arrays_commom.length; i++) {
			ItemComOrMoreModel commcon=new ItemComOrMoreModel(common_icon_id[i], arrays_commom[i], common_number[i]);
			commonModels.add(commcon);
		}
	}
	
	private void bindData(){
		listview_common.setAdapter(new MainNviMenuAdapter(mContext,commonModels,listview_common));
	}
}
