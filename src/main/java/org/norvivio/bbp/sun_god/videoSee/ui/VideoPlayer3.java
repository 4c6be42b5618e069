/*
 * Inflates a layout holding a VideoView and a MediaController and attaches the controller to the
 * video. A caller sets a VideoEntity and calls playVideo, which opens a modal progress dialog and
 * loads either the downloaded local file or the network URL. When preparation finishes, the dialog
 * is closed and playback starts. onDestroy dismisses any dialog that is still open.
 */
package org.norvivio.bbp.sun_god.videoSee.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import org.norvivio.bbp.sun_god.R;
import org.norvivio.bbp.sun_god.utils.Alert;
import org.norvivio.bbp.sun_god.videoSee.model.VideoEntity;
import org.norvivio.bbp.sun_god.videoSee.service.IVideoService;
import org.norvivio.bbp.sun_god.videoSee.service.VideoService;

public class VideoPlayer3 extends RelativeLayout implements View.OnClickListener {

	private RelativeLayout videoCT;
	 
	private IVideoService videoservice = VideoService.getinstance();
	
	private MediaController mController = null;
	private VideoView mVideoView;
	private VideoEntity videoEntity = null;
	private ProgressDialog progressDialog;
	private boolean isFull = false;
	
	public OnClickListener clicklistener = null;
	
	public VideoPlayer3(Context context) {
		super(context);
		this.createView(context);
	}
	
	public void createView(Context c){
		RelativeLayout rel = (RelativeLayout) LayoutInflater.from(c).inflate(R.layout.videov3, null);
		this.addView(rel);
		
		// findViewById on this view finds the controller only because the inflated layout was just
		// added as a child.
		mController = (MediaController) this.findViewById(R.id.mediaController1);
		
		mVideoView = (VideoView) this.findViewById(R.id.mVideoView);
		mController.setAnchorView(mVideoView);
		mVideoView.setSoundEffectsEnabled(false);
		
		//让VideoView获取焦点 
		mVideoView.requestFocus();
		mVideoView.setKeepScreenOn(true);
		
		mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) { 
				// The dialog is null when netplay or localPlay is called directly without
				// playVideo, hence the check.
				if(progressDialog!=null){
					progressDialog.cancel();
					progressDialog.dismiss();
				}
				mVideoView.start();
			}
		});
	
	}
	
	public void playVideo() {
		if(videoEntity!=null){
			// Each call opens a new dialog and overwrites the reference, so only the latest one is
			// closed in onPrepared.
			progressDialog = ProgressDialog.show(this.getContext(), "Loading...", "正在加载视频，请稍侯", true);
			// The back key can close the dialog, but a touch outside it cannot.
			progressDialog.setCancelable(true);
			progressDialog.setCanceledOnTouchOutside(false);
			if(videoservice.isdownloaded(videoEntity)){
				localPlay(videoEntity.localURLPath);
			}
			else{
				netplay(videoEntity.getVideourl());
			}
		}
	};
	 protected void onDestroy() {
	        Alert.closeDialog();
	    	if(this.progressDialog!=null){
				this.progressDialog.dismiss();
			}
	  }

	public void netplay(String url) {
			Uri uri = Uri.parse(url);
            mVideoView.setVideoURI(uri);
	}

	public void localPlay(String path) {
		mVideoView.setVideoPath(path);
	}
	/**
	 * Must be called before playVideo, which does nothing while the entity is null.
	 */
	public void setVideoEntity(VideoEntity video){
		this.videoEntity = video;
	}

	@Override
	public void onClick(View v) {
		
	}
}
