/*
 * A full-screen photo album: this RelativeLayout stacks a pager with one image view per album
 * entry, a translucent top bar (back arrow, title, "n/total" counter) and a translucent bottom
 * caption bar. The constructor builds the bars and then calls bindView, which creates the image
 * views, attaches the adapter and page listener, and adds everything to the layout; setImgs runs
 * bindView again for a new list. The adapter shows a placeholder and asks the shared async loader
 * for each entry's media path. The inner pager turns double taps and multi-finger touches into a
 * centred matrix display, and a near-still tap toggles the bars.
 */
package org.norvivio.bbp.sun_god.ebpa.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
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
import java.util.Date;
import java.util.List;

import org.norvivio.bbp.sun_god.R;
import org.norvivio.bbp.sun_god.ebpa.model.PictureAlbumImgsEntity;
import org.norvivio.bbp.sun_god.ui.UImageView;
import org.norvivio.bbp.sun_god.utils.AsynImageLoader;

@SuppressLint("NewApi")
public class WellImageViewPager extends RelativeLayout
{
	/**
	 * Drives the page count: bindView does nothing while this is null, and pager positions index
	 * it directly, so entry i must match imgViews entry i.
	 */
	List<PictureAlbumImgsEntity>	imgs						= null;						// 显示的图片列表
	private Context					context;										// 上下文
	private List<View>				viewList					= new ArrayList<View>(); 					// 数据源
	/**
	 * Rebuilt by bindView in list order; the adapter adds and removes these same view objects
	 * rather than creating new ones per page.
	 */
	private List<ImageView>			imgViews					= new ArrayList<ImageView>();	// 图像视图
	private TextView				topTitle					= null;						// 上面的文字显示
	private TextView				imgTitle					= null;						// 显示
	private int						activeIndex					= 0;							// 当前活动坐标
	public AsynImageLoader			synloader					= AsynImageLoader.getInstance(); // 异步图像加载器
	private ViewPager				viewpager;													// 动态ViewPager
	private OnClickListener			itemclickListener			= null;						// 项点击监听事件
	public OnClickListener			backButClickListener		= null;						//顶部返回点击监听事件
	/**
	 * Bottom-aligned horizontal row: setImgs empties it, and onSingleTouch shows or hides it
	 * together with the two bars.
	 */
	private LinearLayout			imgNviDotLayout;												// 底部图片选择导航小点
	private int						abc							= 1;
	String							TAG							= "@";
	/**
	 * Read only when bindView creates the image views, so a change affects only views built by a
	 * later bindView; touch gestures switch a view to MATRIX.
	 */
	public ImageView.ScaleType		imgScaletype				= ImageView.ScaleType.FIT_XY; // 显示方式
	/**
	 * Read once by the constructor; use setTopTitle to change the shown text afterwards.
	 */
	public String					toptitle					= "画册";						// 顶部文字
	private RelativeLayout			textandBacklayout;
	private RelativeLayout			topLayoutct;													// 顶部Layoutct
	private TextView				showProgressText			= null;						//当前进度显示
	private ImageView backbut=null;
	private boolean					stopTouch					= true;
	
	public ViewPager getViewpager()
		{
			return viewpager;
		}
		
	public void setViewpager(ViewPager viewpager)
		{
			this.viewpager = viewpager;
		}
	
	/**
	 * Uses the pager's current page as an index into imgs, so imgs must be set and hold that
	 * index.
	 */
	public PictureAlbumImgsEntity getActiveImgObj()
		{
			return imgs.get(viewpager.getCurrentItem());
		}
	
