/*
 * Shows a logged-in member a paged list of knowledge entries, with a scrolling strip of top images
 * above it, or a news list filtered by a category picked from the activity's search list. The
 * constructor and onResume check the login state through the user service and, once a member is
 * logged in, start a load. Each load runs a service call on a Timer thread and sends the result to
 * infoHandler, which updates the adapter, the footer and the image strip on the handler's thread.
 * The fields dataType, nopermission and categoryLis are written on timer threads and read in the
 * handlers.
 */
package org.norvivio.bbp.sun_god.knowledge.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.norvivio.bbp.sun_god.R;
import org.norvivio.bbp.sun_god.Regeditor;
import org.norvivio.bbp.sun_god.SunGodActivity;
import org.norvivio.bbp.sun_god.adaptors.BaseUIBase;
import org.norvivio.bbp.sun_god.event.LoginStateChangeEvent;
import org.norvivio.bbp.sun_god.knowledge.adaptors.KnowledgeItemApdaptor;
import org.norvivio.bbp.sun_god.knowledge.adaptors.SearchItemAdaptor;
import org.norvivio.bbp.sun_god.knowledge.exceptions.NoPermissionException;
import org.norvivio.bbp.sun_god.knowledge.model.KnowledgeCategory;
import org.norvivio.bbp.sun_god.knowledge.model.KnowledgeEntity;
import org.norvivio.bbp.sun_god.knowledge.service.IKnowledgeService;
import org.norvivio.bbp.sun_god.knowledge.service.IKnowledgeTwoService;
import org.norvivio.bbp.sun_god.ui.PullRefNableListView;
import org.norvivio.bbp.sun_god.ui.imgScroll.ImageScrollViewPagerKnowledge;
import org.norvivio.bbp.sun_god.userinfo.service.IUserService;
import org.norvivio.bbp.sun_god.userinfo.ui.model.MemberEntity;
import org.norvivio.bbp.sun_god.utils.NetUtils;
import org.norvivio.bbp.sun_god.utils.ProgransShowUtil;
import org.norvivio.bbp.sun_god.utils.StringUtil;

/**
 * 描述：知识文档界面
 */
public class KnowledgeInfo extends BaseUIBase<KnowledgeCategory> {

	private RelativeLayout newLayout = null;
	private LinearLayout topImgsLayout = null;
	private ListView viewList = null;
	private ListView searchListView = null;

	private ProgransShowUtil progressDialog = new ProgransShowUtil();

	private KnowledgeItemApdaptor knowledgesAdaptor = null;

	private SearchItemAdaptor searchItemAdaptor = null;

	private KnowledgeEntity paramEntity = new KnowledgeEntity();

	private KnowledgeEntity newsEntity = new KnowledgeEntity();

	/**
	 * Chooses what loadData fetches; findKnowledges sets it to 1 and findNews sets it to 0.
	 */
	private int dataType = 1; // 1-知识 0-新闻

	private KnowledgeCategory activeCategory;

	private ImageScrollViewPagerKnowledge imgscrollview;

	/**
	 * Set on a timer thread when a service call throws NoPermissionException; infoHandler then
	 * calls checkMemberLeve to show the no-permission text.
	 */
	private boolean nopermission = false;

	/**
	 * Created while the view is being built, so posts run on that thread's looper; the logout
	 * listener uses it to return to the UI thread.
	 */
	final Handler cwjHandler = new Handler();

	private MemberEntity member;

	/**
	 * 注销后在UI线程中刷新登陆状态
	 */
	final Runnable mUpdateResults = new Runnable() {
		public void run() {
			checkLoginState(false);
		}
	};

	TextView tvUnlogin;

	private boolean isLogon;

	public KnowledgeInfo(Context contex) {
		super(contex);
		if (newLayout == null) { // 如果没有加载过，则加载，否则用原来的。
			newLayout = (RelativeLayout) LayoutInflater.from(contex).inflate(R.layout.fragment_knowledge, null);
			topImgsLayout = (LinearLayout) newLayout.findViewById(R.id.topImgLayout);
			viewList = (ListView) newLayout.findViewById(R.id.lvKnowledges);
			// The search list is looked up in the activity's own layout, not in the inflated
			// fragment layout, because it is shared with the activity's search panel.
			searchListView = (ListView) SunGodActivity.getInstance().findViewById(R.id.searchListView);

			TextView tvModelName = (TextView) newLayout.findViewById(R.id.topModelName);

			// Index 6 of the activity's modelNames array is the title of this section.
			tvModelName.setText(SunGodActivity.getInstance().modelNames[6]);

			tvUnlogin = (TextView) newLayout.findViewById(R.id.tvKnowledgeInfoUnlogin);
		}
		isLogon = false;// 先当没有登陆

		checkLoginState(true);
		bindData();

		checkMemberLeve();

		// Data is only requested when checkLoginState found a member; otherwise onResume retries
		// later.
		if (isLogon) {
			loadData();
		}

		regeditListener(new LoginStateChangeEvent() {
			public void fireEvent(int eventType, Object eventResult) {
				if (eventType == LoginStateChangeEvent.LOGINSTATCHANGE) {
					// Only the "logout" result is handled here; a login is picked up by onResume
					// instead.
					if ("logout".equals(eventResult.toString())) {
						cwjHandler.post(mUpdateResults);// 注销成功，改变UI显示效果
					}
				}
			}

		});
	}

