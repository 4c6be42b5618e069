/*
 * Builds a full-screen image gallery as one RelativeLayout. An ImageAdaptor-backed pager fills it,
 * and two overlays sit over it: a top bar (translucent black strip, centered title, back button
 * and an "n/total" counter) and a fixed-height scrollable description panel at the bottom. The
 * constructor assembles every view and then calls bindView, which fills in the first page's
 * counter and description and hands the image list to the adapter; setImgs repeats that binding
 * for a new list. Selecting a page rewrites the description, the counter and the sliding menu's
 * touch mode. A tap on an image goes through onSingleTouch, which toggles the overlays and
 * forwards the tap.
 */
package org.norvivio.bbp.sun_god.ebpa.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.List;

import org.norvivio.bbp.sun_god.R;
import org.norvivio.bbp.sun_god.ebpa.model.PictureAlbumImgsEntity;
import org.norvivio.bbp.sun_god.product.adaptors.ImageAdaptor;
import org.norvivio.bbp.sun_god.ui.photoView.HackyViewPager;
import org.norvivio.bbp.sun_god.utils.AsynImageLoader;

/**
 * 展示图片的导航类
 * 
 * @see PictureAlbumImgsEntity
 * 
 */
@SuppressLint("NewApi")
public class WellImageViewPagerV3 extends RelativeLayout{
	/**
	 * Image list shared by bindView, the page listener and getActiveImgObj; each reads it at call
	 * time, so a list set by setImgs applies to later page changes.
	 */
	List<PictureAlbumImgsEntity> imgs = null;

	private TextView topTitle = null;

	private TextView imgTitle = null;

	public AsynImageLoader synloader = AsynImageLoader.getInstance();

	/**
	 * Receives taps after the overlays are toggled; when null, a tap only toggles the overlays.
	 */
	private OnClickListener itemclickListener = null;

	/**
	 * Read when the back button is tapped rather than when bindView installs its handler, so it
	 * may be assigned any time after construction.
	 */
	public OnClickListener backButClickListener = null;

	String TAG = "@";

	/**
	 * 图片的展示样式
	 */
	public ImageView.ScaleType imgScaletype = ImageView.ScaleType.FIT_XY;

	/**
	 * 对话界面的title
	 */
	public String toptitle = "画册";

	private ImageView backbut = null;
	
	private TextView showProgressText = null;
	
	private Context context;
	
	protected ViewPager mViewPager;


