/*
 * Shows the details of one video passed under "paramentity": its title, a thumbnail loaded
 * asynchronously, an HTML description in a WebView, and buttons to play, download, favorite and
 * share. Play opens PlayVideoActivity, first asking for confirmation when NetUtils.is3rd reports a
 * mobile network. Download is wired only when the video service says the file is not yet stored.
 * Its first click registers a DownloadReciver for broadcasts whose action is this class's name,
 * and proDownloadInfo turns progress codes into status text. The static instance lets other code
 * reach the newest screen.
 */
package org.norvivio.bbp.sun_god.videoSee.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import org.norvivio.bbp.sun_god.R;
import org.norvivio.bbp.sun_god.Regeditor;
import org.norvivio.bbp.sun_god.receiver.NewDataReceiver;
import org.norvivio.bbp.sun_god.ushare.UShare;
import org.norvivio.bbp.sun_god.utils.Alert;
import org.norvivio.bbp.sun_god.utils.AsynImageLoader;
import org.norvivio.bbp.sun_god.utils.DownloadButtonClickListener;
import org.norvivio.bbp.sun_god.utils.ImgUtil;
import org.norvivio.bbp.sun_god.utils.NetUtils;
import org.norvivio.bbp.sun_god.utils.ViewUtil;
import org.norvivio.bbp.sun_god.videoSee.model.VideoEntity;
import org.norvivio.bbp.sun_god.videoSee.receiver.DownloadReciver;
import org.norvivio.bbp.sun_god.videoSee.service.CountService;
import org.norvivio.bbp.sun_god.videoSee.service.IVideoService;
import org.norvivio.bbp.sun_god.videoSee.service.VideoService;

public class VideoDetailInfoActivity extends Activity {
	private VideoEntity videoEntity = null;
	private ImageView videoImg;

	/**
	 * onCreate sets this to the newest screen, and onDestroy leaves it unchanged.
	 */
	private static VideoDetailInfoActivity intstance;

	private String TAG = VideoDetailInfoActivity.class.getName();
	public AsynImageLoader synloader = AsynImageLoader.getInstance();
	private WebView infoContentText = null;
	private IVideoService videoservice = VideoService.getinstance();
	Regeditor regditor = Regeditor.getInstance();
	private DownloadReciver downreceiver = null;
	private TextView downloadText;
	/**
	 * Set only when the video is not yet downloaded. The download button delegates to it after
	 * making sure the receiver is registered.
	 */
	private View.OnClickListener downclicklistener = null;

	public static VideoDetailInfoActivity getInstance() {
		return intstance;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Alert.closeDialog();
		// The receiver is created lazily on the first download click, so it is unregistered only
		// when that click happened.
		if (downreceiver != null) {
			this.unregisterReceiver(downreceiver);
		}
		NewDataReceiver.checkIsPushForOpenSunGodActivity(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		intstance = this;
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.videodetailinfo);
		downloadText = ((TextView) findViewById(R.id.vdoowntext));
		// Same precondition as PlayVideoActivity: the extras must hold the entity under
		// "paramentity". bindViewData reads it, so this line must come first.
		videoEntity = (VideoEntity) getIntent().getExtras().get("paramentity");
		bindViewData();
		ViewUtil.setSecondListhener(findViewById(R.id.vbottomct), true, true);
	}

