/*
 * Main screen activity that fills the Regeditor table with the app's DAOs and services and starts
 * an auto-login on a background thread. It shows a welcome overlay for three seconds, starts
 * UAppService and sets an hourly broadcast alarm. Its content is a ViewPager of eight IUIBase
 * pages, built about 10 ms after onCreate, with a MainNaviFragment menu behind it. A static field
 * exposes the latest instance so other classes can reach the pager and the search toggle. Page
 * changes adjust header visibility and the menu's swipe area, and a search panel slides in or out
 * over 500 ms when the current page allows search.
 */
package org.norvivio.bbp.sun_god;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.norvivio.bbp.sun_god.appinfo.UAppService;
import org.norvivio.bbp.sun_god.cache.FileCache;
import org.norvivio.bbp.sun_god.ebpa.dao.IPictureAlbumDao;
import org.norvivio.bbp.sun_god.ebpa.dao.PictureAlbumDao;
import org.norvivio.bbp.sun_god.ebpa.service.IPictureAlbumService;
import org.norvivio.bbp.sun_god.ebpa.service.PictureAlbumService;
import org.norvivio.bbp.sun_god.ebpa.ui.EBPAInfo;
import org.norvivio.bbp.sun_god.favorites.dao.FavoriteDao;
import org.norvivio.bbp.sun_god.favorites.dao.IFavoriteDao;
import org.norvivio.bbp.sun_god.favorites.service.FavoriteService;
import org.norvivio.bbp.sun_god.favorites.service.IFavoriteService;
import org.norvivio.bbp.sun_god.imgsSee.ui.ImageSessInfo;
import org.norvivio.bbp.sun_god.knowledge.service.IKnowledgeService;
import org.norvivio.bbp.sun_god.knowledge.service.IKnowledgeTwoService;
import org.norvivio.bbp.sun_god.knowledge.service.KnowledgeService;
import org.norvivio.bbp.sun_god.knowledge.service.KnowledgeTwoService;
import org.norvivio.bbp.sun_god.knowledge.ui.KnowledgeInfo;
import org.norvivio.bbp.sun_god.msgpublish.service.IMsgPublishService;
import org.norvivio.bbp.sun_god.msgpublish.service.MsgPublishService;
import org.norvivio.bbp.sun_god.newsInfo.service.INewestService;
import org.norvivio.bbp.sun_god.newsInfo.service.INewsService;
import org.norvivio.bbp.sun_god.newsInfo.service.NewestService;
import org.norvivio.bbp.sun_god.newsInfo.service.NewsService;
import org.norvivio.bbp.sun_god.newsInfo.ui.EnterApollo;
import org.norvivio.bbp.sun_god.newsInfo.ui.NewsInfo;
import org.norvivio.bbp.sun_god.product.service.IProductService;
import org.norvivio.bbp.sun_god.product.service.ProductService;
import org.norvivio.bbp.sun_god.product.ui.ProductInfo;
import org.norvivio.bbp.sun_god.receiver.NewDataReceiver;
import org.norvivio.bbp.sun_god.setting.NewLoginInfo;
import org.norvivio.bbp.sun_god.shared.dao.ISharedDao;
import org.norvivio.bbp.sun_god.shared.dao.SharedDao;
import org.norvivio.bbp.sun_god.shared.service.ISharedService;
import org.norvivio.bbp.sun_god.shared.service.SharedService;
import org.norvivio.bbp.sun_god.ui.IUIBase;
import org.norvivio.bbp.sun_god.userinfo.dao.IUserDao;
import org.norvivio.bbp.sun_god.userinfo.dao.UserDao;
import org.norvivio.bbp.sun_god.userinfo.service.IUserService;
import org.norvivio.bbp.sun_god.userinfo.service.UserService;
import org.norvivio.bbp.sun_god.userinfo.ui.UserInfo;
import org.norvivio.bbp.sun_god.userinfo.ui.UserSetInfo;
import org.norvivio.bbp.sun_god.utils.ConfigEntity;
import org.norvivio.bbp.sun_god.utils.ViewUtil;
import org.norvivio.bbp.sun_god.videoSee.dao.IVideoDao;
import org.norvivio.bbp.sun_god.videoSee.dao.VideoDao;
import org.norvivio.bbp.sun_god.videoSee.service.IVideoService;
import org.norvivio.bbp.sun_god.videoSee.service.VideoService;
import org.norvivio.bbp.sun_god.videoSee.ui.VideoPlay;