	/**
	 * The adapter and its tap handler are created before the pager so the pager has its adapter
	 * from the start; bindView runs last because it writes to the title, counter and back button
	 * built in between.
	 */
	public WellImageViewPagerV3(Context context, List<PictureAlbumImgsEntity> imgs)  {
		super(context);
		this.context = context;
		this.imgs = imgs;
		this.viewAdaptor = new ImageAdaptor();
		viewAdaptor.onClickListener = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onSingleTouch();
			}
		};
		this.mViewPager = new HackyViewPager(context);
		this.mViewPager.setAdapter(viewAdaptor);
		
		final Resources r = this.getResources();
		// 控件填满父类（宽度、高度均为MATCH_PARENT）。
		RelativeLayout.LayoutParams layoutparam = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		this.setLayoutParams(layoutparam);
		
		
		// 这里是在ViewPager上面添加了文字和背景，
		// 首先需要将ViewPager填满该父类，所以下面给mViewPagerLayoutparam的高度和宽度都是MaxValue: LayoutParams.MATCH_PARENT
		RelativeLayout.LayoutParams mViewPagerLayoutparam = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mViewPager.setLayoutParams(mViewPagerLayoutparam);
		
		
		// Top bar height comes from a dimension resource in pixels, and the bar is pinned to the
		// parent's top edge.
		topLayoutct = new RelativeLayout(getContext());
		RelativeLayout.LayoutParams toplp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 
				(int)r.getDimension(R.dimen.wellimgtoptitlectheight));
		toplp.alignWithParent = true;
		toplp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		topLayoutct.setLayoutParams(toplp);
		
		
		RelativeLayout.LayoutParams toptextlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		toptextlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		toptextlp.addRule(RelativeLayout.CENTER_VERTICAL);
		
		topTitle = new TextView(context);
		topTitle.setTextColor(Color.WHITE);
		topTitle.setLayoutParams(toptextlp);
		// The toptitle field is read only here, so assigning it after construction does not change
		// the shown text; setTopTitle does.
		topTitle.setText(toptitle);
		// getDimension already returns pixels, so the size is set in COMPLEX_UNIT_PX to avoid
		// scaling it a second time.
		topTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, r.getDimension(R.dimen.scrollimgtextsize));
		
		RelativeLayout.LayoutParams textCtLayoutp = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		
		
		LinearLayout toptitleback = new LinearLayout(context);
		toptitleback.setLayoutParams(textCtLayoutp);
		toptitleback.setBackgroundColor(Color.BLACK);
		// The translucency is applied to this background strip, a sibling of the title and back
		// button, so those stay fully opaque.
		toptitleback.setAlpha(0.8f);
		
		backbut = new ImageView(this.context);
		backbut.setImageResource(R.drawable.returnimg);
		
		RelativeLayout.LayoutParams backbutparam = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		int  mg= (int) r.getDimension(R.dimen.homebutmargin);

		backbutparam.setMargins(mg, 0, 0,0);
		backbutparam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		backbutparam.addRule(RelativeLayout.CENTER_VERTICAL);
		backbut.setLayoutParams(backbutparam);
		
		// Added first so that the title, back button and counter, added after it, draw on top of
		// the strip.
		topLayoutct.addView(toptitleback);
		topLayoutct.addView(topTitle);
		topLayoutct.addView(backbut);

		
		LinearLayout.LayoutParams imgdescRelLP1 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		textandBacklayout = new RelativeLayout(getContext());
		textandBacklayout.setLayoutParams(imgdescRelLP1);
		
		LinearLayout.LayoutParams pll = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		deslin = new LinearLayout(getContext());
		deslin.setLayoutParams(pll);
		
		
		RelativeLayout.LayoutParams pr = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, 
				(int) r.getDimension(R.dimen.wellimgtexbackheight));
		
		// A ScrollView can hold only one direct child, so the description background and text are
		// wrapped in textandBacklayout; descriptions taller than the panel's fixed height scroll
		// inside it.
		imgDesScroll = new ScrollView(getContext());
		pr.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		imgDesScroll.setLayoutParams(pr);
		imgDesScroll.setBackgroundColor(Color.BLACK);
		// Unlike the top strip, the alpha here is set on the container, so the description text
		// inside is also drawn at 80% opacity.
		imgDesScroll.setAlpha(0.8f);
		imgDesScroll.addView(textandBacklayout);

		
		RelativeLayout.LayoutParams textLayoutp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		textLayoutp.addRule(RelativeLayout.CENTER_VERTICAL);
		imgTitle = new TextView(context);
		imgTitle.setTextColor(Color.WHITE);
		imgTitle.setLayoutParams(textLayoutp);
		imgTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, r.getDimension(R.dimen.scrollimgtextsize));

		textCtLayoutp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		RelativeLayout.LayoutParams deslp = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		textViewLayout = new LinearLayout(context);
		textViewLayout.setLayoutParams(deslp);
		textViewLayout.setBackgroundColor(Color.BLACK);
		textViewLayout.setAlpha(0.8f);
		
		// Background first and text second, so the text draws over the black layer.
		textandBacklayout.addView(textViewLayout);

		textandBacklayout.addView(imgTitle);

		// 显示图片序号的距离底部的距离
		imgNviDotLayout = new LinearLayout(context);
		RelativeLayout.LayoutParams dotViewLayout = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		dotViewLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		imgNviDotLayout.setLayoutParams(dotViewLayout);

		
		
		RelativeLayout.LayoutParams showpraglp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		showpraglp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		showpraglp.addRule(RelativeLayout.CENTER_VERTICAL);
		// The right margin of 10 is in raw pixels, not a density-scaled value.
		showpraglp.setMargins(0, 0, 10, 0);
		
		showProgressText = new TextView(getContext());
		showProgressText.setLayoutParams(showpraglp);
		showProgressText.setTextColor(Color.WHITE);
		topLayoutct.addView(showProgressText);
		
		
		imgNviDotLayout.setOrientation(LinearLayout.HORIZONTAL);

		// 页面切换时更新图片描述和序号
		mViewPager.setOnPageChangeListener(new pageChangeListener());

		// Children added later draw above earlier ones, so the pager goes first and the two
		// overlays cover it.
		this.addView(mViewPager);
		this.addView(imgDesScroll);
		this.addView(topLayoutct);
		bindView();
	}
	
	/**
	 * Moves the pager to the page index stored in the clicked view's tag; a view without a tag is
	 * ignored, and a tag that is not an Integer throws ClassCastException.
	 */
	class dotViewClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			Object dotIndex = v.getTag();
			if (dotIndex != null) {
				mViewPager.setCurrentItem(((Integer) dotIndex).intValue());
			}
		}
	}

	public ViewPager getViewpager() {
		return mViewPager;
	}

	/**
	 * 获取当前展示图片对象
	 * 
	 * @see PictureAlbumImgsEntity
	 * @return 当前展示图片对象
	 */
	public PictureAlbumImgsEntity getActiveImgObj() {
		// The index comes from the pager, so the list must hold it: a null list throws
		// NullPointerException and an empty one IndexOutOfBoundsException.
		return imgs.get(mViewPager.getCurrentItem());
	}

	public RelativeLayout getTextandBacklayout() {
		return textandBacklayout;
	}

	/**
	 * Storing the menu does not change its touch mode; that happens at the next page selection.
	 */
	public void setSlidingmenu(SlidingMenu slidingmenu) {
		this.slidingmenu = slidingmenu;
	}

	class pageChangeListener extends ViewPager.SimpleOnPageChangeListener {
		@Override
		public void onPageSelected(int position) {
			System.out.println("position:" + position);
			// The description is parsed as HTML, and the counter is one-based, so position 2 in a
			// five-image list shows "3/5".
			imgTitle.setText(Html.fromHtml(imgs.get(position).getDescription()));
			showProgressText.setText((position + 1) +"" + "/" + imgs.size());
			// Page 0 lets the menu open from anywhere on screen and every other page only from the
			// edge; with no menu set, both branches do nothing.
			switch (position) {
			case 0:
				if (slidingmenu != null) {
					// 当位于首页的时候全屏都可打开滑动菜单
					slidingmenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
				}
				break;

			default:
				if (slidingmenu != null) {
					// 当不位于首页的时候只能从边缘打开滑动菜单
					slidingmenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
				}
				break;
			}

		}
	}

	private SlidingMenu slidingmenu;

	private ImageAdaptor viewAdaptor;

	private LinearLayout imgNviDotLayout;

	private RelativeLayout topLayoutct;

	private LinearLayout textViewLayout;

	private RelativeLayout textandBacklayout;

	private LinearLayout deslin;

	private ScrollView imgDesScroll;

	private void bindView() {
		// With a null or empty list nothing is bound: the counter, description and adapter keep
		// what they showed before, and the back button has no handler until a non-empty list
		// arrives.
		if (imgs != null && !imgs.isEmpty()) {
			
			// The first page's counter and description are set here, because the page listener
			// writes them only when a page is selected.
			showProgressText.setText("1/" + imgs.size());
			imgTitle.setText(Html.fromHtml(imgs.get(0).getDescription()));
			viewAdaptor.setImgs(imgs);
			viewAdaptor.notifyDataSetChanged();
			// Each bind installs a new handler that replaces the old one; it forwards to
			// backButClickListener only when that field is set.
			backbut.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(backButClickListener != null){
						backButClickListener.onClick(v);
					}
				}
			});
		}
		

	}

	/**
	 * 设置图片集合
	 * 
	 * @see PictureAlbumImgsEntity
	 * @param imgs
	 *            图片集合
	 */
	public void setImgs(List<PictureAlbumImgsEntity> imgs) {
		this.imgs = imgs;
		// Clears the dot strip before the new list is bound.
		if (imgNviDotLayout != null) {
			imgNviDotLayout.removeAllViews();
		}
		bindView();
	}


	/**
	 * 设置画廊中item的点击监听器，可以通过getActiveImgObj方法获取当前对象
	 * 
	 * @param itemclickListener
	 */
	public void setItemclickListener(OnClickListener itemclickListener) {
		this.itemclickListener = itemclickListener;
	}


	/**
	 * 设置标题
	 * 
	 * @param titlestr
	 *            标题
	 */
	public void setTopTitle(String titlestr) {
		topTitle.setText(titlestr);
	}

	/**
	 * 单击事件，主要用来隐藏和显示控件，然后调用itemclickListener.onClick(getChildAt(
	 * mViewPager.getCurrentItem()));将单击事件传递出去
	 */
	public void onSingleTouch() {
		// The top bar's visibility decides the state for all three overlays, so they switch
		// together; INVISIBLE keeps their layout space, so the pager does not resize.
		if (topLayoutct.getVisibility() == View.VISIBLE) {
			topLayoutct.setVisibility(View.INVISIBLE);
			imgNviDotLayout.setVisibility(View.INVISIBLE);
			imgDesScroll.setVisibility(View.INVISIBLE);
		} else {
			imgNviDotLayout.setVisibility(View.VISIBLE);
			topLayoutct.setVisibility(View.VISIBLE);
			imgDesScroll.setVisibility(View.VISIBLE);
		}
		// The view passed is looked up among this layout's own children by the current page index;
		// per the Javadoc, listeners call getActiveImgObj to get the shown image.
		if (itemclickListener != null) {
			itemclickListener.onClick(getChildAt(mViewPager
					.getCurrentItem()));
		}
	}
}
