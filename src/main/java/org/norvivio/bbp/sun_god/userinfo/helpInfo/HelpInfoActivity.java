/*
 * Shows a fixed set of help images as swipeable pages inside the `gallery` layout. `onCreate`
 * makes the window full screen with no title bar before `setContentView`, then `initViews` decodes
 * each drawable into a `UImageView`, creates a pager and attaches it to the layout. The adapter
 * hands out the ImageViews that were built up front, so every page reuses one of them. The pager
 * claims every touch that passes through it.
 */
package org.norvivio.bbp.sun_god.userinfo.helpInfo;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import org.norvivio.bbp.sun_god.R;
import org.norvivio.bbp.sun_god.ui.UImageView;
import org.norvivio.bbp.sun_god.utils.ConfigEntity;
import org.norvivio.bbp.sun_god.utils.PicUtil;

public class HelpInfoActivity extends Activity {
	private LinearLayout topImgsLayout = null;
	ConfigEntity config = ConfigEntity.getInstance();
	private View detailView = null;//详细介绍界面
	/**
	 * Page order follows this array. An image that fails to load is dropped, and the later pages
	 * move up one place.
	 */
	int[] imgs = new int[] { R.drawable.nav_help,
			R.drawable.newest_help, R.drawable.productdetail_help,
			R.drawable.videodownload_help,
			R.drawable.levelmsg_help, R.drawable.user_help,R.drawable.login_help };
	/**
	 * The capacity is only a hint. The list can end up shorter than `imgs` when decoding fails.
	 */
	List<ImageView> views = new ArrayList<ImageView>(imgs.length);
	private ViewPager viewPager = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 全屏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.helpinfo);
		initViews();
	}

	// 初始化图片
	private void initViews() {
		for (int i = 0; i < imgs.length; i++) {
			ImageView imgv = new UImageView(this);
			// A decode failure is printed and skipped, so one bad image does not stop the rest
			// from becoming pages.
			try {
				Bitmap readBitMap = PicUtil.readBitMap(this, imgs[i]);
				imgv.setImageBitmap(readBitMap);
				views.add(imgv);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		topImgsLayout=(LinearLayout)findViewById(R.id.gallery);
		detailView = findViewById(R.id.detailscrollview);
		// The pager is created in code and added to the layout, so the XML needs only the empty
		// `gallery` container.
		viewPager = new ChildViewPager(topImgsLayout.getContext());
		viewPager.setAdapter(new imgeAdaptor());
		topImgsLayout.addView(viewPager);
	}

	// 添加菜单
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		return true;
	}

	class ChildViewPager extends ViewPager {
		public ChildViewPager(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		public ChildViewPager(Context context) {
			super(context);
		}

		@Override
		public boolean onInterceptTouchEvent(MotionEvent event) {
			// Always returning true means the pager takes every touch gesture itself. The image
			// views inside never receive touch events.
			return true;
		}
	}

	private class imgeAdaptor extends PagerAdapter {

		@Override
		public int getCount() {
			// The page count is the number of images that decoded, not `imgs.length`.
			return views == null ? 0 : views.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public synchronized void destroyItem(ViewGroup container, int position,
				Object object) {
			// The same ImageView instance returns when the page is recreated. It must be detached
			// here, because Android refuses `addView` for a view that still has a parent.
			container.removeView(views.get(position));

		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// No new view is built here. The prebuilt view at that index is added and returned as
			// the page key, which `isViewFromObject` then matches by identity.
			ImageView imgv = views.get(position);
			container.addView(imgv);
			return imgv;
		}

	}
}