	/**
	 * Every view is created and configured here, but only bindView adds them to this layout, so it
	 * must run last, once topLayoutct, textandBacklayout, showProgressText and backbut exist.
	 */
	public WellImageViewPager(Context context, List<PictureAlbumImgsEntity> imgs)
		{
			super(context);
			this.context = context;
			this.imgs = imgs;
			viewpager = new ChildViewPager(context);
			Resources resources = getResources();
			// 初始化 Layoutparam
			RelativeLayout.LayoutParams layoutparam = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			this.setLayoutParams(layoutparam);
			RelativeLayout.LayoutParams viewPagerLayoutparam = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			this.viewpager.setLayoutParams(viewPagerLayoutparam);
			// topTitle layoutp
			topLayoutct = new RelativeLayout(this.getContext());
			RelativeLayout.LayoutParams toplp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					(int) resources.getDimension(R.dimen.wellimgtoptitlectheight));
			toplp.alignWithParent = true;
			toplp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			topLayoutct.setLayoutParams(toplp);
			RelativeLayout.LayoutParams toptextlp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			toptextlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
			toptextlp.addRule(RelativeLayout.CENTER_VERTICAL);
			topTitle = new TextView(context);
			topTitle.setTextColor(0xFFFFFFFF);
			topTitle.setLayoutParams(toptextlp);
			topTitle.setText(toptitle);
			topTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.scrollimgtextsize));
			RelativeLayout.LayoutParams textCtLayoutp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			// Black at 0.8 alpha; it is added to topLayoutct before the title and back arrow, and
			// RelativeLayout draws children in the order they were added, so it lies beneath them.
			LinearLayout toptitleback = new LinearLayout(context);
			toptitleback.setLayoutParams(textCtLayoutp);
			toptitleback.setBackgroundColor(0xFF000000);
			toptitleback.setAlpha(0.8f);
			backbut=new ImageView(this.context);
			backbut.setImageResource(R.drawable.returnimg);
			RelativeLayout.LayoutParams backbutparam = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			// The dimension is converted to whole pixels and applied only as a left margin.
			int mg=(int)resources.getDimension(R.dimen.homebutmargin);
			backbutparam.setMargins(mg, 0,0, 0);
			backbutparam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			backbutparam.addRule(RelativeLayout.CENTER_VERTICAL);
			backbut.setLayoutParams(backbutparam);
			topLayoutct.addView(toptitleback);
			topLayoutct.addView(topTitle);
			topLayoutct.addView(backbut);
			
			// 计算Layoutparam
			// text
			RelativeLayout.LayoutParams tandlLayoutp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					(int) resources.getDimension(R.dimen.wellimgtexbackheight));
			tandlLayoutp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			textandBacklayout = new RelativeLayout(this.getContext());
			// 设置图片文说明是居中
			tandlLayoutp.addRule(RelativeLayout.CENTER_VERTICAL);
			// 设置图片说明的大小及位置
			// 图片说明一个Layout包裹
			textandBacklayout.setLayoutParams(tandlLayoutp);
			// start 计算 Layoutparam of Text
			// 大小 及 对齐方式
			RelativeLayout.LayoutParams textLayoutp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			textLayoutp.addRule(RelativeLayout.CENTER_VERTICAL);
			// 计算 end

			// 将图片说明加入
			// 图片具体说明
			imgTitle = new TextView(context);
			imgTitle.setTextColor(0xFFFFFFFF);
			imgTitle.setLayoutParams(textLayoutp);
			imgTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.scrollimgtextsize));
			// 图片说明TextView背景
			textCtLayoutp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			RelativeLayout.LayoutParams deslp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			textViewLayout = new LinearLayout(context);
			this.textViewLayout.setLayoutParams(deslp);
			this.textViewLayout.setBackgroundColor(0xFF000000);
			this.textViewLayout.setAlpha(0.8f);
			this.textandBacklayout.addView(this.textViewLayout);
			this.textandBacklayout.addView(this.imgTitle);
			// text Layout的LinearLayout结束

			imgNviDotLayout = new LinearLayout(context);
			RelativeLayout.LayoutParams dotViewLayout = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			dotViewLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			imgNviDotLayout.setLayoutParams(dotViewLayout);
			//初始化当前编号
			RelativeLayout.LayoutParams showpraglp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			showpraglp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			showpraglp.addRule(RelativeLayout.CENTER_VERTICAL);
			// setMargins takes pixels, so the counter sits 10 px from the right edge whatever the
			// screen density.
			showpraglp.setMargins(0, 0, 10, 0);
			showProgressText=new TextView(this.getContext());
			showProgressText.setLayoutParams(showpraglp);
			showProgressText.setTextColor(0xFFFFFFFF);
			bindView();
		}
	
	/**
	 * Black backing at 0.8 alpha for the caption; it is added to textandBacklayout before imgTitle
	 * so the text draws above it.
	 */
	private LinearLayout			textViewLayout;

	public RelativeLayout getTextandBacklayout()
		{
			return textandBacklayout;
		}
	
	/**
	 * 滑动菜单
	 */
	private SlidingMenu			       slidingmenu;
	
	/**
	 * onPageSelected changes this menu's touch mode; while it is null, page changes leave the menu
	 * alone.
	 */
	public void setSlidingmenu(SlidingMenu slidingmenu)
		{
			this.slidingmenu = slidingmenu;
		}
	
	/**
	 * 组合及添加各个视图
	 */
	private void bindView()
		{
			// The caption step below reads entry 0, so a non-null list must hold at least one
			// entry.
			if (imgs!=null) {
				// A second list replaces the pages and bars that the first one placed.
				imgViews.clear();
				// Re-adding a view that already has a parent throws IllegalStateException, so the
				// pager and both bars are detached before being added again.
				this.removeAllViews();
				// The counter lives inside topLayoutct, not in this layout, so it has to be
				// detached from there separately.
				topLayoutct.removeView(this.showProgressText);
				// One LayoutParams object is shared by every image view built in this pass.
				RelativeLayout.LayoutParams layoutparam = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT);
				for (int i = 0; i < this.imgs.size(); i++)
				{
					// Each view starts with the placeholder and is tagged with its index, e.g.
					// "topImg0" for the first entry.
					ImageView imgv = new UImageView(context);
					imgv.setImageResource(R.drawable.new_feature_pic1);
					imgv.setScaleType(this.imgScaletype);
					imgv.setLayoutParams(layoutparam);
					imgv.setTag("topImg" + i);
					imgViews.add(imgv);
				}
				// 开始摆放子View
				// topTitle
				
				topLayoutct.addView(this.showProgressText);
				// 摆放图片
				this.viewpager.setAdapter(new imgeAdaptor());
				// 摆放点
				imgNviDotLayout.setOrientation(LinearLayout.HORIZONTAL);
				this.viewpager.setOnPageChangeListener(new pageChangeListener());
				// The pager goes in first, then the caption bar, then the top bar, so both bars
				// are drawn on top of the images.
				this.addView(viewpager);
				// 向当前的滑动Layout追加 textandBacklayoutview
				this.addView(textandBacklayout);
				// 向当前的滑动Layout追加 topLayoutct
				this.addView(topLayoutct);
				// 初始化第一个进度显示
				this.showProgressText.setText("1/" + this.imgs.size());
				// The first image's caption; onPageSelected sets it for the others.
				this.imgTitle.setText(Html.fromHtml(this.imgs.get(0).getDescription()));
				// The field is read at click time, so backButClickListener can be assigned after
				// construction; while it is null, clicks do nothing.
				backbut.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
						{
							if (backButClickListener!=null) {
								backButClickListener.onClick(v);
							}
						}
				});
			}
		}
	
	/**
	 * @param imgs
	 *            设置图片对象
	 */
	public void setImgs(List<PictureAlbumImgsEntity> imgs)
		{
			// Clears the dot row and rebuilds pages, counter and caption for the new list; a null
			// list leaves the current views unchanged.
			this.imgs = imgs;
			if (this.imgNviDotLayout != null)
				this.imgNviDotLayout.removeAllViews();
			this.bindView();
		}
	
	public void setItemclickListener(OnClickListener itemclickListener)
		{
			this.itemclickListener = itemclickListener;
		}
	
	public List<ImageView> getImgViews()
		{
			return imgViews;
		}
	
	public void setTopTitle(String titlestr)
		{
			this.topTitle.setText(titlestr);
		}
	
	private float	mLastMotionX;
	
	private float	mLastMotionY;
	
	/**
	 * 求两点间的中点
	 */
	private PointF mid(MotionEvent ev)
		{
			// Needs at least two pointers; for points (100,200) and (300,400) it returns
			// (200,300).
			float midX = ev.getX(1) + ev.getX(0);
			float midY = ev.getY(1) + ev.getY(0);
			return new PointF(midX / 2, midY / 2);
		}
	
	class ChildViewPager extends ViewPager
	{
		private static final int	ZOOM	= 2;
		/**
		 * downP is set on ACTION_DOWN and curP on every event; isSingleTouch compares their x
		 * values when the finger lifts.
		 */
		PointF		  downP			= new PointF();
		PointF		  curP			= new PointF();
		
		public ChildViewPager(Context context)
			{
				super(context);
			}
			
		public ChildViewPager(Context context, AttributeSet attrs)
			{
				super(context, attrs);
			}
			
		/**
		 * Time of the last ACTION_DOWN that was not a double tap; a later down less than 500 ms
		 * after it counts as one.
		 */
		long				fistClickTime	= 0;
		
		/**
		 * While this returns true, the pager takes events from its child views; the pager's own
		 * flag returns to true on each onTouchEvent and becomes false only after a zoom case.
		 */
		@Override
		public boolean onInterceptTouchEvent(MotionEvent ev)
			{
				return stopTouch;
			}
			
		private float	startDis		= 0;
		
		private boolean	     stopTouch	= true;
		
		@Override
		public boolean onTouchEvent(MotionEvent ev)
			{
				boolean resultb = true;
				// Each event starts out allowing interception; only the zoom cases below clear it.
				stopTouch = true;
				curP.x = ev.getX();
				curP.y = ev.getY();
				// The request travels up through every ancestor, so the outer layout and the
				// sliding menu leave the gesture to this pager.
				this.getParent().requestDisallowInterceptTouchEvent(true);
				switch ((ev.getAction() & MotionEvent.ACTION_MASK))
				{
					case MotionEvent.ACTION_UP:
						break;
					// 多点触摸
					case MotionEvent.ACTION_POINTER_DOWN:
						WellImageViewPager.this.viewpager.requestDisallowInterceptTouchEvent(true);
						ImageView imgv = WellImageViewPager.this.imgViews
								.get(this.getCurrentItem());
						// 图片要居中
						Matrix matrix = new Matrix();
						View v = (View) imgv.getParent();
						// Shifts the image down so its drawable is centred in the page: with a
						// parent 1000 px high and bounds 600 px high it moves 500 - 300 = 200 px.
						matrix.postTranslate(0,
								(v.getHeight() / 2) - (imgv.getDrawable().getBounds().height() / 2));
						System.out.println(v.getHeight() + "  "
								+ imgv.getDrawable().getBounds().height() + "  "
								+ ((v.getHeight() / 2) - (imgv.getDrawable().getBounds().height() / 2)));
						imgv.setScaleType(ImageView.ScaleType.MATRIX);// 设置缩放类型为“缩放”
						imgv.setImageMatrix(matrix);
						stopTouch = false;
						// Returning here keeps this event away from super.onTouchEvent, so a
						// second finger does not move the pages.
						if (!stopTouch) return stopTouch;
						break;
					case MotionEvent.ACTION_DOWN:
						// Compares against the previous recorded down: downs at t and t+300 ms
						// give 300 < 500, which is a double tap.
						long nowTimes = new Date().getTime();
						if (nowTimes - fistClickTime < 500)
						{
							WellImageViewPager.this.viewpager.requestDisallowInterceptTouchEvent(true);
							System.out.println(this.getCurrentItem() + ": 双击 ******** "
									+ (nowTimes - fistClickTime));
							ImageView imgv1 = WellImageViewPager.this.imgViews
									.get(this.getCurrentItem());
							// 图片要居中
							Matrix matrix1 = new Matrix();
							View v1 = (View) imgv1.getParent();
							matrix1.postTranslate(0, (v1.getHeight() / 2)
									- (imgv1.getDrawable().getBounds().height() / 2));
							System.out.println(v1.getHeight() + "  "
									+ imgv1.getDrawable().getBounds().height() + "  "
									+ ((v1.getHeight() / 2) - (imgv1.getDrawable().getBounds().height() / 2)));
							imgv1.setScaleType(ImageView.ScaleType.MATRIX);// 设置缩放类型为“缩放”
							imgv1.setImageMatrix(matrix1);
							stopTouch = false;
							// A double tap applies the same centred MATRIX display and returns
							// false for this down before super.onTouchEvent sees it.
							if (!stopTouch) return stopTouch;
						}
						else
						{
							// 第一次双击
							this.fistClickTime = nowTimes;
						}
						this.getParent().requestDisallowInterceptTouchEvent(true);
						downP.x = ev.getX();
						downP.y = ev.getY();
						break;
					case MotionEvent.ACTION_POINTER_UP:
						break;
					
					// A one-finger move goes on to super.onTouchEvent, so the pager pages; only a
					// multi-finger move is handled here and returns before it.
					case MotionEvent.ACTION_MOVE:
						if (ev.getPointerCount() < 2) break;
						this.getParent().requestDisallowInterceptTouchEvent(true);
						WellImageViewPager.this.viewpager.requestDisallowInterceptTouchEvent(true);
						ImageView imgv1 = WellImageViewPager.this.imgViews
								.get(this.getCurrentItem());
						// 图片要居中
						Matrix matrix1 = new Matrix();
						View v1 = (View) imgv1.getParent();
						matrix1.postTranslate(0, (v1.getHeight() / 2)
								- (imgv1.getDrawable().getBounds().height() / 2));
						System.out.println(v1.getHeight() + " * "
								+ imgv1.getDrawable().getBounds().height() + "  "
								+ ((v1.getHeight() / 2) - (imgv1.getDrawable().getBounds().height() / 2)));
						imgv1.setScaleType(ImageView.ScaleType.MATRIX);// 设置缩放类型为“缩放”
						imgv1.setImageMatrix(matrix1);
						stopTouch = false;
						if (!stopTouch) return stopTouch;
						break;
					default:
						break;
				}
				// A lift with 6 px of horizontal movement or less counts as a tap; vertical
				// movement is not checked.
				if (isSingleTouch(ev, 6))
				{
					onSingleTouch();
				}
				// Any exception from the pager's own handling is caught, and the event is still
				// reported as handled.
				try
				{
					resultb = super.onTouchEvent(ev);
				}
				catch (Exception e)
				{
				}
				return resultb;
			}
			
		/**
		 * Only a plain ACTION_UP can count: with a down at x=100, an up at x=104 gives 4 ≤ 6 and
		 * is a tap, while an up at x=110 gives 10 and is not.
		 */
		private boolean isSingleTouch(MotionEvent ev, int pointD)
			{
				if (ev.getAction() == MotionEvent.ACTION_UP)
				{
					float xv = curP.x - downP.x;
					if (xv < 0) xv = xv * -1;
					if (xv >= 0 && xv <= pointD) return true;
				}
				return false;
			}
	}
	
	/**
	 * 处理单按的事件
	 */
	public void onSingleTouch()
		{
			// 两处图标处理
			if (this.topLayoutct.getVisibility() == View.VISIBLE)
			{
				// The top bar's visibility decides the direction, and all three bars flip together
				// so they stay in step: one tap hides them and the next shows them.
				this.topLayoutct.setVisibility(View.INVISIBLE);
				this.imgNviDotLayout.setVisibility(View.INVISIBLE);
				this.textandBacklayout.setVisibility(View.INVISIBLE);
			}
			else
			{
				this.imgNviDotLayout.setVisibility(View.VISIBLE);
				this.topLayoutct.setVisibility(View.VISIBLE);
				this.textandBacklayout.setVisibility(View.VISIBLE);
			}
			
			if (itemclickListener != null)
			{
				// Passes this layout's child at the current page's index; after bindView those
				// children are the pager, the caption bar and the top bar, in that order.
				itemclickListener.onClick(this
						.getChildAt(WellImageViewPager.this.viewpager.getCurrentItem()));
			}
		}
	
	// 点击底部点切换图片
	class dotViewClickListener implements OnClickListener
	{
		@Override
		public void onClick(View v)
			{
				// The tag must be an Integer page index; a view with no tag is ignored.
				Object dotIndex = v.getTag();
				if (dotIndex != null)
				{
					WellImageViewPager.this.viewpager.setCurrentItem(((Integer) dotIndex).intValue());
				}
			}
	}
	
	private class imgeAdaptor extends PagerAdapter
	{
		
		@Override
		public int getCount()
			{
				// The count follows imgViews, which bindView rebuilds for each list.
				return WellImageViewPager.this.imgViews == null ? 0
						: WellImageViewPager.this.imgViews.size();
			}
			
		@Override
		public boolean isViewFromObject(View view, Object object)
			{
				// instantiateItem returns the page view itself, so each view is its own key.
				return view == object;
			}
			
		/**
		 * Recycles the loaded bitmap unless it is the placeholder's shared one, then clears the
		 * view and detaches it. instantiateItem sets the placeholder again before reloading, so a
		 * recycled bitmap is never shown.
		 */
		@Override
		public synchronized void destroyItem(ViewGroup container, int position, Object object)
			{
				ImageView imgv = (ImageView) object;
				// Assumes the view's drawable is a BitmapDrawable, which holds for the placeholder
				// resource and for bitmaps set through setImageBitmap.
				Bitmap oldBitmap = ((BitmapDrawable) imgv.getDrawable()).getBitmap();
				// The placeholder's bitmap is shared through the resources and stays.
				if (oldBitmap != null && oldBitmap != ((BitmapDrawable) getResources().getDrawable(R.drawable.new_feature_pic1)).getBitmap())
				{
					imgv.setImageDrawable(null);
					if (oldBitmap != null)
					{
						oldBitmap.recycle();
					}
				}
				imgv.setImageBitmap(null);
				container.removeView(imgv);
				System.gc();
				System.out.println("清除方法调用");
			}
			
		@Override
		public int getItemPosition(Object object)
			{
				// The inherited behaviour reports every page as unchanged, so a new list needs the
				// new adapter that bindView installs.
				return super.getItemPosition(object);
			}
			
		@Override
		public Object instantiateItem(ViewGroup container, int position)
			{
				ImageView imgv = WellImageViewPager.this.imgViews
						.get(position);
				// The placeholder is shown until the loader's callback delivers the real image.
				imgv.setImageResource(R.drawable.new_feature_pic1);
				WellImageViewPager.this.synloader.loadImageAsyn(imgv,
						WellImageViewPager.this.imgs.get(position).getMediaPath(),
						new AsynImageLoader.ImageCallback()
						{
							public void loadImage(ImageView imgv, String imageUrl, Bitmap loadedImage)
								{
									// Only a live bitmap is shown; a null or recycled one leaves
									// the placeholder in place.
									if (loadedImage != null && !loadedImage.isRecycled())
									{
										imgv.setImageBitmap(loadedImage);
									}
								}
								
							public void loadImage(int imgIndex, String imageUrl, Bitmap loadedImage)
								{
								}
								
							public void loadImage(String imageUrl, Bitmap loadedImage)
								{
								}
						}, false);
				
				// The view must have no parent here; destroyItem's removeView guarantees this when
				// a page comes back.
				container.addView(imgv);
				return imgv;
			}
	}
	
	class pageChangeListener extends ViewPager.SimpleOnPageChangeListener
	{
		@Override
		public void onPageSelected(int index)
			{
				System.out.println("position:" + index);
				// Each entry's description is rendered as HTML for the caption, and the counter
				// shows one-based positions, e.g. index 2 of 5 gives "3/5".
				WellImageViewPager.this.imgTitle.setText(Html
						.fromHtml(WellImageViewPager.this.imgs.get(index).getDescription()));
				WellImageViewPager.this.showProgressText.setText((index + 1) + "/"
						+ WellImageViewPager.this.imgs.size());
				
				// On the first page a swipe from anywhere can open the sliding menu; on every
				// other page only a swipe from the edge can, so swipes elsewhere turn the pages.
				switch (index)
				{
					case 0:
						if (WellImageViewPager.this.slidingmenu != null)
						{
							WellImageViewPager.this.slidingmenu.setTouchModeAbove(
									SlidingMenu.TOUCHMODE_FULLSCREEN);
						}
						break;
					default:
						if (WellImageViewPager.this.slidingmenu != null)
						{
							WellImageViewPager.this.slidingmenu.setTouchModeAbove(
									SlidingMenu.TOUCHMODE_MARGIN);
						}
						break;
				}
			}
	}
}
