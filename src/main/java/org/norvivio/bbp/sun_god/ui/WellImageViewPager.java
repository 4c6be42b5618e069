/*
 * Builds a full-screen picture gallery for a list of MultNews items. It shows one image per item
 * under a translucent top bar, with a title and a back button, and a bottom bar with the item
 * description and an "n/total" counter. bindView makes one ImageView per item, so imgs and
 * imgViews share indices; the pager adapter places those views into pages, loads each item's media
 * image asynchronously and recycles the bitmap when a page is destroyed. ChildViewPager claims
 * every touch, keeps its parent from taking swipes, and turns a nearly motionless tap into a
 * toggle of the bars plus an item click. Page changes update the texts and switch an attached
 * sliding menu between full-screen and margin touch mode.
 */
package org.norvivio.bbp.sun_god.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.List;

import org.norvivio.bbp.sun_god.R;
import org.norvivio.bbp.sun_god.newsInfo.model.MultNews;
import org.norvivio.bbp.sun_god.utils.AsynImageLoader;
import org.norvivio.bbp.sun_god.utils.PicUtil;

/**
 * 自定义扩展的相册
 *
 */
@SuppressLint("NewApi")
public class WellImageViewPager extends RelativeLayout {
	/**
	 * 滚动切换父ViewPager
	 */
	private ViewPager viewpager;
	/**
	 * Translucent black backdrop behind the bottom bar's text.
	 */
	private LinearLayout textViewLayout;
	private LinearLayout imgNviDotLayout;
	private RelativeLayout topLayoutct;
	/**
	 * 用于布方ViewPager的滚动描述和圆点数目的控件，底下最底下的布局
	 */
	private RelativeLayout textandBacklayout;
	private Context context;
	List<MultNews> imgs=null;
	/**
	 * Page views, one for each item of imgs at the same index; bindView fills this list and
	 * setImgs clears it.
	 */
	private List<ImageView> imgViews=new ArrayList<ImageView>();
	/**
	 * 用于显示滚动图片的标题
	 */
	private TextView topTitle=null;
	/**
	 * 用于显示每天图片对应的子文字段落
	 */
	private TextView imgTitle=null;
	private int activeIndex=0;
	/**
	 * 异步图片加载器
	 */
	public AsynImageLoader  synloader=AsynImageLoader.getInstance();
	private OnClickListener itemclickListener=null;
	/**
	 * Read only when the back button is tapped, so it may be assigned at any time after
	 * construction.
	 */
	public OnClickListener backButClickListener=null;
	/**
	 * 1表示允许拦截事件，o表示不允许拦截事件
	 */
	private int interceptEnabled=1;
	String TAG="@";
	/**
	 * Applied to page views in bindView, so a change affects only views bound later, for example
	 * through setImgs.
	 */
	public ImageView.ScaleType imgScaletype=ImageView.ScaleType.FIT_XY;
	/**
	 * Copied into the top title only in the constructor; later changes have to go through
	 * setTopTitle.
	 */
	public String toptitle="画册";
	private ImageView backbut=null;
	/**
	 * 用于显示当前图片和显示图片的总数目
	 */
    private TextView showProgressText=null;
  
