/*
 * Adapter that shows MultNews items as rows with a title and an asynchronously loaded middle-size
 * image. Tapping a row opens EnterApollo's detail screen for that item. Rows reuse their inflated
 * views through an ItemObjs holder stored in the view tag. The list passed to the constructor is
 * held by reference, so addNews and removeAllNews change the caller's list as well.
 */
package org.norvivio.bbp.sun_god.newsInfo.adaptors;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.norvivio.bbp.sun_god.R;
import org.norvivio.bbp.sun_god.newsInfo.model.MultNews;
import org.norvivio.bbp.sun_god.newsInfo.ui.EnterApollo;
import org.norvivio.bbp.sun_god.utils.AsynImageLoader;

public class EnterApolloItemApdaptor extends BaseAdapter{
	private List<MultNews> newsLis=new ArrayList<MultNews>();
	private LayoutInflater mLayoutInflater;
	public AsynImageLoader synloader=AsynImageLoader.getInstance();
	private MultNews infoentit;
	private Context mContext;
	private ItemObjs itemObj;
	/**
	 * The list is kept, not copied. A null list makes getCount return 0, but addNews(MultNews)
	 * would then fail.
	 */
	public EnterApolloItemApdaptor(Context pContext,List<MultNews> pLists){
		mContext=pContext;
		newsLis=pLists;
		mLayoutInflater=LayoutInflater.from(mContext);
	}
	@Override
	public int getCount() {
		return (newsLis==null?0:newsLis.size());
	}

	@Override
	public MultNews getItem(int index) {
		return newsLis.get(index);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int indexParam, View coverview, ViewGroup vg) {
		// infoentit and itemObj are shared fields overwritten on every bind, so they only describe
		// the row currently being bound.
		infoentit=getItem(indexParam);
		if(coverview==null){
			coverview=mLayoutInflater.inflate(R.layout.videoitem, null);
			itemObj=new ItemObjs();
			itemObj.titleText=(TextView)coverview.findViewById(R.id.videocolumntitle);
			itemObj.img=(ImageView)coverview.findViewById(R.id.videocolumnImg);
			int itemHeight=(int)coverview.getResources().getDimension(R.dimen.indexitemheight);
			coverview.setTag(itemObj);
		}else{
			itemObj=(ItemObjs)coverview.getTag();
		}
		itemObj.titleText.setText(infoentit.getTitle());
		// Only the ImageView callback does anything. A null bitmap leaves the view unchanged, so a
		// reused row can keep showing its previous image.
		synloader.loadImageAsyn(itemObj.img, infoentit.getMiddleImgPath(), new AsynImageLoader.ImageCallback() {
			
			@Override
			public void loadImage(String path, Bitmap bitmap) {
				
			}
			
			@Override
			public void loadImage(int imgIndex, String path, Bitmap bitmap) {
				
			}
			
			@Override
			public void loadImage(ImageView imgv, String path, Bitmap bitmap) {
				if(bitmap!=null){
					imgv.setImageBitmap(bitmap);
				}
			}
		}, true);
		
		// The listener is reset on each bind so that it captures the position this view now shows.
		coverview.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View videoctv) {
				EnterApollo.showDetailActivity(videoctv.getContext(), getItem(indexParam));
			}
		});
		return coverview;
	}
	
	class ItemObjs{
		public ImageView img;
		public TextView titleText;
	}
	/**
	 * Unlike the list overload, this does not call notifyDataSetChanged, so the caller must
	 * refresh the view.
	 */
	public void addNews(MultNews news){
		newsLis.add(news);
	}
	public void addNews(List<MultNews> newsLis){
		if(newsLis!=null){
			this.newsLis.addAll(newsLis);
			this.notifyDataSetChanged();
		}
	}
	/**
	 * Clearing also empties the list the caller passed to the constructor.
	 */
	public void removeAllNews(){
		if(newsLis!=null){
			newsLis.clear();
			this.notifyDataSetChanged();
		}
	}
	public List<MultNews> getNewsLis() {
		return newsLis;
	}

}
