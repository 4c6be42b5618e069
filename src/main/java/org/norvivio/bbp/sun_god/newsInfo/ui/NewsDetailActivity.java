/*
 * Shows one news item in a WebView, either by loading its shared web address directly or by
 * fetching the full content and rendering it. onCreate reads the intent extras and picks between
 * those paths. The fetch path goes through findFullInfo, whose Timer task hands the result to
 * infoDetailHander on the main thread, and showInfoContent then builds the HTML. getWebView
 * configures the WebView once, including JavaScript, a touch listener and a cookie copied from
 * HttpTool.myCookie. Favorite, share and back buttons act on the current multNews.
 */
package org.norvivio.bbp.sun_god.newsInfo.ui;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

import org.norvivio.bbp.sun_god.R;
import org.norvivio.bbp.sun_god.Regeditor;
import org.norvivio.bbp.sun_god.newsInfo.model.MultNews;
import org.norvivio.bbp.sun_god.newsInfo.service.INewsService;
import org.norvivio.bbp.sun_god.receiver.NewDataReceiver;
import org.norvivio.bbp.sun_god.utils.ConfigEntity;
import org.norvivio.bbp.sun_god.utils.HttpTool;
import org.norvivio.bbp.sun_god.utils.ProgransShowUtil;
import org.norvivio.bbp.sun_god.utils.StringUtil;
import org.norvivio.bbp.sun_god.utils.ViewUtil;

public class NewsDetailActivity extends Activity {

	public MultNews multNews = null;
	private INewsService newsService = null;
	/**
	 * Created once with the activity and reused for every show and cancel call.
	 */
	private ProgransShowUtil progressDialog = new ProgransShowUtil();
	ConfigEntity config = ConfigEntity.getInstance();
	private TextView titleview = null;
	private TextView dateview = null;
	private WebView infoContentText = null;
	private View bottomct;
	private View topct;
	/**
	 * Takes the fetched entity from the message, so an empty message sets multNews to null and
	 * only the dialog gets cancelled.
	 */
	private Handler infoDetailHander = new Handler() {
		public void handleMessage(Message msg) {
			multNews = (MultNews) msg.obj;
			showInfoContent();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.newsdetail);

		multNews = (MultNews) getIntent().getExtras().get("paramentity");
		Object isResearch = getIntent().getExtras().get("isResearch");
		newsService = Regeditor.getInstance()
				.getService(INewsService.class);

		String isPushInfo = getIntent().getExtras().getString("isPush");
		int nid = getIntent().getIntExtra("nid",-1);
		

		initViews();
		if (isResearch != null && isResearch.toString().equals("1")
				&& multNews != null && isWebUrl(multNews.getSharedUrl())) {
			getWebView().loadUrl(multNews.getSharedUrl(), null);
		}else if(StringUtil.isValid(isPushInfo)&&multNews!=null&&StringUtil.isValid(multNews.getSharedUrl())&&multNews.getSharedUrl().matches("https?://.*")){
			getWebView().loadUrl(multNews.getSharedUrl(), null);
		} else {
			findFullInfo();
		}
		getWebView().setWebChromeClient(new WebChromeClient());
		ViewUtil.setSecondListhener(this.findViewById(R.id.butct), true, true);
	}

	private static boolean isWebUrl(String url) {
		if (url == null) {
			return false;
		}
		String scheme = Uri.parse(url).getScheme();
		return "http".equalsIgnoreCase(scheme)
				|| "https".equalsIgnoreCase(scheme);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Runs after the activity is torn down so NewDataReceiver receives the finishing activity
		// as context.
		NewDataReceiver.checkIsPushForOpenSunGodActivity(this);
	}

