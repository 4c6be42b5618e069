/*
 * Pages through a list of KnowledgeEntity items in a ViewPager, with a title strip and a row of
 * dot indicators laid over it. The constructor builds the child views. bindView then makes one
 * placeholder ImageView and one dot per item, and the adapter starts an async load of each item's
 * media path when its page is instantiated. A page change updates the title, moves the selected
 * dot through activeIndex, and sets the sliding menu's touch mode. ChildViewPager claims
 * horizontal drags from its parent and turns an unmoved tap into a call to the item click listener
 * with the current image view.
 */
package org.norvivio.bbp.sun_god.ui.imgScroll;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import org.norvivio.bbp.sun_god.knowledge.model.KnowledgeEntity;
import org.norvivio.bbp.sun_god.utils.AsynImageLoader;
import org.norvivio.bbp.sun_god.utils.PicUtil;

@SuppressLint("NewApi")
/**
 * 滚动图面板试图
 * 加入图片位置移入事件，并且判断图片位置状态，如果位于第一帧，同时手指从左到右滑动，该自定义的画面滚动面板不拦截touch事件，回归给slidingmenu进行手势分析。 
 */
public class ImageScrollViewPagerKnowledge extends RelativeLayout {
	/**
	 * Indexes line up with imgViews and with the dots in imgNviDotLayout, because bindView adds
	 * one of each per item, in order.
	 */
	List<KnowledgeEntity> imgs = null;
	private Context context;
	private ViewPager viewpager;// 图片滚动视图
	private List<ImageView> imgViews = new ArrayList<ImageView>();// viewPager
																	// 数据
	private LinearLayout textViewLayout;// 整个导航标签的布局
	private RelativeLayout textandBacklayout;

	private LinearLayout imgNviDotLayout;// 小圆点布局
	private TextView imgTitle = null;// 描述图片的标题view
	/**
	 * Index of the dot now drawn as selected. onPageSelected uses it to reset the old dot before
	 * marking the new one, so it must stay in step with the pager.
	 */
	private int activeIndex = 0;// 当前图片展示的位置索引值
	public AsynImageLoader synloader = AsynImageLoader.getInstance();// 单例的图片加载类
	private View.OnClickListener itemclickListener = null;// 图片的单机事件
	private float mLastMotionX;
	private float mLastMotionY;
	/**
	 * 1 while the touch listener may still hand the gesture to the parent, 0 once it has.
	 */
	private int interceptEnabled = 1;
	String TAG = "@";
	/**
	 * Read by bindView for each new image view, so a change only affects views built after it.
	 */
	public ImageView.ScaleType imgScaletype = ImageView.ScaleType.FIT_XY;// 默认图片按照100%填充
	/**
	 * May stay null; touch-mode changes are then skipped.
	 */
	private SlidingMenu slidingmenu;// 侧边菜单通过手势自动出现或者在用户拖动情况下出现

	private imgeAdaptor imgadpt = null;;

