/*
 * Builds a fixed-height image carousel: a ViewPager of news pictures, with a caption strip and a
 * row of navigation dots drawn over its bottom edge. The news list, the prebuilt page ImageViews
 * and the dot views share one index. bindView builds them together and setImgs rebuilds them. The
 * adapter hands out the prebuilt views and starts an asynchronous load of each item's picture when
 * its page is instantiated. The page-change listener then updates the caption, the selected dot
 * and the sliding menu's touch mode, while the inner pager claims every touch and reports a
 * motionless tap to the item click listener.
 */
package org.norvivio.bbp.sun_god.ui.imgScroll;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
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
 * 
 * 功能说明：首页滚动图片自定义gallery，和pageadapter实现滑动
 * 
 */
@SuppressLint("NewApi")
public class ImageScrollViewPager extends RelativeLayout{
	/*
	 *要显示的图片新闻
	 * */
	List<MultNews> imgs = null;
	private Context context;
	private ViewPager viewpager;
	/**
	 * Index i holds the page view for imgs.get(i), and child i of the dot layout is its dot; the
	 * adapter counts its pages from this list.
	 */
	private List<ImageView> imgViews = new ArrayList<ImageView>();// 存储新闻点对象imageview的地方
	private TextView imgTitle = null;
	/**
	 * Index of the dot currently drawn as selected; onPageSelected resets this dot before marking
	 * the new one, so it must match the dot bindView draws selected, which is why setImgs sets it
	 * back to 0.
	 */
	private int activeIndex = 0;
	public AsynImageLoader synloader = AsynImageLoader.getInstance();
	private OnClickListener itemclickListener = null;
	/**侧边菜单开关设置**/
	private SlidingMenu slidingmenu;
	private RelativeLayout textandBacklayout;
	private LinearLayout textViewLayout;
	private LinearLayout imgNviDotLayout;
	private float mLastMotionX,mLastMotionY;
	/**
	 * 1 while the current gesture may still hand the touch stream to the parent, 0 once it has
	 * done so.
	 */
	private int interceptEnabled=1;
	String TAG="@";
	/**
	 * Read only in bindView, so a change after construction affects only the views built by the
	 * next setImgs.
	 */
	public ImageView.ScaleType imgScaletype=ImageView.ScaleType.FIT_XY;
	private imgeAdaptor imgadpt=null;
	/**
	 * The list is kept by reference, not copied; setImgs later clears it in place.
	 */
	public ImageScrollViewPager(Context context,List<MultNews>imgs) {
		super(context);
		this.context = context;
		this.imgs=imgs;
		viewpager=new ChildViewPager(context);
		imgadpt=new imgeAdaptor();
		Resources res=getResources();
		// getDimension returns pixels as a float, truncated here to an int height.
		int scrollViewHeight=(int)res.getDimension(R.dimen.scrollimgheight);
		
		/*
		 * 总体外层布局
		 */
		LayoutParams layoutparam = new LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, scrollViewHeight);
		this.setLayoutParams(layoutparam);
		/*
		 * 摆放imageview选项view视图布局
		 */
		LayoutParams viewPagerLayoutparam = new LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		this.viewpager.setLayoutParams(viewPagerLayoutparam);
		/*
		 * 摆放imageview标题摆放文字的父布局
		 */
		LayoutParams tandlLayoutp = new LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				(int)res.getDimension(R.dimen.scrolltexbackheight));
		tandlLayoutp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		textandBacklayout = new RelativeLayout(getContext());
		tandlLayoutp.addRule(RelativeLayout.CENTER_VERTICAL);
		textandBacklayout.setLayoutParams(tandlLayoutp);
		/*
		 * 摆放文字imageview标题
		 */
		LayoutParams textLayoutp = new LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		textLayoutp.addRule(RelativeLayout.CENTER_VERTICAL);
		imgTitle = new TextView(context);
		imgTitle.setTextColor(Color.WHITE);
		imgTitle.setLayoutParams(textLayoutp);
		// The dimension is already in pixels, so the PX unit keeps it from being scaled a second
		// time.
		imgTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.scrollimgtextsize));
		/*
		 *  imagevie文字图片背景文字背景层
		 */
		LayoutParams textCtLayoutp = new LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		textCtLayoutp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		textViewLayout = new LinearLayout(context);
		textViewLayout.setLayoutParams(textCtLayoutp);
		textViewLayout.setBackgroundResource(R.drawable.topdesback);
		/*
		 * 摆放文字背景和text视图
		 */
		textandBacklayout.addView(textViewLayout);
		textandBacklayout.addView(imgTitle);
		/*
		 * 点导航的选项的外层父布局，父布局垂直水平居右底
		 */
		imgNviDotLayout = new LinearLayout(context);
		LayoutParams dotViewLayout = new LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		dotViewLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		imgNviDotLayout.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
		// The bottom padding, in raw pixels, keeps the dots off the very bottom edge.
		imgNviDotLayout.setPadding(0, 0, 0, 10);
		imgNviDotLayout.setLayoutParams(dotViewLayout);
		
		
		// bindView runs before setAdapter, so the adapter's first count already sees every page
		// view.
		bindView();
		viewpager.setAdapter(imgadpt);
		imgNviDotLayout.setOrientation(LinearLayout.HORIZONTAL);
		/*
		 * 设置pageviewSelected选项被选中时候，显示的内容
		 */
		viewpager.setOnPageChangeListener(new pageChangeListener());
		// RelativeLayout draws later children on top, so this order places the caption strip and
		// then the dots over the pictures.
		addView(viewpager);
		addView(textandBacklayout);
		addView(imgNviDotLayout);
	}
	
	/**
	 * 真正的要被使用的父类用这个
	 * @return
	 */
	public ViewPager getViewpager() {
		return viewpager;
	}

	/**
	 * Only the field is reassigned: the pager added as a child in the constructor stays on screen,
	 * while methods that use the field, such as getActiveImgObj and the dot clicks, then address
	 * the new pager.
	 */
	public void setViewpager(ViewPager viewpager) {
		this.viewpager = viewpager;
	}

	/**
	 * 获取当前选中的imageview的对象同过MultNews
	 * @return null while the carousel has no items
	 */
	public MultNews getActiveImgObj(){
		return imgs == null || imgs.isEmpty() ? null : imgs.get(viewpager.getCurrentItem());
	}
	
	
	public RelativeLayout getTextandBacklayout() {
		return textandBacklayout;
	}
	/**
	 * 用于设置slidingMenu的上下滑动模式，用于图片轮播时候滑动的时候
	 * 可以正常的滑动viewpage页面
	 * @param slidingmenu
	 */
	public void setSlidingmenu(SlidingMenu slidingmenu) {
		this.slidingmenu = slidingmenu;
	}


	/**
	 * Does nothing for a null list. Otherwise the caption takes the first item's title, and each
	 * item gets a page view showing a placeholder until its picture loads, plus a dot tagged with
	 * its Integer index. Dot 0 starts selected, matching activeIndex 0. With three items the page
	 * tags are topImg0 to topImg2 and the dot tags are 0, 1 and 2.
	 */
	private void bindView(){
		if(imgs!=null){
			LayoutParams layoutparam = new LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT);
			imgTitle.setText(Html.fromHtml(imgs.get(0).getTitle()));
			/**
			 * 在imgScroll中添加imageview对象
			 * 设置图片预览
			 * 设置scrollview 视图显示位置，设置为填充父容器
			 * 设置tag值
			 * 设置默认加载滑动图片，防止加载之前滑动图片为白板，给用户当前页面是空白的感觉
			 */
			for (int i = 0; i < imgs.size(); i++) {
				ImageView imgv = new ImageView(context);
				imgv.setImageBitmap(PicUtil.readBitMap(context,
						R.drawable.new_feature_pic1));
				imgv.setScaleType(imgScaletype);
				imgv.setLayoutParams(layoutparam);
				imgv.setTag("topImg" + i);
				imgViews.add(imgv);

				ImageView dotview = new ImageView(imgNviDotLayout.getContext());
				LayoutParams dotviewLayoutp = new LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				dotviewLayoutp.addRule(RelativeLayout.CENTER_VERTICAL);
				dotview.setLayoutParams(dotviewLayoutp);
				dotview.setPadding(5, 0, 5, 0);
				dotview.setImageBitmap(PicUtil.readBitMap(context,
						R.drawable.v_5_8day_mode_unselected));
				if (i == 0) {
					dotview.setImageBitmap(PicUtil.readBitMap(context,
							R.drawable.v_5_8day_mode_selected));
				}
				dotview.setTag(i);
				dotview.setOnClickListener(new dotViewClickListener());
				imgNviDotLayout.addView(dotview);
			}
			// getItemPosition returns POSITION_NONE, so this makes an attached pager drop its old
			// pages and ask for them again.
			imgadpt.notifyDataSetChanged();
		}
	}
	

	/**
	 * The previous list is emptied in place, so a caller still holding it sees it empty; the same
	 * list passed again is kept. Views and dots are cleared too, keeping all three indexes aligned
	 * before rebinding; the pager then shows the first new item.
	 */
	public void setImgs(List<MultNews> imgs) {
		activeIndex = 0;
		if(this.imgs!=null&&this.imgs!=imgs){
			this.imgs.clear();
		}
		if(imgViews!=null){
			imgViews.clear();
		}
		this.imgs = imgs;
		if(imgNviDotLayout!=null){
			imgNviDotLayout.removeAllViews();
		}
		bindView();
		viewpager.setCurrentItem(0);
	}


	/**
	 * Hands touches to the parent only at the carousel's ends. DOWN blocks the parent, and a later
	 * move releases it once the finger goes more than 5 px right on the first page or more than 5
	 * px left on the last. mLastMotionX is set only on DOWN, so distance is measured from the
	 * press point. An UP exactly at the press point counts as a tap, calls the item click listener
	 * with the current page view, and is the only case returning true.
	 */
	class cusOnTouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent ev) {
			boolean consumed = false;
			final float x = ev.getX();
			final float y = ev.getY();
			switch (ev.getAction()) {
			// 先设置成先不允许父容器截取事件
			case MotionEvent.ACTION_DOWN: {
				ImageScrollViewPager.this.getParent()
						.requestDisallowInterceptTouchEvent(true);
				interceptEnabled = 1;
				mLastMotionX = x;
				mLastMotionY = y;

				break;
			}
			
			case MotionEvent.ACTION_UP: {
				if (mLastMotionX == x && mLastMotionY == y) {
					if (itemclickListener != null) {
						itemclickListener.onClick(imgViews.get(viewpager
								.getCurrentItem()));
					}
					consumed = true;
				}
				break;
			}
			
			case MotionEvent.ACTION_MOVE: {
				// interceptEnabled makes the handover happen at most once per gesture; ACTION_DOWN sets it back
				// to 1.
				if (interceptEnabled == 1) {
					if ((x - mLastMotionX) > 5
							&& viewpager.getCurrentItem() == 0) {
						interceptEnabled = 0;
						ImageScrollViewPager.this
								.getParent()
								.requestDisallowInterceptTouchEvent(false);
					}
					if ((x - mLastMotionX) < -5
							&& viewpager.getCurrentItem() == viewpager
									.getAdapter().getCount() - 1) {
						interceptEnabled = 0;
						ImageScrollViewPager.this
								.getParent()
								.requestDisallowInterceptTouchEvent(false);
					}
				}
				break;
			}

			// A cancelled gesture always gives interception back to the parent.
			case MotionEvent.ACTION_CANCEL:
				ImageScrollViewPager.this.getParent()
						.requestDisallowInterceptTouchEvent(false);
				break;
			}
			return consumed;
		}
	}

	/**
	 * Dots carry their Integer index as a tag from bindView; moving the pager there lets
	 * onPageSelected update the caption and the dots.
	 */
	class dotViewClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Object dotIndex = v.getTag();
			if (dotIndex != null) {
				viewpager.setCurrentItem((Integer) dotIndex);
			}
		}
	}

	/**
	 * Pages are the views kept in imgViews rather than new ones, so the same ImageView comes back
	 * each time its page is instantiated.
	 */
	private class imgeAdaptor extends PagerAdapter {

		@Override
		public int getCount() {
			return imgViews == null ? 0 : imgViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// A view can have only one parent; removing it here lets instantiateItem add the same
			// view again later.
			container.removeView((View) object);
			System.out.println("清除方法调用");
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_UNCHANGED表示与原来相同
			// POSITION_NONE表示已经改变了: setImgs replaces every page.
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			final ImageView imgv = imgViews.get(position);
			try {
				// Starts loading the item's media path into this view. The callback shows the
				// loaded bitmap, or the bignoimg picture when the bitmap is null; of the three
				// callback methods only the ImageView one acts here.
				synloader.loadImageAsyn(imgv,
						imgs.get(position).getMediaPath(),
						new AsynImageLoader.ImageCallback() {
							@Override
							public void loadImage(int imgIndex,
									String imageUrl, Bitmap bitmap) {
							}

							@Override
							public void loadImage(ImageView imgv,
									final String imageUrl, Bitmap bitmap) {
								if (bitmap != null) {
									imgv.setImageBitmap(bitmap);
								} else {
									Bitmap noImgBitmap = BitmapFactory
											.decodeResource(
													imgv.getContext()
															.getResources(),
													R.drawable.bignoimg);
									imgv.setImageBitmap(noImgBitmap);
								}
							}

							@Override
							public void loadImage(String imageUrl, Bitmap bitmap) {
							}
						},false);
				container.addView(imgv);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The view is returned even when loading threw, since isViewFromObject matches pages
			// by identity.
			return imgv;
		}
	}

	class pageChangeListener extends ViewPager.SimpleOnPageChangeListener {

		@Override
		public void onPageSelected(int position) {

			// Caption and dots follow the new page, and the dot at the old activeIndex is reset
			// before activeIndex moves; paging from 0 to 2 resets dot 0 and selects dot 2.
			imgTitle.setText(Html.fromHtml(imgs.get(position).getTitle()));
			((ImageView) imgNviDotLayout.getChildAt(activeIndex))
					.setImageResource(R.drawable.v_5_8day_mode_unselected);
			activeIndex = position;
			((ImageView) imgNviDotLayout.getChildAt(activeIndex))
					.setImageResource(R.drawable.v_5_8day_mode_selected);

			// On the first page a swipe anywhere opens the menu, so a rightward swipe there
			// reaches it; on any other page only the edge margin does, leaving swipes to the
			// carousel.
			switch (position) {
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

	public void setItemclickListener(OnClickListener itemclickListener) {
		this.itemclickListener = itemclickListener;
	}
	public List<ImageView> getImgViews() {
		return imgViews;
	}


	class ChildViewPager extends ViewPager {
		PointF downP = new PointF();
		PointF curP = new PointF();

		public ChildViewPager(Context context) {
			super(context);
		}

		public ChildViewPager(Context context, AttributeSet attrs) {
			super(context, attrs);
		}
		@Override
		public boolean onInterceptTouchEvent(MotionEvent ev) {
			// Always intercepting routes every event, including those over the page ImageViews, to
			// onTouchEvent below.
			return true;
		}

		@Override
		public boolean onTouchEvent(MotionEvent ev) {
			int action = ev.getAction();
			boolean consumed=false;
			// curP is updated on every event, so on UP it holds the release point.
			curP.x = ev.getX();
			curP.y = ev.getY();

			if (action == MotionEvent.ACTION_DOWN) {
				// 记录按下时候的坐标
				downP.x = ev.getX();
				downP.y = ev.getY();
				// 此句代码是为了通知他爹,别拦着我
				getParent().requestDisallowInterceptTouchEvent(true);
			} else if (action == MotionEvent.ACTION_MOVE) {
				// Horizontal distance from the press point, made non-negative. A press at x 100
				// moved to 80 gives 20, which keeps the parent out; a move to 112 gives 12, which
				// lets the parent take the gesture as a vertical scroll.
				int disx = (int) (curP.x - downP.x);
				if(disx < 0){
					disx = disx * (-1);
				}
				if (disx >= 20) { // 认为此刻该viewpager了
					// 此句代码是为了,通知他爹,别拦着我,
					 getParent().requestDisallowInterceptTouchEvent(true);
				} else { // 认为是上下滑动,该干嘛干嘛
					// 此句代码是为了让他爹拦截我的操作
					getParent().requestDisallowInterceptTouchEvent(false);
				}
			}else if(action == MotionEvent.ACTION_UP){
				// Only an UP at exactly the press coordinates counts as a tap; that UP is handled
				// here and not passed on to the pager's own handling.
				if(downP.x==curP.x&&downP.y==curP.y){
					consumed=true;
					onSingleTouch();
				}
			}
			
			// Every other event goes to the standard ViewPager paging.
			if(!consumed){
				consumed=super.onTouchEvent(ev);
			}
			return consumed;
		}

		/**
		 * With no pages, or a current index past the list, the listener receives null instead of a
		 * view.
		 */
		public void onSingleTouch() {
			if(itemclickListener!=null){
				itemclickListener.onClick(getCurrentItem() < imgViews.size() ? imgViews.get(getCurrentItem()) : null);
			}
		}
	}
}