public class SunGodActivity extends SlidingFragmentActivity {
	/**
	 * Set at the start of each onCreate; getInstance returns null before the first one.
	 */
	private static SunGodActivity intstance;
	private List<IUIBase> viewList;
	private ViewPager viewPager;
	private NewsInfo mNewsInfo;
	private NewLoginInfo mLoginInfo;
	private KnowledgeInfo mKnowledgeInfo;
	private RelativeLayout searchCTView;

	public static SunGodActivity getInstance() {
		return intstance;
	}

	/**
	 * Horizontal slide offsets in pixels: seachViewTranslate moves the search panel from x=400 to
	 * 0, and revSeachViewTranslate moves it from 0 back to 400.
	 */
	int startx = 0;
	int endx = 400;
	/**
	 * These initializers need startx and endx to be declared above them, because field
	 * initializers run in textual order; placed earlier, both animations would be built with 0
	 * offsets.
	 */
	private TranslateAnimation seachViewTranslate = new TranslateAnimation(
			endx, startx, 0f, 0f);
	private TranslateAnimation revSeachViewTranslate = new TranslateAnimation(
			startx, endx, 0f, 0f);

	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_index, menu);
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Assigned first so that the pages, which are created later and receive getInstance() in
		// instantiateItem, see this activity.
		intstance = this;
		this.isRunCheckService = false;
		// The feature request must come before super.onCreate and setContentView, because the
		// window rejects feature requests once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sun_god);
		// Registration runs synchronously here, before the delayed initView that creates the
		// pages.
		initReg();
		// set the Behind View
		initSlidingMenu();
		setWelcomImg();
		Handler handler = new Handler();
		// Page and listener setup runs on the main thread about 10 ms later, after onCreate has
		// returned, so every field set in initView is null until then.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				initView();
				initBottomButEvent();

				// Ensures the public external directory named by ConfigEntity's video_dir exists;
				// mkdirs simply returns false if it is already there.
				File f = Environment.getExternalStoragePublicDirectory(ConfigEntity.getInstance().video_dir);
				f.mkdirs();
			}

		}, 10);

		// After 3000 ms the timer thread posts to the UI thread to hide the overlay. Cancelling
		// inside the task ends the timer's thread, and a cancelled Timer cannot schedule again.
		loadingtime.schedule(new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						hideWelcome();
						loadingtime.cancel();
					}

				});
			}
		}, 3000);

		startUService();
		
		// The same string array labels the menu grid entries in MainNaviFragment.
		modelNames = getResources().getStringArray(R.array.arrays_commom);
		
		startNewsListener();
	}

	 private void startNewsListener () {
		 AlarmManager aManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		    Date nowDate = new Date();
		    Intent intent = new Intent(this,NewDataReceiver.class);
		    intent.setAction("newDataReceiver"); 
		    // Fixed request code 1 with FLAG_UPDATE_CURRENT yields a matching PendingIntent on
		    // each onCreate, so setRepeating replaces the earlier alarm instead of adding a second
		    // one.
		    PendingIntent pi = PendingIntent.getBroadcast(this, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		    // The first broadcast is due now, then every 1000*60*60 = 3,600,000 ms (one hour),
		    // waking the device if needed.
		    aManager.setRepeating(AlarmManager.RTC_WAKEUP, nowDate.getTime(), 1000 * 60 * 60, pi); 
	}
	
	public String[] modelNames=null;
	
	/**
	 * Built during construction on the main thread, so a message sent from the auto-login thread
	 * runs updateKnowledge on the UI thread; the message's contents are ignored.
	 */
	private Handler loginHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			updateKnowledge();
		};
	};

	/**
	 * Refreshes the knowledge page by calling its onResume; this does nothing until initView has
	 * created the page.
	 */
	private void updateKnowledge() {

		if (mKnowledgeInfo != null) {
			mKnowledgeInfo.onResume();
		}
	}
		 
	@Override
	protected void onResume() {
		super.onResume();
		updateKnowledge();

		// The login page is null until the delayed initView has run, so this check also covers the
		// first onResume.
		if(mLoginInfo!=null){
			mLoginInfo.getMember();
		}
		
		isOnResume = true;
		
		System.out.println("on resume:" + isOnResume);
	}

	/**
	 * Foreground flag read by other classes through isOnResume(); it starts true, is cleared in
	 * onPause before the superclass call, and is set again in onResume.
	 */
	private boolean isOnResume = true;

	@Override
	protected void onPause() {
		isOnResume = false;
		super.onPause();
		System.out.println("on pause:" + isOnResume);
	}

	/**
	 * Shows the cached image named startimg on the welcome view when it exists and is not
	 * recycled; otherwise the layout's own image stays.
	 */
	private void setWelcomImg() {
		ImageView welcomeImgView = (ImageView) this
				.findViewById(R.id.welcomImg);
		FileCache fc = new FileCache();
		final Bitmap bitmap = fc.getImage("startimg");

		if (bitmap != null && !bitmap.isRecycled()) {
			welcomeImgView.setImageBitmap(bitmap);
		}

	}
	public boolean isRunCheckService;
	/**
	 * Time of the last back press that showed the exit hint; it starts at 0, so the first press
	 * always shows the hint.
	 */
	private long mExitTime;

	/**
	 * Passes the configured server address to UAppService as the url extra; any exception while
	 * starting it is printed and the activity continues.
	 */
	public void startUService(){
		Intent serviceIntent = null;
		try{
			serviceIntent =  new Intent(this,UAppService.class);
			serviceIntent.putExtra("url", ConfigEntity.getInstance().server);
			startService(serviceIntent);		
		}catch(Exception ex){
			ex.printStackTrace();
		}
		
		
	}
	 
	@Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
        if(keyCode == KeyEvent.KEYCODE_BACK)  
        {  
            // Double-press exit: a press at t=10,000 ms shows the toast, brings the welcome
            // overlay back and stores 10,000; a second press before 12,000 finishes the activity.
            if((System.currentTimeMillis()-mExitTime) > 2000){  
                Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();                                
                mExitTime = System.currentTimeMillis();  
                showWelcom();
            }else{  
                finish();  
            }  
             // Back is consumed in both branches, so the default back handling never runs.
             return true;  
        }
        else{
        	return super.onKeyDown(keyCode, event);
        }
        
    } 

	/**
	 * INVISIBLE rather than GONE is used, and enterloadingIsShow tests only for INVISIBLE; a GONE
	 * overlay would count as shown.
	 */
	public void hideWelcome() {
		findViewById(R.id.enterloadinginc).setVisibility(View.INVISIBLE);
	}
	
	public void showWelcom() {
		View view = findViewById(R.id.enterloadinginc);
		view.setVisibility(View.VISIBLE);
	}

	public boolean enterloadingIsShow() {
		return findViewById(R.id.enterloadinginc).getVisibility() != View.INVISIBLE;
	}

	private final Timer loadingtime = new Timer();

	public void initBottomButEvent() {
	}

	/**
	 * 初始化SliderSlidingManu的菜单组件.
	 */
	private void initSlidingMenu() {
		// set the Behind View
		setBehindContentView(R.layout.menu_frame);
		// Puts a MainNaviFragment into the behind view's menu_frame container; commit is
		// asynchronous, so the fragment is attached on a later main-thread pass.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.menu_frame, new MainNaviFragment()).commit();

		// customize the SlidingMenu
		SlidingMenu sm = getSlidingMenu();
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		// A fade degree of 0.35 dims the behind view as the menu opens, and a full-screen touch
		// mode lets a swipe anywhere open the menu.
		sm.setFadeDegree(0.35f);
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
	}

	/**
	 * 初始化组件，设置viewpager的事件等.
	 */
	private void initView() {
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		searchCTView = (RelativeLayout) findViewById(R.id.searchCTView);
		findViewById(R.id.hidesearchbut).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						toggleSearchView();
					}

				});
		
		findViewById(R.id.enterbut).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						hideWelcome();
					}

				});

		
		View contentView = LayoutInflater.from(this).inflate(R.layout.contentlayout,
				null);

		for (int i = 0; i < 100; i++) {
			Button but = new Button(contentView.getContext());
			but.setText("but" + i);
			((LinearLayout) contentView.findViewById(R.id.mindexCT)).addView(but);
		}
		// Page order: 0 NewsInfo, 1 EnterApollo, 2 ProductInfo, 3 EBPAInfo, 4 VideoPlay, 5
		// ImageSessInfo, 6 KnowledgeInfo, 7 NewLoginInfo; the userInfoct button relies on the
		// login page being last.
		IUIBase videoPlay=new VideoPlay(this);
		viewList = new ArrayList<IUIBase>();
		
		mNewsInfo = new NewsInfo(this);
		viewList.add(mNewsInfo);
		viewList.add(new EnterApollo(this));
		viewList.add(new ProductInfo(this));
		viewList.add(new EBPAInfo(this));
		viewList.add(videoPlay);
		viewList.add(new ImageSessInfo(this));
		mKnowledgeInfo = new KnowledgeInfo(this);
		viewList.add(mKnowledgeInfo);
		mLoginInfo = new NewLoginInfo(this);
		viewList.add(mLoginInfo);

		final PagerAdapter pagerAdapter = new PagerAdapter() {

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Each page is returned as its own View, so an identity comparison links a page
				// object to its view.
				return view == object;
			}

			@Override
			public int getCount() {
				return viewList.size();
			}

			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object) {

				// Detaches the page's view and calls destroy on it, but the IUIBase object stays
				// in viewList and is reused if the position is shown again.
				container.removeView(viewList.get(position).getView());
				viewList.get(position).destroy();
			}

			@Override
			public int getItemPosition(Object object) {
				// The default returns POSITION_UNCHANGED, so notifyDataSetChanged does not
				// re-create existing pages.
				return super.getItemPosition(object);
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				IUIBase baseui = viewList.get(position);
				View v = baseui.getView();

				// The view is added only when it has no parent and no child already has the tag
				// indexv_<position>, so a page is never added twice; addView throws for a view
				// that already has a parent.
				if (v.getParent() == null
						&& container.findViewWithTag("indexv_" + position) == null) {
					v.setTag("indexv_" + position);
					container.addView(v);
				}

				// initView runs on every instantiation, including after a position was destroyed
				// and comes back, not only the first time.
				if (baseui instanceof IUIBase) {
					baseui.initView(SunGodActivity.getInstance());
				}

				return v;
			}
		};
		viewPager.setAdapter(pagerAdapter);
		ViewPager.SimpleOnPageChangeListener onPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				IUIBase baseui = viewList.get(position);
				// Both header elements are reset to visible first. UserInfo and UserSetInfo pages
				// then hide the category button, and UserInfo and NewLoginInfo pages also remove
				// include1 from the layout with GONE.
				findViewById(R.id.categoryBut).setVisibility(View.VISIBLE);
				findViewById(R.id.include1).setVisibility(View.VISIBLE);
				if (baseui != null
						&& (baseui instanceof UserInfo || baseui instanceof UserSetInfo)) {
					findViewById(R.id.categoryBut)
							.setVisibility(View.INVISIBLE);
				}

				if (baseui != null
						&& (baseui instanceof UserInfo || baseui instanceof NewLoginInfo)) {
					findViewById(R.id.include1).setVisibility(View.GONE);
					findViewById(R.id.categoryBut)
							.setVisibility(View.INVISIBLE);
				}

				// Only page 0 lets a swipe anywhere open the menu; the other pages limit it to the
				// screen margin, so horizontal swipes there move the ViewPager.
				switch (position) {
				case 0:
					getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
					break;
				default:
					getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
					break;

				}

			}
		};
		viewPager.setOnPageChangeListener(onPageChangeListener);

		findViewById(R.id.homenavbut).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// An open search panel is slid away first, so it is not left showing over the
				// toggled menu.
				if (searchCTView.getVisibility() == View.VISIBLE) {
					toggleSearchView();
				}
				getSlidingMenu().toggle();
			}
		});

		findViewById(R.id.homenavbutct).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (searchCTView.getVisibility() == View.VISIBLE) {
					toggleSearchView();
				}
				getSlidingMenu().toggle();
			}
		});

		// Both search panel slides last 500 ms.
		seachViewTranslate.setDuration(500);
		revSeachViewTranslate.setDuration(500);

		findViewById(R.id.categoryBut).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View bv) {
						toggleSearchView();
					}
				});
		findViewById(R.id.categoryButct).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View bv) {
						toggleSearchView();
					}
				});;
		
		ViewUtil.setSecondListhener(getWindow().getDecorView(), false, false);
	
		((ImageView)findViewById(R.id.userindex)).setImageResource(R.drawable.user);
		
		findViewById(R.id.userInfoct).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Smooth-scrolls to the last page, which is the login page in the order built
				// above.
				viewPager.setCurrentItem(viewList.size()-1,true);
				
			}
		});
		
	}

	public ViewPager getViewPager() {
		return viewPager;
	}

	/**
	 * 切换搜索的内容.
	 */
	public void toggleSearchView() {
		// Needs initView to have run, since viewList and viewPager are null before then. A page
		// whose enableSearch returns false ignores the toggle. When the panel is opening, the
		// page's updateSearchView is called after the slide-in starts.
		Object v = viewList.get(viewPager.getCurrentItem());
		if (v instanceof IUIBase && !((IUIBase) v).enableSearch()) {
			return;
		}
		if (searchCTView.getVisibility() == View.VISIBLE) {
			ViewUtil.toggle(findViewById(R.id.searchCTView));
			findViewById(R.id.searchCTView).startAnimation(
					revSeachViewTranslate);
		} else {
			ViewUtil.toggle(findViewById(R.id.searchCTView));
			findViewById(R.id.searchCTView).startAnimation(seachViewTranslate);

			if (v instanceof IUIBase) {
				((IUIBase) v).updateSearchView();
			}
		}
	}

	/**
	 * 初始化注册方法
	 */
	public void initReg() {
		// Every entry here, DAOs included, goes through regService and is keyed by its interface's
		// name; getDao and getService read the same map, so either lookup finds any entry.
		Regeditor regditor = Regeditor.getInstance();
		regditor.regService(IUserDao.class, new UserDao(this));
		regditor.regService(IUserService.class, new UserService());

		// Auto-login starts as soon as the user DAO and service are registered, while the
		// remaining registrations continue on the main thread; when it finishes, loginHandler
		// refreshes the knowledge page on the UI thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				IUserService userService = ((IUserService) Regeditor
						.getInstance().getDao(IUserService.class));

				userService.autoLogin();

				loginHandler.sendEmptyMessage(1);
			}
		}).start();

		regditor.regService(IFavoriteDao.class, new FavoriteDao(this));
		regditor.regService(IVideoDao.class, new VideoDao(this));
		regditor.regService(IVideoService.class, VideoService.getinstance());
		regditor.regService(IFavoriteService.class, new FavoriteService());
		regditor.regService(IProductService.class, new ProductService());
		regditor.regService(INewsService.class, new NewsService());
		regditor.regService(INewestService.class, new NewestService());
		regditor.regService(IPictureAlbumService.class,
				new PictureAlbumService());
		regditor.regService(IMsgPublishService.class, new MsgPublishService());
		regditor.regService(ISharedService.class, new SharedService(this));
		regditor.regService(ISharedDao.class, new SharedDao(this));
		regditor.regService(IPictureAlbumDao.class, new PictureAlbumDao(this));
		regditor.regService(IKnowledgeService.class, new KnowledgeService());
		
		regditor.regService(IKnowledgeTwoService.class, new KnowledgeTwoService());
		
		// A second PictureAlbumService has its download state cleared with this context and then
		// replaces the instance registered above under the same key.
		IPictureAlbumService ps=new PictureAlbumService();
		ps.clearDlState(this);
		regditor.regService(IPictureAlbumService.class, ps);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both pages are null until the delayed initView has run. After the result is forwarded to
		// the login page, the news page refreshes its member display.
		if (mLoginInfo != null) {
			mLoginInfo.onActivityResult(requestCode, resultCode, data);
		}

		if (mNewsInfo != null) {
			mNewsInfo.updateLoginMember();
		}
	}

	public boolean isOnResume() {
		return isOnResume;
	}
}