	/**
	 * 检查用户权限
	 * 
	 * 
	 * @return
	 */
	private boolean checkMemberLeve() {
		// Does nothing while logged out, because checkLoginState has already hidden the list in
		// that case.
		if (isLogon) {
			if (nopermission) {
				tvUnlogin.setVisibility(View.VISIBLE);
				viewList.setVisibility(View.GONE);
				tvUnlogin.setText("此版块还未给您授权浏览");
				topImgsLayout.setVisibility(View.GONE);
			} else {
				topImgsLayout.setVisibility(View.VISIBLE);
				tvUnlogin.setVisibility(View.GONE);
				viewList.setVisibility(View.VISIBLE);
				this.isValid = true;
			}
		}
		return false;
	}

	@Override
	public RelativeLayout getView() {
		return this.newLayout;
	}

	private void bindData() {
		// The image scroller is wrapped in a LinearLayout and used as the list header, so it
		// scrolls with the entries.
		topImgsLayout.removeAllViews();
		imgscrollview = new ImageScrollViewPagerKnowledge(this.topImgsLayout.getContext(), null);

		imgscrollview.imgScaletype = ImageView.ScaleType.CENTER_CROP;
		imgscrollview.setSlidingmenu(SunGodActivity.getInstance().getSlidingMenu());
		LinearLayout hl = new LinearLayout(newLayout.getContext());
		hl.addView(imgscrollview);
		this.viewList.addHeaderView(hl);

		// The header and footer are added before setAdapter, which older ListView versions
		// require.
		this.viewList.addFooterView(loadingView);

		List<KnowledgeEntity> lis = new ArrayList<>();

		knowledgesAdaptor = new KnowledgeItemApdaptor(this.newLayout.getContext(), lis);
		this.viewList.setAdapter(knowledgesAdaptor);

		imgscrollview.setItemclickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				KnowledgeEntity entity = imgscrollview.getActiveImgObj();
				if (entity != null) {
					KnowledgeInfo.showKnowledgeDetail(entity);
				}
			}
		});

		// This cast requires the lvKnowledges view in the layout to be a PullRefNableListView.
		pullRefNableListView = (PullRefNableListView) KnowledgeInfo.this.viewList;
		this.extendListViewWithLoadData();
	}

	public void findKnowledges() {
		dataType = 1;
		// Being logged out and having no network both lead to the same "noNet" message, so the
		// handler shows the network toast in either case.
		if (checkLoginState(true) && NetUtils.isConenctedNet(ucontext)) {

			Timer t = new Timer();
			t.schedule(new TimerTask() {
				@Override
				public void run() {
					// Clears any category set by a search item, so this call loads all knowledge
					// together with the top images (isShowTop = 1).
					paramEntity.setCategoryId(null);
					paramEntity.setIsShowTop(1);
					List[] tempLis = null;
					try {
						nopermission = false;
						// The result array holds the entry list at index 0 and the top-image list
						// at index 1. Any other exception leaves tempLis null, which the handler
						// treats as an empty page.
						tempLis = knowledgeTwoService.findWithTopimgsNews(paramEntity, page, pageSize, new String[] {});
					} catch (Exception e) {
						if (e instanceof NoPermissionException) {
							nopermission = true;
						}
					}
					Message msg = infoHandler.obtainMessage();
					msg.obj = tempLis;
					infoHandler.sendMessage(msg);
				}
			}, 1);
		} else {
			Message msg = infoHandler.obtainMessage();
			msg.obj = "noNet";
			infoHandler.sendMessage(msg);
		}

	}

	public void findNews() {
		dataType = 0;
		nopermission = false;
		Timer t = new Timer();
		t.schedule(new TimerTask() {
			@Override
			public void run() {
				List[] tempLis = null;
				try {
					nopermission = false;
					// The single news list is wrapped in a one-element array, so the handler adds
					// it to the list but never changes the image strip.
					tempLis = new ArrayList[] { (ArrayList) newsService.findNews(newsEntity, page, pageSize,
							new String[] {}) };
				} catch (Exception e) {
					if (e instanceof NoPermissionException) {
						nopermission = true;
					}
				}
				Message msg = infoHandler.obtainMessage();
				msg.obj = tempLis;
				infoHandler.sendMessage(msg);
			}
		}, 1);
	}

	@Override
	protected void loadData() {
		if (dataType == 1) {
			this.findKnowledges();
		} else {
			this.findNews();
		}
	}

	private Handler infoHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			if (progressDialog != null) {
				progressDialog.cancel();
			}
			// Ends the pull-to-refresh animation for every message, including failures.
			pullRefNableListView.finishRefreshing();

			if (msg.obj instanceof java.lang.String) {
				String mstr = (String) msg.obj;
				if ("noNet".equals(mstr)) {
					Toast.makeText(newLayout.getContext(), "您当前的网络不可用", Toast.LENGTH_SHORT).show();
				}
				afterLoadData(null);// 调用失败后函数 ，用于显示无网络
			} else {
				if (nopermission) {
					checkMemberLeve();
				}
				List[] entityLis = (List[]) msg.obj;
				if (entityLis != null && entityLis.length > 0) {
					// The loading footer is shown only while more pages remain; the count check
					// stops it from being added twice.
					if (pager.isLastPage()) {
						viewList.removeFooterView(loadingView);
					} else {
						if (viewList.getFooterViewsCount() <= 0) {
							viewList.addFooterView(loadingView);
						}
					}
					if (entityLis[0] != null) {
						// When refreshing, the old rows are cleared first so that the reloaded
						// first page replaces them instead of being appended.
						if (refreshing) {
							knowledgesAdaptor.removeAllNews();
						}
						knowledgesAdaptor.addNews((List<KnowledgeEntity>) entityLis[0]);
					}

					// Images are replaced only when index 1 exists and is not empty, so a result
					// without images keeps the current strip.
					if (entityLis.length > 1 && entityLis[1] != null && !entityLis[1].isEmpty()) {
						imgscrollview.setImgs((List<KnowledgeEntity>) entityLis[1]);
					}
					afterLoadData((List<KnowledgeEntity>) entityLis[0]);

				} else {
					// On a null or empty result, afterLoadData marks the last page and ends the
					// load or refresh. The loading footer is always removed.
					afterLoadData(null);
					viewList.removeFooterView(loadingView);
				}
			}

		}
	};
	/**
	 * Receives the category list loaded by updateSearchView; a null or empty list only shows the
	 * "no more information" toast.
	 */
	private Handler categoryHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (progressDialog != null) {
				progressDialog.cancel();
			}
			if (categoryLis == null || categoryLis.isEmpty()) {
				Toast.makeText(newLayout.getContext(), "没有更多信息", Toast.LENGTH_SHORT).show();
			} else {
				updateSearchView(categoryLis);
			}
		}
	};

	private IKnowledgeTwoService knowledgeTwoService = null;
	private IKnowledgeService newsService = null;

	public void refreshData() {
	}

	private IUserService userService = null;
	{
		knowledgeTwoService = Regeditor.getInstance().getService(IKnowledgeTwoService.class);
		newsService = Regeditor.getInstance().getService(IKnowledgeService.class);
		userService = Regeditor.getInstance().getService(IUserService.class);
	}

	public ListView getViewList() {
		return viewList;
	}

	@Override
	public int getUICode() {
		return 0;
	}

	public void updateSearchView(List<KnowledgeCategory> categoryLis) {
		searchItemAdaptor = new SearchItemAdaptor(newLayout.getContext(), categoryLis);
		searchListView.setAdapter(searchItemAdaptor);
		searchItemAdaptor.notifyDataSetChanged();
		if (categoryLis != null && !categoryLis.isEmpty()) {
			searchItemAdaptor.setItemDoSearchListener(new searchItemClickListener());
		}
	}

	@Override
	public void updateSearchView() {
		// isValid is false while logged out, so the search panel gets an empty list and never
		// calls the category service.
		if (!isValid) {
			categoryLis = new ArrayList<KnowledgeCategory>();
			updateSearchView(categoryLis);
		} else {
			// Categories are fetched only once and then reused from categoryLis.
			if (categoryLis != null && !categoryLis.isEmpty()) {
				updateSearchView(categoryLis);
			} else {
				Timer t = new Timer();
				t.schedule(new TimerTask() {
					@Override
					public void run() {
						Message msg = categoryHandler.obtainMessage();
						KnowledgeCategory nc = new KnowledgeCategory();
						// categoryLis is assigned on the timer thread before the message is sent,
						// so the handler reads the new list.
						categoryLis = newsService.findCategory(nc);
						if (categoryLis != null) {
							// The prepended "全部" (all) entry gets only a name. In the click
							// listener, an entry whose id fails StringUtil.isValid loads all
							// knowledge instead of news.
							nc.setCname("全部");
							categoryLis.add(0, nc);
						}
						msg.obj = categoryLis;
						categoryHandler.sendMessage(msg);
					}
				}, 1);

			}
		}
	}

	public static void showKnowledgeDetail(KnowledgeEntity knowledge) {
		Intent intent = getDetialShowIntent(knowledge);
		SunGodActivity.getInstance().startActivity(intent);
	}

	/**
	 * putExtra needs KnowledgeEntity to be Serializable or Parcelable; the detail activity reads
	 * it back under the key "knowledgeparamentity".
	 */
	public static Intent getDetialShowIntent(KnowledgeEntity knowledge) {
		Intent intent = new Intent(SunGodActivity.getInstance(), KnowledgeDetailActivity.class);
		intent.putExtra("knowledgeparamentity", knowledge);
		return intent;

	}

	public void onResume() {
		// A logged-in page is not reloaded on resume; only a page that was logged out checks again
		// and loads once a member appears.
		if (!isLogon) {// 若没有登陆，则重新检查登陆状态
			checkLoginState(true);
			if (isLogon) {
				loadData();// 加载数据
			}
			isFirstLoad = false;
		}
	}

	private boolean checkLoginState(boolean needFindData) {
		// The logged-in state depends only on whether the user service returns a member.
		member = userService.getMember();
		isLogon = false;// 先当没有登陆
		if (member != null) {
			isLogon = true;
		}
		tvUnlogin.setVisibility(isLogon ? View.GONE : View.VISIBLE);
		if (isLogon) {// 若已经登陆，显示列表并检查权限
			this.isValid = true;
			viewList.setVisibility(View.VISIBLE);
			checkMemberLeve();
		} else {
			viewList.setVisibility(View.GONE);
			this.isValid = false;
		}
		return isLogon;
	}

	@Override
	public boolean enableSearch() {
		checkLoginState(false);
		// Returns the member found by the call above, so search is enabled only while someone is
		// logged in.
		return this.member != null;
	}

	@SuppressWarnings("rawtypes")
	class searchItemClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The search adaptor stores each row's position in the view tag; it is used here to
			// look up the category.
			int pos = (Integer) v.getTag();
			KnowledgeCategory nc = searchItemAdaptor.getItem(pos);

			// Clears the rows and resets page to 0 before loading, so the chosen category starts
			// from its first page.
			knowledgesAdaptor.removeAllNews();
			page = 0;
			if (nc != null && StringUtil.isValid(nc.getId())) {
				activeCategory = nc;
				if (paramEntity == null) {
					paramEntity = new KnowledgeEntity();
				}
				paramEntity.setCategoryId(nc.getId());

				// The category is set on both parameter entities, but only newsEntity is used by
				// findNews.
				newsEntity.setCategoryId(nc.getId());

				findNews();
			} else {
				findKnowledges();
			}
		}
	}

	/**
	 * Sets the list height from a fixed row height instead of measuring each row: count ×
	 * newitemctheight + divider × (count − 1). For example, 3 rows of 40px with a 1px divider give
	 * 120 + 2 = 122.
	 */
	public void setListViewHeightBasedOnChildren(ListView listView) {
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter != null) {
			int totalHeight = 0;
			Resources r = getViewList().getResources();

			for (int i = 0; i < listAdapter.getCount(); i++) {
				// The cast to int is applied at each step, so any fractional part of the dimension
				// is dropped on every row.
				totalHeight = (int) (totalHeight + r.getDimension(R.dimen.newitemctheight));
			}

			// The cast below requires the list's layout params to be MarginLayoutParams; with
			// other params it throws ClassCastException.
			ViewGroup.LayoutParams params = listView.getLayoutParams();
			params.height = totalHeight + listView.getDividerHeight() * (listAdapter.getCount() - 1);
			((ViewGroup.MarginLayoutParams) params).setMargins(10, 10, 10, 10);
			listView.setLayoutParams(params);
		}

	}
}