	private void initViews() {
		titleview = (TextView) findViewById(R.id.newsDetailTitle);
		dateview = (TextView) findViewById(R.id.datetext);
		topct = this.findViewById(R.id.topct);
		bottomct = this.findViewById(R.id.butct);
		getWebView();
		this.findViewById(R.id.favoritebut).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							newsService.favoriteMe(multNews);
							Toast.makeText(v.getContext(), "收藏成功",
									Toast.LENGTH_SHORT).show();
						} catch (Exception ex) {
							Toast.makeText(v.getContext(), "收藏失败",
									Toast.LENGTH_SHORT).show();
						}

					}
				});

		this.findViewById(R.id.sharedbut).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							newsService.shareMe(multNews, v.getContext());
							Toast.makeText(v.getContext(), "分享成功",
									Toast.LENGTH_SHORT).show();
						} catch (Exception ex) {
							ex.printStackTrace();
							Toast.makeText(v.getContext(), "分享失败",
									Toast.LENGTH_SHORT).show();

						}
					}
				});
		this.findViewById(R.id.backbut).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
	}

	/**
	 * All setup happens only on the first call; later calls return the cached view.
	 */
	private WebView getWebView() {
		if (infoContentText == null) {
			infoContentText = (WebView) findViewById(R.id.newsContentWebView);
			WebSettings settings = infoContentText.getSettings();
			settings.setBuiltInZoomControls(false);
			settings.setSupportZoom(true);
			settings.setJavaScriptCanOpenWindowsAutomatically(true);// 用javascript打开新窗口
			settings.setJavaScriptEnabled(true);
			infoContentText.getSettings().setBuiltInZoomControls(true);
			infoContentText.setWebViewClient(new WebViewClient() {
				@Override
				public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
					super.onUnhandledKeyEvent(view, event);
				}
			});
			infoContentText.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Masking strips the pointer-index bits so DOWN and MOVE are matched by type.
					// Returning false lets the WebView still handle scrolling and zooming itself.
					switch ((event.getAction() & MotionEvent.ACTION_MASK)) {
					case MotionEvent.ACTION_DOWN:
						y = event.getY();
						System.out.println("webview 得到按下时的Y值" + y);
						break;
					case MotionEvent.ACTION_MOVE:
						// Compares against the y saved on ACTION_DOWN: a smaller current y means
						// an upward swipe.
						if ((y) > event.getY()) {
							System.out.println("webview 向上滑动");
							infoContentText.postInvalidate();
						} else if (event.getY() > (y)) {

							System.out.println("webview 向下滑动");
							infoContentText.postInvalidate();

						}
						break;
					default:
						break;
					}
					return false;
				}
			});
			WebViewClient client = new WebViewClient() {
				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
				}
			};
			infoContentText.setWebViewClient(client);
			infoContentText.setWebChromeClient(new WebChromeClient() {
				@Override
				public void onProgressChanged(WebView view, int newProgress) {
					super.onProgressChanged(view, newProgress);
				}
			});
			// createInstance must run before CookieSyncManager.getInstance() is called for the
			// sync below.
			CookieSyncManager.createInstance(this);
			CookieManager cookieManager = CookieManager.getInstance();

			if (HttpTool.myCookie != null) {
				StringBuilder sbuild = new StringBuilder();
				// Builds "name=value; domain=d" from the shared cookie. For example, name n, value
				// v and domain d give "n=v; domain=d", stored under d so pages loaded from that
				// domain send it.
				sbuild.append(HttpTool.myCookie.getName()).append("=");
				sbuild.append(HttpTool.myCookie.getValue()).append("; ");
				sbuild.append("domain=").append(HttpTool.myCookie.getDomain());
				String cookieString = sbuild.toString();

				cookieManager.setCookie(HttpTool.myCookie.getDomain(),
						cookieString);
				CookieSyncManager.getInstance().sync();
			}
			// Asks parent views not to intercept this view's touch events, so the WebView keeps
			// its drags.
			infoContentText.requestDisallowInterceptTouchEvent(true);

		}
		return infoContentText;
	}

	/**
	 * Touch position shared across listener calls: written on ACTION_DOWN and read on each
	 * ACTION_MOVE.
	 */
	private float y = 0;

	public void proInfo() {
	}

	public void showMultNews() {
		if (multNews != null) {
			progressDialog.show(this, "数据加载", "正在努力加载...");

		}
	}

	/**
	 * Fills the native title and date views, then renders the HTML header from getTitleHtmlInfo
	 * followed by the content. getTitleHtmlInfo reads multNews, so it must not run while multNews
	 * is null.
	 */
	private void showInfoContent() {
		if (progressDialog != null) {
			progressDialog.cancel();
		}
		if (multNews != null) {
			titleview.setText(multNews.getTitle());
			dateview.setText(multNews.getDateStr());
			multNews.proContentImgUrl(ConfigEntity.getInstance().server);
			String html = "<div style='line-height:150%;font-size:"
					+ config.getFontSize() + "px'>" + this.getTitleHtmlInfo()
					+ multNews.getContent() + "</div>";
			infoContentText.loadDataWithBaseURL(null, html, "text/html",
					"utf-8", null);
			infoContentText.requestFocus();
			infoContentText.setFocusableInTouchMode(true);
		}
	}

	public String getTitleHtmlInfo() {

		// Builds a grey row with the creation date on the left and the read count pinned
		// top-right, then a bold title row. Only the title is HTML-escaped, and a null title
		// becomes an empty string.
		StringBuffer sb = new StringBuffer();
		sb.append("<div>");
		sb.append(
				"<div style='color:#c0c0c0;border-bottom:1px solid #c0c0c0;padding:5px 0px;position:relative;'>")
				.append("<div style=''>")
				.append(multNews.getCreateDateStr()).append("</div>")
				.append("<div style='position:absolute;top:2px;right:1px;font-size:12px;'>阅读："
						+ multNews.getReadNumberOfTime() + "</div>")
				.append("</div>");
		sb.append(
				"<div style='font-size:18px;font-weight:bold;foncolor:#c0c0c0;font-weight:bold;border-bottom:1px solid #c0c0c0;padding:10px 0px;'>")
				.append(TextUtils.htmlEncode(multNews.getTitle() == null ? ""
						: multNews.getTitle())).append("</div>");
		sb.append("</div>");
		return sb.toString();
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		return true;
	}

	public MultNews getMultNews() {
		return multNews;
	}

	public void setMultNews(MultNews multNews) {
		this.multNews = multNews;
	}

	private MultNews findFullInfo() {
		progressDialog.show(this, "数据加载", "正在努力加载...");

		Timer t = new Timer();
		t.schedule(new TimerTask() {
			@Override
			public void run() {
				// If the service reference is missing, it is fetched again from Regeditor before
				// use. Any exception sends an empty message, whose null obj clears multNews and
				// leaves the page blank while still closing the dialog.
				try {
					if (newsService == null) {
						Log.e("newsdetail", "发现新闻服务为空");
						newsService = Regeditor.getInstance()
								.getService(INewsService.class);
					}
					MultNews tempEntity = newsService
							.findNewsDetail(multNews);
					Message msg = infoDetailHander.obtainMessage();
					msg.obj = tempEntity;
					infoDetailHander.sendMessage(msg);
				} catch (Exception ex) {
					ex.printStackTrace();
					infoDetailHander.sendEmptyMessage(0);
				}
			}
		}, 100);
		return null;
	}

}
