/*
 * Plays one video full-screen in landscape, using the VideoEntity passed under the "paramentity"
 * extra. onCreate attaches a MediaController to the VideoView and shows a loading dialog. It then
 * picks the source: the local file when the video service reports the video downloaded, otherwise
 * the play URL, or the plain video URL when the play URL is not valid. The prepared listener
 * closes the dialog and starts playback. The surface callbacks show the controls for three seconds
 * when the surface appears and finish the activity when it goes away.
 */
package org.norvivio.bbp.sun_god.videoSee.ui;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.SurfaceHolder;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import org.norvivio.bbp.sun_god.R;
import org.norvivio.bbp.sun_god.utils.Alert;
import org.norvivio.bbp.sun_god.utils.ProgransShowUtil;
import org.norvivio.bbp.sun_god.utils.StringUtil;
import org.norvivio.bbp.sun_god.videoSee.model.VideoEntity;
import org.norvivio.bbp.sun_god.videoSee.service.IVideoService;
import org.norvivio.bbp.sun_god.videoSee.service.VideoService;

public class PlayVideoActivity extends Activity implements
		SurfaceHolder.Callback {
	private VideoView sungodVideoView = null;
	private MediaController mc = null;
	private VideoEntity videoEntity = null;
	private ProgransShowUtil progressDialog = new ProgransShowUtil();
	private String TAG = PlayVideoActivity.class.getName();

	private IVideoService videoservice = VideoService.getinstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title and full-screen requests come before setContentView, because
		// requestWindowFeature throws once content has been set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		setContentView(R.layout.activity_play_video);
		// Precondition: the starting intent carries extras holding the VideoEntity under
		// "paramentity", as VideoDetailInfoActivity.playVideo supplies.
		videoEntity = (VideoEntity) getIntent().getExtras().get("paramentity");
		sungodVideoView = (VideoView) findViewById(R.id.sungodvideoView);

		mc = new MediaController(this);
		mc.setMediaPlayer(sungodVideoView);
		mc.setAnchorView(sungodVideoView);
		sungodVideoView.setMediaController(mc);
		// The dialog stays up until onPrepared cancels it or onDestroy does.
		progressDialog.show(this, "", "Loading...");

		// Registers this activity for surface events, so surfaceCreated shows the controls and
		// surfaceDestroyed closes the screen.
		sungodVideoView.getHolder().addCallback(this);

		sungodVideoView.requestFocus();
		sungodVideoView.setKeepScreenOn(true);
		sungodVideoView
				.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

					@Override
					public void onPrepared(MediaPlayer mediaPlayer) {
						progressDialog.cancel();
						sungodVideoView.start();
					}
				});
		// Source precedence: local file first, then getVedioPlayUrl if StringUtil accepts it, then
		// getVideourl, which netplay checks again.
		if (videoservice.isdownloaded(this.videoEntity)) {
			localPlay(this.videoEntity.localURLPath);
		} else {
			if (StringUtil.isValid(videoEntity.getVedioPlayUrl())) {
				netplay(videoEntity.getVedioPlayUrl());
			} else
				netplay(videoEntity.getVideourl());
		}
	}

	@Override
	protected void onDestroy() {
		Alert.closeDialog();
		if (progressDialog != null)
			progressDialog.cancel();
		super.onDestroy();
	}

	/**
	 * When StringUtil.isValid rejects the URL, a toast replaces playback. Otherwise the parsed Uri
	 * goes to the VideoView, which prepares it and later fires onPrepared.
	 */
	public void netplay(String url) {
		if (!StringUtil.isValid(url)) {
			Toast.makeText(this, "无法获得播放视频！", Toast.LENGTH_SHORT).show();
		} else {
			Uri uri = Uri.parse(url);
			if (!StringUtil.isValid(url)) {
				Toast.makeText(this, "无法获得播放视频！", Toast.LENGTH_SHORT).show();
			} else {
				Log.i(TAG, "mp4:" + url);
				sungodVideoView.setVideoURI(uri);
			}
		}
	}

	public void localPlay(String path) {
		sungodVideoView.setVideoPath(path);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.play_video, menu);
		return true;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		Log.i(TAG, "surfaceChanged:" + videoEntity.getVideourl());
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The controls stay visible for 3000 ms, then MediaController hides them.
		mc.show(3000);

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.i(TAG, "mp4_url:" + videoEntity.getVideourl());
		// Losing the surface, for example when the screen leaves the foreground, closes the player
		// rather than keeping a paused position.
		this.finish();
	}
}