    /**
     * Optional; when set, its touch mode follows the current page.
     */
    private SlidingMenu slidingmenu;
	public WellImageViewPager(Context context,List<MultNews> imgs) {
		super(context);
		this.context=context;
		this.imgs=imgs;
		// The pager is created here, but bindView sets its adapter and adds it as the first,
		// bottom-most child.
		viewpager=new ChildViewPager(context);
		Resources res=getResources();
		LayoutParams layoutparam=new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		setLayoutParams(layoutparam);
		LayoutParams viewPagerLayoutparam=new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		viewpager.setLayoutParams(viewPagerLayoutparam);
		
		//顶部控件设置
		topLayoutct=new RelativeLayout(getContext());
		// The top bar's height comes from a dimension resource; its children are a translucent
		// backdrop, the centred title and the back button on the left.
		LayoutParams toplp=new LayoutParams(LayoutParams.MATCH_PARENT,(int)res.getDimension(R.dimen.wellimgtoptitlectheight));
	
		toplp.alignWithParent=true;
		toplp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		toplp.addRule(RelativeLayout.CENTER_VERTICAL);
		topLayoutct.setLayoutParams(toplp);
		
		LayoutParams toptextlp=new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		toptextlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		toptextlp.addRule(RelativeLayout.CENTER_VERTICAL);
		topTitle=new TextView(context);
		topTitle.setTextColor(Color.WHITE);
		topTitle.setLayoutParams(toptextlp);
		topTitle.setText(this.toptitle);
		topTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.scrollimgtextsize));
		//防止点穿的控件
		RelativeLayout.LayoutParams textCtLayoutp=new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		
		LinearLayout toptitleback=new LinearLayout(context);
		toptitleback.setLayoutParams(textCtLayoutp);
		toptitleback.setBackgroundColor(Color.BLACK);
		// An alpha of 0.6 lets the page image show through the bar.
		toptitleback.setAlpha(0.6f);
		
		backbut=new ImageView(this.context);
		backbut.setImageResource(R.drawable.returnimg);
		LayoutParams backbutparam=new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		int margin=(int)res.getDimension(R.dimen.homebutmargin);
		backbutparam.setMargins(margin,0, 0, 0);
		backbutparam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		backbutparam.addRule(RelativeLayout.CENTER_VERTICAL);
		backbut.setLayoutParams(backbutparam);
		
		topLayoutct.addView(toptitleback);
		topLayoutct.addView(topTitle);
		topLayoutct.addView(backbut);
		
		
		//底部控件部分
		RelativeLayout.LayoutParams tandlLayoutp=new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,(int)res.getDimension(R.dimen.wellimgtexbackheight));
		tandlLayoutp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		textandBacklayout=new RelativeLayout(getContext());
		tandlLayoutp.addRule(RelativeLayout.CENTER_VERTICAL);
		textandBacklayout.setLayoutParams(tandlLayoutp);
		
		RelativeLayout.LayoutParams textLayoutp=new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		textLayoutp.addRule(CENTER_VERTICAL);
		imgTitle=new TextView(context);
		imgTitle.setTextColor(Color.WHITE);
		imgTitle.setLayoutParams(textLayoutp);
		imgTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.scrollimgtextsize));
		
		//防止点穿的控件
		textCtLayoutp.addRule(ALIGN_PARENT_BOTTOM);
		textViewLayout=new LinearLayout(context);
		textViewLayout.setLayoutParams(textCtLayoutp);
		textViewLayout.setBackgroundColor(Color.BLACK);
		textViewLayout.setAlpha(0.6f);
		textandBacklayout.addView(textViewLayout);
		//添加显示文字的覆盖层
		textandBacklayout.addView(imgTitle);
		
		imgNviDotLayout=new LinearLayout(context);
		RelativeLayout.LayoutParams dotViewLayout=new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		dotViewLayout.addRule(ALIGN_PARENT_BOTTOM);
		imgNviDotLayout.setLayoutParams(dotViewLayout);
		
		RelativeLayout.LayoutParams showpraglp=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		showpraglp.addRule(ALIGN_PARENT_RIGHT);
		showpraglp.addRule(ALIGN_BOTTOM);
		showProgressText=new TextView(getContext());
		showProgressText.setLayoutParams(showpraglp);
		showProgressText.setTextColor(Color.WHITE);
		// bindView does nothing when imgs is null, which leaves an empty layout until setImgs
		// supplies a list.
		bindView();
	}
	/**
	 * 获取关联布局的子ViewPager布局，相册的主要功能是在子ViewPager布局的基础上扩展的。
	 * @return
	 */
	public ViewPager getViewpager() {
		return viewpager;
	}
	
	public void setViewpager(ViewPager viewpager) {
		this.viewpager = viewpager;
	}

	/**
	 * 获取当前正在显示的图片的对应的数据集合里面的对象
	 * @return
	 */
	public MultNews getActiveImgObj(){
		// Pages and imgs share indices, so this returns the item on screen; it throws if imgs is
		// null or empty.
		return this.imgs.get(this.viewpager.getCurrentItem());
	}
	
	/**
	 * 获取底部的图片描述信息布局
	 * @return
	 */
	public RelativeLayout getTextandBacklayout() {
		return textandBacklayout;
	}
	
	/**
	 * 设置侧面菜单栏，例如“SlidingMenu”
	 * @param slidingmenu
	 */
	public void setSlidingmenu(SlidingMenu slidingmenu) {
		this.slidingmenu = slidingmenu;
	}
	/**
	 * 进行相册控件的设置
	 */
	private void bindView() {
		if(imgs!=null){
			
			LayoutParams layoutparam=new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
			imgTitle.setText("des");
			for (int i = 0; i < imgs.size(); i++) {
				// An item that brings its own ImageView is shown as it is; otherwise a new
				// UImageView is created and filled later by the adapter.
				ImageView imgv =imgs.get(i).getImgView();
				if(imgv==null){
					imgv =new UImageView(context);
				}
				imgv.setScaleType(imgScaletype);
				imgv.setLayoutParams(layoutparam);
				// The tag records the page index; for example, the third item gets "topImg2".
				imgv.setTag("topImg"+i);
				imgViews.add(imgv);
			}
			// The counter joins the bottom bar here rather than in the constructor, which is why
			// setImgs removes it before binding again.
			textandBacklayout.addView(showProgressText);
			viewpager.setAdapter(new imgeAdaptor());
			imgNviDotLayout.setOrientation(LinearLayout.HORIZONTAL);
			viewpager.setOnPageChangeListener(new pageChangeListener());
			// The order of addView sets the drawing order: the pager first, then the bottom and
			// top bars drawn over it.
			addView(viewpager);
			addView(textandBacklayout);
			addView(topLayoutct);
			// The counter starts on the first page, for example "1/5" for five items;
			// pageChangeListener updates it from then on.
			this.showProgressText.setText("1/"+imgs.size());
			
			backbut.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(backButClickListener!=null){
						backButClickListener.onClick(v);
					}
				}
			});
			
		}
	}
	
	
	/**
	 * 设置图片列表
	 * @param imgs
	 */
	public void setImgs(List<MultNews> imgs) {
		// The old pages go while their list is still held; bindView adds the bars and views again.
		viewpager.setAdapter(null);
		imgViews.clear();
		removeAllViews();
		// Without this removal, the addView in bindView would throw, because a view can have only
		// one parent.
		textandBacklayout.removeView(showProgressText);
		this.imgs = imgs;
		if(imgNviDotLayout!=null){
			imgNviDotLayout.removeAllViews();
		}
		bindView();
	}
	/**
	 * 点击事件，用于在具体的activity的设置，同时过滤ViewPager的滚动操作，用以区分点击事件
	 * @param itemclickListener
	 */
	public void setItemclickListener(OnClickListener itemclickListener) {
		this.itemclickListener = itemclickListener;
	}
	
	public List<ImageView> getImgViews() {
		return imgViews;
	}
	
	/**
	 * 改变滚动图片部分的顶部的标题
	 */
	public void setTopTitle(String titlestr){
		this.topTitle.setText(titlestr);
	}
	
	
	/**
	 * 子ViewPager，覆写onTouchEvent，onInterceptTouchEvent是为了区分ViewPager的点击和滚动事件
	 */
	class ChildViewPager extends ViewPager {
		PointF downP = new PointF();
		PointF curP = new PointF();
		@Override
		public boolean onInterceptTouchEvent(MotionEvent ev) {
			// Intercepting every gesture routes all touches in the pager, including those that
			// start on a page image, to onTouchEvent below.
			return true;
		}
		public ChildViewPager(Context context) {
			super(context);
		}
		public ChildViewPager(Context context, AttributeSet attrs) {
			super(context, attrs);
		}
		@Override
		public boolean onTouchEvent(MotionEvent ev) {
			curP.x = ev.getX();
			curP.y = ev.getY();

			if (ev.getAction() == MotionEvent.ACTION_DOWN) {
				downP.x = ev.getX();
				downP.y = ev.getY();
				 //请求父容器不要侵占时间
        		getParent().requestDisallowInterceptTouchEvent(true);
			}
			// Asking again on each move keeps an enclosing scrollable parent, such as a sliding
			// menu, from taking over the swipe partway through.
			if (ev.getAction() == MotionEvent.ACTION_MOVE) {
				 //请求父容器不要侵占时间
        		getParent().requestDisallowInterceptTouchEvent(true);
			}
 
			if (ev.getAction() == MotionEvent.ACTION_UP) {
				// Only horizontal travel counts. A press at x=100 released at x=104 gives 4, which
				// is within 6 pixels, so it is a tap; vertical movement is ignored.
				float xv=downP.x-curP.x;
				if(xv<0){
					xv=xv*-1;
				}
				if(xv>=0&&xv<=6){//只要移动不超过6个像素的距离，就认为是单纯的点击
					onSingleTouch();
					// The tap is consumed here, so the pager never sees this ACTION_UP as the end
					// of a drag.
					return true;
				}

			}
			// Every other event goes to the normal paging behaviour.
			return super.onTouchEvent(ev);
		}
	}
	
	/**
	 * 为了区分滚动和点击事件，当前过程只实现了大致的滚动或者点击事件的区分
	 *
	 */
	class cusOnTouchListener implements OnTouchListener{
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			
			float x= event.getX();  
	        float y=event.getY();  
	        boolean isItemClick=false;
	        // Returns true only for an UP at exactly the DOWN coordinates, which is treated as a
	        // click.
	        switch(event.getAction()){  
	            case MotionEvent.ACTION_DOWN://表示手指是往下按的，此时在时间队列（MessageQueue）中会产生一个消息。  
	            	getParent().requestDisallowInterceptTouchEvent(true);
	            	interceptEnabled=1;
	            	mLastMotionX=x;
	                mLastMotionY=y;
	                break;  
	            case MotionEvent.ACTION_MOVE://表示手移动的动作。要注意的是一旦移动事件产生了，本次触屏事件就算是开始了。  
	            	
	            	// At most once per gesture, the gesture is handed back to the parent: on the
	            	// first page after a rightward drag of more than 5 pixels, or on the last page
	            	// after a leftward one. The pager cannot scroll further in those directions.
	            	if(interceptEnabled==1){
	            		if(x-mLastMotionX>5&&viewpager.getCurrentItem()==0){
	            			interceptEnabled=0;
		            		getParent().requestDisallowInterceptTouchEvent(false);
	            		}
	            		if(x-mLastMotionX<-5&&viewpager.getCurrentItem()==viewpager.getAdapter().getCount()-1){
	            			interceptEnabled=0;
		            		getParent().requestDisallowInterceptTouchEvent(false);
	            		}
	            		
	            	}
	                break;  
	            case MotionEvent.ACTION_UP://在一次触屏事件过程中，应该只有一个ACTION_UP。如果是移动事件，一旦手指抬起，本次触屏事件就完毕了  
	            	// Exact equality is required, so any movement at all between DOWN and UP stops
	            	// the click.
	            	if((mLastMotionX==x)&&(mLastMotionY==y)){
	            		isItemClick=true;
	            		if(itemclickListener!=null){
	            			itemclickListener.onClick(imgViews.get(viewpager.getCurrentItem()));
	            		}
	            	}
	                break;  
				case MotionEvent.ACTION_CANCEL://事件取消  
					getParent().requestDisallowInterceptTouchEvent(false);
					break;
	         }  
			return isItemClick;
		}
		
	}
	
	/**
	 * 用于记住手指状态变更为 ACTION_UP时候的位置，如果ACTION_DOWN到ACTION_UP中间的差是很小，那么就表示是入点击事件
	 */
	private float mLastMotionX;
	/**
	 * Both values are set on ACTION_DOWN in cusOnTouchListener and compared with the position at
	 * ACTION_UP.
	 */
	private float mLastMotionY;
	private class imgeAdaptor extends PagerAdapter {

		
		@Override
		public int getCount() {
			// There is one page for each prepared view; after bindView this matches the size of
			// imgs.
			return imgViews==null?0:imgViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {//方法是判断是否由对象生成界面
			// instantiateItem returns the page view itself as its key, so an identity check is
			// enough.
			return view == object;
		}
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {//销毁position位置的界面  
			ImageView imgv= imgViews.get(position); 
			// Only views this class created and filled have their bitmap recycled; an item's own
			// view keeps its image and is only detached. The cast expects the drawable to be a
			// BitmapDrawable.
			if(imgs.get(position).getImgView()==null){
				Bitmap tempbitmap=((BitmapDrawable)imgv.getDrawable()).getBitmap();
				if(tempbitmap!=null){
					imgv.setImageDrawable(null);
					if(tempbitmap!=null){
						tempbitmap.recycle();
					}
				}
				imgv.setImageBitmap(null);
			}
			container.removeView(imgv);  
			System.gc();
			System.out.println("清除方法调用");
		}  
		
		@Override
		public int getItemPosition(Object object) { 
		    return super.getItemPosition(object);  
		} 
		@Override
		public Object instantiateItem(ViewGroup container,final int position) {// 类似于BaseAdapter的getview方法，为给定的位置创建View对象
			
			// The same ImageView is reused each time the page at this position is created, so
			// destroyItem must detach it before it can be added again.
			ImageView v =imgs.get(position).getImgView();
			if(v==null){
				v = imgViews.get(position);
				v.setImageBitmap(PicUtil.readBitMap(context, R.drawable.new_feature_pic1));
				// Shows its own copy of the placeholder at once, as destroyItem recycles it. The
				// callback ignores null or already-recycled bitmaps, which can arrive after
				// destroyItem ran.
				synloader.loadImageAsyn(v,imgs.get(position).getMediaPath(),new AsynImageLoader.ImageCallback() {
					@Override
					public void loadImage(String imageUrl, Bitmap bitmap) {
						
					}
					
					@Override
					public void loadImage(ImageView imgv, String imageUrl, Bitmap bitmap) {
						if(bitmap!=null&&!bitmap.isRecycled()){
							imgv.setImageBitmap(bitmap);
						}
					}

					@Override
					public void loadImage(int imgIndex, String imgPath,
							Bitmap bitmap) {
						
					}
				},false);
			}
			container.addView(v);// 添加到容器中
			return v;// 返回该view对象，作为key
		}
	}
	/**
	 * 那个点
	 *
	 */
	class dotViewClickListener implements OnClickListener{
		@Override
		public void onClick(View v) {
			// The tag is expected to be an Integer page index; clicks on views without a tag are
			// ignored.
			Object dotIndex=v.getTag();
			if(dotIndex!=null){
				viewpager.setCurrentItem((int)dotIndex);
			}
		}
		
	}
	
	/**
	 * 当前显示图片变更时候调用
	 */
	class pageChangeListener extends ViewPager.SimpleOnPageChangeListener{
		@Override
		public void onPageSelected(int position) {
			// A null description leaves the previous text in place; otherwise the HTML is rendered
			// rather than stripped.
			if(imgs.get(position).getDescription()!=null){
				imgTitle.setText(Html.fromHtml(imgs.get(position).getDescription()));
			}
			// Example: moving to position 2 of 5 shows "3/5".
			showProgressText.setText((position+1)+"/"+imgs.size());
			switch (position) {
			// On the first page the menu accepts swipes from anywhere, so swiping right there can
			// open it. On other pages only the edge margin opens it, which leaves swipes to the
			// pager.
			case 0:
				if(slidingmenu!=null){
					slidingmenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
				}
				break;

			default:
				if(slidingmenu!=null){
					slidingmenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
				}
				
				break;
			}
			
		}
		
		
	}
	
	public void onSingleTouch() {
		// Each tap toggles the top bar, the dot row and the bottom bar together.
		if (topLayoutct.getVisibility()==View.VISIBLE) {
			topLayoutct.setVisibility(View.INVISIBLE);
			imgNviDotLayout.setVisibility(View.INVISIBLE);
			this.textandBacklayout.setVisibility(View.INVISIBLE);
		}else {
			imgNviDotLayout.setVisibility(View.VISIBLE);
			topLayoutct.setVisibility(View.VISIBLE);
			// Tagging the bottom bar "noshow" keeps it hidden when the other bars come back.
			if (this.textandBacklayout.getTag()!=null&&this.textandBacklayout.getTag().toString().equals("noshow")) {
				this.textandBacklayout.setVisibility(View.INVISIBLE);
			}else {
				this.textandBacklayout.setVisibility(View.VISIBLE);
			}
		}
		
		if(itemclickListener!=null){
			int current = viewpager.getCurrentItem();
			// The listener receives the current page view, or null when the current index has no
			// prepared view.
			itemclickListener.onClick(current < imgViews.size() ? imgViews.get(current) : null);
		}
	}
	
	
}
