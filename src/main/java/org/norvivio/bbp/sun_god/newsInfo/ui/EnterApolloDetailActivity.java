/*
 * Shows one news item passed in the launching intent under "paramentity". onCreate fills the title
 * and starts loading the top image, then findFullInfo shows a progress dialog and fetches the full
 * item on a Timer thread. The result is posted to infoDetailHander, which runs on the main thread
 * and renders the content into the WebView. multNews is shared by all of these steps, and the
 * share button sends whatever it holds at click time.
 */
package org.norvivio.bbp.sun_god.newsInfo.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

import org.norvivio.bbp.sun_god.R;
import org.norvivio.bbp.sun_god.Regeditor;
import org.norvivio.bbp.sun_god.newsInfo.model.MultNews;
import org.norvivio.bbp.sun_god.newsInfo.service.INewsService;
import org.norvivio.bbp.sun_god.utils.AsynImageLoader;
import org.norvivio.bbp.sun_god.utils.ConfigEntity;
import org.norvivio.bbp.sun_god.utils.ViewUtil;

public class EnterApolloDetailActivity extends Activity {

	public MultNews multNews = null;
	private INewsService newsService = null;
	private ProgressDialog progressDialog = null;
	ConfigEntity config = ConfigEntity.getInstance();
	private TextView titleview = null;
	private WebView infoContentText = null;
	private ImageView topimgview = null;
	public AsynImageLoader synloader = AsynImageLoader.getInstance();
	private Button backBut = null;

	/**
	 * Runs on the main thread because the Handler is created with the activity. It replaces
	 * multNews with the fetched entity even when that is null, so the share button acts on the
	 * fetched copy from then on.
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
		setContentView(R.layout.enterapollodetail);

		// getExtras() must be non-null and hold "paramentity" before initViews runs, because
		// initViews reads the title and media path from it straight away.
		multNews = (MultNews) getIntent().getExtras().get("paramentity");

		newsService = Regeditor.getInstance().getService(INewsService.class);
		initViews();

		// Runs after initViews because showInfoContent writes into infoContentText, which
		// getWebView assigns during initViews.
		findFullInfo();
	}

	private void initViews() {
		titleview = (TextView) findViewById(R.id.newsDetailTitle);
		titleview.setText(multNews.getTitle());
		topimgview = (ImageView) findViewById(R.id.topimgview);
		// Only the ImageView overload of the callback does anything; a null bitmap leaves the
		// layout's image as it was.
		synloader.loadImageAsyn(topimgview, multNews.getMediaPath(), new AsynImageLoader.ImageCallback() {

			@Override
			public void loadImage(String url, Bitmap bitmap) {

			}

			@Override
			public void loadImage(ImageView imgv, String url, Bitmap bitmap) {
				if (bitmap != null) {
					imgv.setImageBitmap(bitmap);
				}
			}

			@Override
			public void loadImage(int state, String filePath, Bitmap bitmap) {

			}
		}, true);
		getWebView();
		backBut = (Button) findViewById(R.id.listbut);
		backBut.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ViewUtil.setSecondListhener(this.findViewById(R.id.enterapollobottom), false, true);

		this.findViewById(R.id.sharedbut).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The success toast appears only if shareMe returns without throwing; any
				// exception goes to the failure toast instead.
				try {
					newsService.shareMe(multNews, v.getContext());
					Toast.makeText(v.getContext(), "分享成功", Toast.LENGTH_SHORT).show();
				} catch (Exception ex) {
					try {
						ex.printStackTrace();
						Toast.makeText(v.getContext(), "分享失败", Toast.LENGTH_SHORT).show();
					} catch (Exception ex1) {
						ex1.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * Looks up the WebView once and caches it, so later calls skip the setup. It turns on zoom and
	 * sets margins of 5 left/right and 3 top/bottom.
	 */
	private WebView getWebView() {
		if (infoContentText == null) {
			infoContentText = (WebView) findViewById(R.id.enterapollowebview);
			WebSettings settings = infoContentText.getSettings();
			settings.setBuiltInZoomControls(true);
			settings.setSupportZoom(true);
			LayoutParams txp3 = new LayoutParams(LayoutParams.FILL_PARENT,
					LayoutParams.WRAP_CONTENT);
			txp3.setMargins(5, 3, 5, 3);

			infoContentText.setLayoutParams(txp3);
		}
		return infoContentText;
	}

	public void proInfo() {
	}

	public void showMultNews() {
		if (multNews != null) {
			progressDialog = ProgressDialog.show(this, "数据加载", "正在努力加载...");
		}
	}

	/**
	 * The dialog is cancelled before the null check, so it closes even when the fetch produced no
	 * entity.
	 */
	private void showInfoContent() {
		if (progressDialog != null) {
			progressDialog.cancel();
		}
		if (multNews != null) {
			multNews.proContentImgUrl(ConfigEntity.getInstance().server);
			// Wraps the content in a styled div: with a font size of 16 the style becomes
			// "line-height:150%;font-size:16px". proContentImgUrl is given the configured server
			// before the content is read.
			String html = "<div style='line-height:150%;font-size:" + config.getFontSize() + "px'>"
					+ multNews.getContent() + "</div>";
			infoContentText.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
			infoContentText.requestFocus();
			infoContentText.setFocusableInTouchMode(true);
		}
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

	/**
	 * Always returns null; the result arrives later through infoDetailHander. The task runs once,
	 * 100 ms after scheduling, on the Timer's background thread.
	 */
	private MultNews findFullInfo() {
		progressDialog = ProgressDialog.show(this, "数据加载", "正在努力加载...");

		Timer t = new Timer();
		t.schedule(new TimerTask() {
			@Override
			public void run() {
				MultNews tempEntity = newsService.findNewsDetail(multNews);
				Message msg = infoDetailHander.obtainMessage();
				msg.obj = tempEntity;
				infoDetailHander.sendMessage(msg);
			}
		}, 100);
		return null;
	}

}