	public void bindViewData() {
		// With no entity, nothing is bound and none of the buttons gets a listener.
		if (videoEntity != null) {
			getWebView();
			((TextView) findViewById(R.id.videoview_title)).setText(videoEntity
					.getTitle());
			((ImageView) findViewById(R.id.backtovideindeximgb))
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							finish();
						}
					});
			videoImg = (ImageView) findViewById(R.id.videoImg);
			// Only the three-argument overload with the ImageView sets the bitmap, and a null
			// bitmap leaves the view unchanged. The other two overloads ignore results.
			synloader.loadImageAsyn(videoImg, videoEntity.getMediaPath(),
					new AsynImageLoader.ImageCallback() {

						@Override
						public void loadImage(String imageUrl, Bitmap imgBitmap) {
						}

						public void loadImage(ImageView imgv, String imageUrl,
								Bitmap imgBitmap) {
							if (imgBitmap != null) {
								imgv.setImageBitmap(imgBitmap);
							}
						}

						@Override
						public void loadImage(int index, String imageUrl,
								Bitmap imgBitmap) {
						}
					}, true);
			findViewById(R.id.playvideoimg).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(final View v) {
							// On mobile data the user must confirm first: Continue calls
							// playVideo, and Cancel closes the dialog after ImgUtil.setClosable.
							if (NetUtils.is3rd(v
									.getContext())) {
								new AlertDialog.Builder(v.getContext())
										.setTitle("网络提醒")
										.setMessage(
												"您正在使用2G/3G网络，视频下载将会产生较大流量费用(由运营商收取)，是否继续？")
										.setPositiveButton(
												"继续",
												new DialogInterface.OnClickListener() {

													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														playVideo();
													}
												})
										.setNeutralButton(
												"取消",
												new DialogInterface.OnClickListener() {

													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														ImgUtil.setClosable(
																dialog, true);
														dialog.dismiss();
													}
												}).create().show();
							} else {
								playVideo();
							}
						}
					});
			// A downloaded video gets a status label instead of a download handler.
			if (!videoservice.isdownloaded(this.videoEntity)) {
				downclicklistener = new DownloadButtonClickListener(
						videoEntity, this);
				findViewById(R.id.videoview_function).setOnClickListener(
						new OnClickListener() {

							@Override
							public void onClick(View v) {
								// The receiver is registered at most once per screen. The filter
								// matches only broadcasts whose action is this class's full name.
								if (downreceiver == null) {
									IntentFilter intentFilter = new IntentFilter();
									intentFilter
											.addAction(VideoDetailInfoActivity.class
													.getName());
									downreceiver = new DownloadReciver();
									VideoDetailInfoActivity.this
											.registerReceiver(downreceiver,
													intentFilter);
								}
								downclicklistener.onClick(v);
							}
						});
			} else {
				downloadText.setText("已下载");
			}
			findViewById(R.id.favoritebut).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							try{
							// Any exception from favoriteMe turns into a failure toast. Both
							// toasts use downloadText's context, which is this activity.
							videoservice.favoriteMe(videoEntity);
							Toast.makeText(downloadText.getContext(), "收藏成功", Toast.LENGTH_SHORT)
							.show();
							}catch(Exception e){
								Toast.makeText(downloadText.getContext(), "收藏失败", Toast.LENGTH_SHORT)
								.show();
							}
						}
					});
			 findViewById(R.id.sharedbut).setOnClickListener(new OnClickListener() {
					
					public void onClick(View v) {
						// A failed share is only printed, and the user sees no message.
						try
						{
							UShare.shareWithText(
										v.getContext(), videoEntity);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
		}

	}

	private void downloadVideo() {
	}

	private WebView getWebView() {
		// The view is configured and loaded only once, and later calls return it as is. The
		// description is loaded as UTF-8 HTML with a null base URL, so relative links resolve
		// against about:blank.
		if (infoContentText == null) {
			infoContentText = (WebView) findViewById(R.id.videoDescWebview);
			WebSettings settings = infoContentText.getSettings();
			settings.setBuiltInZoomControls(false);   
			 settings.setSupportZoom(false);    
			infoContentText.loadDataWithBaseURL(null,
					videoEntity.getDescription(), "text/html", "utf-8", null);
		}
		return infoContentText;
	}

	

	public void playVideo() {
		Intent intent = new Intent();
		intent.setClass(this, PlayVideoActivity.class);
		// Uses the same "paramentity" key that PlayVideoActivity reads in onCreate.
		intent.putExtra("paramentity", videoEntity);
		startActivity(intent);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.play_video, menu);
		return true;
	}

	public void setVideoEntity(VideoEntity videoEntity) {
		this.videoEntity = videoEntity;
	}

	/**
	 * Maps progress codes to status text: 1 means in progress; 2, 3 and 4 mean finished and also
	 * call localsave on the entity; 0 means already downloaded; any other value means failure. For
	 * example, proDownloadInfo(3) shows the finished text and saves the entity.
	 */
	public void proDownloadInfo(int promsg) {
		switch (promsg) {
		case 1:
			downloadText.setText("视频下载中...");
			break;
		case 2:
		case 3:
		case 4:
			downloadText.setText("视频下载完毕");
			this.videoEntity.localsave();
			break;

		case 0:
			downloadText.setText("视频已下载");
			break;
		default:
			downloadText.setText("下载失败");
		}
	}

	public VideoDetailInfoActivity() {
	}

	/**
	 * Starts CountService each time a view using this listener is clicked.
	 */
	public View.OnClickListener startService = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			Intent intent = new Intent(VideoDetailInfoActivity.this,
					CountService.class);
			startService(intent);
			Log.v("MainStadyServics", "start Service");
		}
	};
}
