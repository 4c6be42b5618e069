/*
 * Shows a product's images as a full-screen pager with a row of thumbnails. The product must be
 * placed in the static productEntity before the activity starts. onCreate then calls initimgUrls,
 * which adds a 50 px wide thumbnail and an empty page view for each image. It loads each picture
 * asynchronously into its thumbnail, copies it to the matching page, and finally sets the pager
 * adapter. Clicking a thumbnail scrolls the pager to the page with the same index.
 */
package org.norvivio.bbp.sun_god.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import org.norvivio.bbp.sun_god.R;
import org.norvivio.bbp.sun_god.product.model.ProductEntity;
import org.norvivio.bbp.sun_god.product.model.ProductImgsEntity;
import org.norvivio.bbp.sun_god.utils.AsynImageLoader;

public class Galleryimgactivity extends Activity {

	public static ProductEntity productEntity=null;
    private ViewPager gallery;//只显示当前图片
    private LinearLayout gallery1;//用展览
	private String [] mImageUrls; 
	private String [] mThumbUrls; 
	public AsynImageLoader synloader=AsynImageLoader.getInstance();
	private ImageAdapter bigimgadp=null;
	private List<View>	viewlis=null;
 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.gallerypage);

		gallery = (ViewPager) findViewById(R.id.gallery);
        gallery1 = (LinearLayout) findViewById(R.id.gallery1);
	    initimgUrls();
	}
	/**
	 * 得到图片的url
	 * 得到小图片的url
	 */
	public void initimgUrls()
	{
		// Without a product or its image list, nothing is built and the pager is given no adapter.
		if(productEntity==null||productEntity.proimgs==null)
			return;
		int index=0;
		viewlis=new ArrayList<View>(productEntity.proimgs.size());
		mThumbUrls=new String[productEntity.proimgs.size()];
		mImageUrls=new String[productEntity.proimgs.size()];
		for(Object imgobj:productEntity.proimgs)
		{
			ProductImgsEntity pimg=(ProductImgsEntity)imgobj;
			// The thumbnail and the full image use the same path, so both arrays hold identical
			// URLs.
			mImageUrls[index]=mThumbUrls[index]=pimg.getMediaPath();
			final ImageView imgv=new ImageView(gallery1.getContext());
			// The tag holds the image index; the click handler and the load callback both read it
			// back to find the matching page.
			imgv.setTag(index);
			LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(50, LinearLayout.LayoutParams.WRAP_CONTENT);
			imgv.setLayoutParams(lp);
			imgv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View imgv) {
					gallery.setCurrentItem( (Integer) imgv.getTag(), true);
				}
			});
			gallery1.addView(imgv);
			// One page per image, in the thumbnails' order, so the page count never changes.
			viewlis.add(new ImageView(gallery1.getContext()));
			 
		
			// The adapter's count reads the viewlis field directly, so pages added in later
			// iterations are still counted.
			bigimgadp=new ImageAdapter(this,viewlis);
			synloader.loadImageAsyn(imgv, mImageUrls[index],new AsynImageLoader.ImageCallback() {
				
				@Override
				public void loadImage(int imgIndex, String path, Bitmap bitmap) {
					
				}
				
				@Override
				public void loadImage(ImageView imgv, String path, Bitmap bitmap) {
					if (bitmap != null) {
						imgv.setImageBitmap(bitmap);
						// The page at the thumbnail's index shows the same image; a load that
						// yields a null bitmap leaves that page empty.
						ImageView bigimg=(ImageView)viewlis.get((Integer)imgv.getTag());
						bigimg.setImageBitmap(bitmap);
					}
				}
				
				@Override
				public void loadImage(String path, Bitmap bitmap) {
					
				}
			}, false);
			index++;
		}
		// Set after the loop, so the pager sees every page at once.
		gallery.setAdapter(bigimgadp);
	}
	
	
	@Override 
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// Adds a single "Action" item; selecting it only returns true, which marks the selection
		// as handled.
		menu.add("Action");
	}
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		 
		return true;
	}
	
	class ImageAdapter extends PagerAdapter {
		int mGalleryItemBackground;
		private Context mContext; 
		
		/**
		 * The background resource is index 0 of the Gallery1 styleable, or 0 when it is unset. The
		 * passed list is not stored, because the adapter uses the activity's viewlis.
		 */
		public ImageAdapter(Context context, List<View> viewlis) { 
			mContext = context;  
			TypedArray a = obtainStyledAttributes(R.styleable.Gallery1);
			mGalleryItemBackground = a.getResourceId(0, 0);
			a.recycle();
		}
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		@Override
		public int getCount() {
			return viewlis.size();
		}
		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the page from the pager but keeps it in viewlis, so instantiateItem can add
			// the same view again later.
			container.removeView(viewlis.get(position));
		}
		
	    @Override
	    public Object instantiateItem(ViewGroup container, int position) {
	    	ImageView bigimg = (ImageView)viewlis.get(position);
	    	try
	    	{
	        container.addView(bigimg);
	        // Loads the image again each time the page is instantiated, so the page gets its
	        // picture even if the thumbnail callback has not yet filled it.
	        synloader.loadImageAsyn(bigimg, mThumbUrls[position],new AsynImageLoader.ImageCallback() {
				
				@Override
				public void loadImage(int imgIndex, String path, Bitmap bitmap) {
				}
				
				@Override
				public void loadImage(ImageView imgv, String path, Bitmap bitmap) {
					if (bitmap != null) {
						imgv.setImageBitmap(bitmap);
					}
				}
				
				@Override
				public void loadImage(String path, Bitmap bitmap) {
					
				}
			}, false);
	        bigimg.setScaleType(ImageView.ScaleType.FIT_XY); 
	        bigimg.setBackgroundResource(mGalleryItemBackground);
	    	}
	    	catch(Exception e)
	    	{
	    		// A failure here is only printed and the view is still returned, so the pager
	    		// always gets its page.
	    		e.printStackTrace();
	    	}
	        return bigimg;
	    }
     
	}
}