	public ImageScrollViewPagerKnowledge(Context context, List<KnowledgeEntity> imgs) {
		super(context);
		this.context = context;
		this.imgs = imgs;

		// ChildViewPager replaces the stock pager so that it can decide by itself when the parent
		// may take a drag.
		viewpager = new ChildViewPager(context);
		imgadpt = new imgeAdaptor();

		Resources res = getResources();
		int scrollViewHeight = (int) res.getDimension(R.dimen.scrollimgheight);
		LayoutParams layoutparam = new LayoutParams(LayoutParams.MATCH_PARENT, scrollViewHeight);

		this.setLayoutParams(layoutparam);

		LayoutParams viewPagerLayoutparam = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		viewpager.setLayoutParams(viewPagerLayoutparam);

		// 文字背景部分的布局
		LayoutParams tandlLayoutp = new LayoutParams(LayoutParams.MATCH_PARENT,
				(int) res.getDimension(R.dimen.scrolltexbackheight));
		// Anchors the title strip to the bottom of this layout, with its height taken from
		// scrolltexbackheight.
		tandlLayoutp.addRule(ALIGN_PARENT_BOTTOM);
		textandBacklayout = new RelativeLayout(getContext());
		tandlLayoutp.addRule(RelativeLayout.CENTER_VERTICAL);

		textandBacklayout.setLayoutParams(tandlLayoutp);

		LayoutParams textCtLayoutp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		textCtLayoutp.addRule(ALIGN_PARENT_BOTTOM);

		textViewLayout = new LinearLayout(context);
		textViewLayout.setLayoutParams(textCtLayoutp);
		// 文字背景画的渐变背景的实现，
		textViewLayout.setBackgroundResource(R.drawable.topdesback);
		// 文字后面渐变背景部分处理完毕
		textandBacklayout.addView(textViewLayout);

		LayoutParams textLayoutp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		textLayoutp.addRule(RelativeLayout.CENTER_VERTICAL);

		imgTitle = new TextView(context);// 图片文件描述文本框的实现，背景艳

		imgTitle.setTextColor(0xffffffff);

		imgTitle.setLayoutParams(textLayoutp);
		imgTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.scrollimgtextsize));
		textandBacklayout.addView(imgTitle);

		// 设置分页导航的点所在的线行布局的位置，并且对齐方式

		imgNviDotLayout = new LinearLayout(context);
		LayoutParams dotViewLayout = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		dotViewLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		// 设置小点布局的点位居右对齐
		imgNviDotLayout.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

		// The 10 px bottom padding lifts the dots off the bottom edge.
		imgNviDotLayout.setPadding(0, 0, 0, 10);
		imgNviDotLayout.setLayoutParams(dotViewLayout);

		// 绑定viewPager 的数据
		bindView();
		// 设置适配器
		viewpager.setAdapter(imgadpt);

		imgNviDotLayout.setOrientation(LinearLayout.HORIZONTAL);
		viewpager.setOnPageChangeListener(new pageChangeListener());
		// The order of adding sets the stacking: pager at the bottom, then the title strip, then
		// the dots on top.
		this.addView(viewpager);
		this.addView(textandBacklayout);
		this.addView(imgNviDotLayout);

	}

	public ViewPager getViewpager() {
		return viewpager;
	}

	public void setViewpager(ViewPager viewpager) {
		this.viewpager = viewpager;
	}

	public KnowledgeEntity getActiveImgObj() {

		// Null when the list is empty or null, because there is no current item to return.
		return imgs == null || imgs.isEmpty() ? null : imgs.get(viewpager.getCurrentItem());
	}

	public RelativeLayout getTextandBacklayout() {
		return textandBacklayout;
	}

	public void setSlidingmenu(SlidingMenu slidingmenu) {
		this.slidingmenu = slidingmenu;
	}

	/**
	 * Appends views and never removes old ones, so setImgs clears imgViews and the dots first. A
	 * null list adds nothing.
	 */
	private void bindView() {
		if (imgs != null) {
			LayoutParams layoutparam = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			// The title comes only from a non-null first item that has a title; otherwise the
			// previous text stays.
			if (!imgs.isEmpty() && imgs.get(0) != null && imgs.get(0).getTitle() != null) {
				imgTitle.setText(Html.fromHtml(imgs.get(0).getTitle()));
			}

			for (int i = 0; i < imgs.size(); i++) {
				ImageView imgv = new ImageView(context);

				imgv.setImageBitmap(PicUtil.readBitMap(context, R.drawable.new_feature_pic1));

				imgv.setScaleType(this.imgScaletype);
				imgv.setLayoutParams(layoutparam);

				// For example, the third item gets the tag "topImg2".
				imgv.setTag("topImg" + i);
				imgViews.add(imgv);

				ImageView dotview = new ImageView(imgNviDotLayout.getContext());
				LayoutParams dotviewLayoutp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				dotviewLayoutp.addRule(RelativeLayout.CENTER_VERTICAL);

				dotview.setLayoutParams(dotviewLayoutp);

				dotview.setPadding(5, 0, 5, 0);

				dotview.setImageBitmap(PicUtil.readBitMap(context,
						R.drawable.v_5_8day_mode_unselected));

				// Only the first dot starts selected, which matches activeIndex 0.
				if (i == 0) {
					dotview.setImageBitmap(PicUtil.readBitMap(context,
							R.drawable.v_5_8day_mode_selected));
				}
				// The Integer tag is what dotViewClickListener reads to pick the page.
				dotview.setTag(i);
				dotview.setOnClickListener(new dotViewClickListener());
				imgNviDotLayout.addView(dotview);
			}

			// Because getItemPosition returns POSITION_NONE, this makes the pager drop and rebuild
			// every page from the new imgViews.
			imgadpt.notifyDataSetChanged();
		} else {

			return;
		}
	}

	/**
	 * The list held before is emptied in place; the same list object passed again is kept. The
	 * pager then shows the first new item.
	 */
	public void setImgs(List<KnowledgeEntity> imgs) {
		activeIndex = 0;
		if (this.imgs != null && this.imgs != imgs)
			this.imgs.clear();
		if (imgViews != null)
			this.imgViews.clear();
		this.imgs = imgs;
		// 清除小点记录
		if (this.imgNviDotLayout != null) {
			// Dots must go, because bindView appends a fresh set.
			imgNviDotLayout.removeAllViews();
		}

		this.bindView();
		// activeIndex was reset at the top and bindView marked dot 0, so the dots stay right even
		// without a page-selected callback.
		viewpager.setCurrentItem(0);
	}

	/**
	 * 点中项目点击事件，返回项目图片视图（ImageViw）
	 * 
	 * @param itemclickListener
	 */
	public void setItemclickListener(View.OnClickListener itemclickListener) {
		this.itemclickListener = itemclickListener;

	}

	public List<ImageView> getImgViews() {
		return imgViews;
	}

	/**
	 * 
	 * 
	 * 
	 * 图片滚动面板的适配器类，采用从网络端读取和内部资源读取两种方式同时读取图片，然后显示的方式
	 * 
	 * 
	 * 
	 */
	private class imgeAdaptor extends PagerAdapter {

		@Override
		public int getCount() {
			return imgViews == null ? 0 : imgViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {

			// Each page object is the ImageView itself, as returned by instantiateItem.
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Detaches the view only; it stays in imgViews and is added again when the page comes
			// back.
			container.removeView((View) object);
			System.out.println("清除方法调用");
		}

		@Override
		public int getItemPosition(Object object) {
			// setImgs replaces every page.
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Reuses the prebuilt view. The same position also indexes imgs, so both lists need
			// the same length.
			final ImageView imgv = imgViews.get(position);

			try {
				// 异步加载图片，加载完毕后设置到提供的ImageView 里面
				synloader.loadImageAsyn(imgv, imgs.get(position)
						.getMediaPath(), new AsynImageLoader.ImageCallback() {

					@Override
					public void loadImage(String imageurl, Bitmap bitmap) {

					}

					// Only this overload acts: it shows the loaded bitmap, or the bignoimg
					// drawable when the bitmap is null.
					@Override
					public void loadImage(ImageView imgv, String imagurl,
							Bitmap bitmap) {
						if (bitmap != null) {
							imgv.setImageBitmap(bitmap);
						} else {
							imgv.setImageBitmap(BitmapFactory
									.decodeResource(
											imgv.getContext().getResources(),
											R.drawable.bignoimg));
						}

					}

					@Override
					public void loadImage(int imgIndex, String imgUr,
							Bitmap bitmap) {

					}
				}, false); // 异步调用，监听事件

				container.addView(imgv);
			} catch (Exception e) {

				e.printStackTrace();
			}

			return imgv;
		}
	}

	/**
	 * 
	 * 
	 * 图片滚动面板的触点处理时间类，修改为到达第一帧和最后一帧时，同时有滑动向左和向右就不拦截touch了，而是给slidingmenu， 进行侧边栏拉出动作
	 * 
	 */
	class cusOnTouchListener implements OnTouchListener {

		/**
		 * Remembers the down point. An unmoved release counts as a click, and a drag past 5 px on
		 * an end page lets the parent take over.
		 */
		public boolean onTouch(View v, MotionEvent ev) {
			boolean result = false;

			float x = ev.getX();

			float y = ev.getY();
			
			
			
			switch (ev.getAction()) {
			case MotionEvent.ACTION_CANCEL:
				getParent().requestDisallowInterceptTouchEvent(false);
				break;
			case MotionEvent.ACTION_DOWN:
				getParent().requestDisallowInterceptTouchEvent(true);
				interceptEnabled = 1;
				mLastMotionX = x;
				mLastMotionY = y;

				break;
			case MotionEvent.ACTION_UP:

				// A tap needs exactly the same coordinates at up as at down; any movement counts
				// as a drag.
				if (mLastMotionX == x && mLastMotionY == y) {
					if (itemclickListener != null) {
						itemclickListener.onClick(imgViews.get(viewpager
								.getCurrentItem()));

					}

					result = true;
				}

				break;
			case MotionEvent.ACTION_MOVE:

				// interceptEnabled lets the hand-off to the sliding menu happen at most once per gesture;
				// ACTION_DOWN sets it back to 1.
				if (interceptEnabled == 1) {
					// 如果当前是图片的第一帧向右滑动，那么事件传递给侧栏
					if ((x - mLastMotionX > 5)
							&& viewpager.getCurrentItem() == 0) {
						interceptEnabled = 0;
						getParent().requestDisallowInterceptTouchEvent(false);
					}

					// 如果向左滑动，事件传递给侧栏
					if ((x - mLastMotionX < -5)
							&& viewpager.getCurrentItem() == viewpager
									.getAdapter().getCount() - 1) {
						interceptEnabled = 0;
						getParent().requestDisallowInterceptTouchEvent(false);

					}

				}
			
				break;
			}
			return result;
		}

	}

	/**
	 * 当点击切换面板上索引的小圆点时，将面板切换到指定的偏移上
	 * 
	 */
	class dotViewClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			// Views without a tag are ignored; dots carry their Integer index from bindView.
			Object dotIndex = v.getTag();
			if (dotIndex != null) {
				viewpager.setCurrentItem((Integer) dotIndex);
			}

		}
	}

	/**
	 * 
	 * pageViww 改变事件，包括滚动切到改变显示，运动停止后当前页改变等。
	 * 
	 */
	class pageChangeListener extends ViewPager.SimpleOnPageChangeListener {

		public void onPageSelected(int position) {

			// The title changes only when the item has one; otherwise the previous title stays.
			if (imgs.get(position) != null && imgs.get(position).getTitle() != null) {
				imgTitle.setText(Html.fromHtml(imgs.get(position).getTitle()));
			}

			// 从上次缓冲的当前激活索引中，将图片设置为非激活状态；
			((ImageView) imgNviDotLayout.getChildAt(activeIndex))
					.setImageResource(R.drawable.v_5_8day_mode_unselected);
			// The old dot is reset before activeIndex moves, so exactly one dot shows as selected.
			activeIndex = position;
			// 激活当前选择的小点为激活状态；
			((ImageView) imgNviDotLayout.getChildAt(activeIndex))
					.setImageResource(R.drawable.v_5_8day_mode_selected);

			// 设置侧边栏触摸状态
			switch (position) {
			// On the first page the menu can be dragged from anywhere; on other pages only from
			// the edge margin, so swipes reach the pager.
			case 0:
				if (slidingmenu != null) {
					slidingmenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
				}

				break;

			default:

				if (slidingmenu != null) {
					slidingmenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
				}
				break;
			}
		}
	}

	/**
	 * 重写ViewPager的触点事件处理方法，调整为当向右滑动到达第一帧，和向左滑动到达最后一帧时，touch事件自动交给侧边栏菜单
	 * 具体解决原理，是当向第一页滑动，touch事件不在从父类中开始，而是从自己开始进行。
	 * 当到达第一帧后，如果手指再从左向右滑动，回归touch事件到父类，那么侧边栏，则会自动拉出来。
	 */
	class ChildViewPager extends ViewPager {

		public ChildViewPager(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		public ChildViewPager(Context context) {
			super(context);
		}
		
		/**
		 * Always true, so the pager takes every event from its child ImageViews; taps reach the
		 * client only through onSingleTouch.
		 */
		public boolean onInterceptTouchEvent(MotionEvent event) {
			return true;
		}

		PointF downP = new PointF();
		PointF curP = new PointF();

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			
			
			// Updated on every event, so at ACTION_UP curP holds the release point.
			curP.x = event.getX();
			curP.y = event.getY();

			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				downP.x = event.getX();
				downP.y = event.getY();
				// 记录按下时候的坐标
				// 切记不可用 mPointF = curP ，这样两者就会指向同一个对象，
				// 那么之后不管怎么改变curP,mPointF都自动跟着变，这样就没意义了

				getParent().requestDisallowInterceptTouchEvent(true);
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				// X 方向位移大小
				int disx = (int) (curP.x - downP.x);
				// Absolute horizontal distance. Example: down at 100, now at 85 gives 15 < 20, so
				// the parent may intercept; at 75 it gives 25 ≥ 20, so the parent is blocked.
				if(disx<0)
				disx *= -1;
				
				if(disx>=20 ){
					getParent().requestDisallowInterceptTouchEvent(true);
				}else{
					getParent().requestDisallowInterceptTouchEvent(false);
				}

			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				// 在UP时判断是否按下和松手的坐标为一个点
				// 如果是一个点，将执行点击事件，这是我自己写的点击事件，而不是onclick;

				if (downP.x == curP.x && downP.y == curP.y) {
					// A tap is consumed here and not passed to ViewPager, so it never starts a
					// page change.
					onSingleTouch();
					return true;
				}
			}

			return super.onTouchEvent(event);
		}

		/**
		 * 单击
		 */
		public void onSingleTouch() {
			if (itemclickListener != null) {
				int current = getCurrentItem();
				// The index is checked against imgViews.size(); past the end the listener receives
				// null.
				itemclickListener.onClick(current < imgViews.size() ? imgViews.get(current) : null);

			}
		}

	}

}
