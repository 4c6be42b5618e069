/*
 * Wraps an inflated VideoView, its MediaController and a waiting text in a full-size
 * RelativeLayout. A caller sets a VideoEntity and calls playVideo, which shows the waiting text
 * and loads the local file if the service reports it downloaded, otherwise the network URL. Once
 * prepared, the text is hidden and playback starts by itself. The full-screen button forwards its
 * click to the public clicklistener.
 */
package org.norvivio.bbp.sun_god.videoSee.ui;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import org.norvivio.bbp.sun_god.R;
import org.norvivio.bbp.sun_god.utils.Alert;
import org.norvivio.bbp.sun_god.videoSee.model.VideoEntity;
import org.norvivio.bbp.sun_god.videoSee.service.IVideoService;
import org.norvivio.bbp.sun_god.videoSee.service.VideoService;

public class VideoPlayer extends RelativeLayout {
	private  String TAG = VideoPlayer.class.getName();
	private RelativeLayout videoCT;
	 
	private IVideoService videoservice = VideoService.getinstance();
	
	private VideoEntity videoEntity = null;
	private boolean isFull = false;
	
	public OnClickListener clicklistener = null;
	private VideoView sungodVideoView = null;
	private MediaController mc = null;
	MediaPlayer mediaPlayer=new MediaPlayer();
	private TextView tv=null;

	
	
	public VideoPlayer(Context context) {
		super(context);
		// The same fill-parent params are applied to this view and to the inflated content so both
		// fill the parent.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
		this.setLayoutParams(lp);
		this.videoCT = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.small_play_video, null);
		this.tv=(TextView) this.videoCT.findViewById(R.id.waittext);
		this.videoCT.setLayoutParams(lp);
		this.addView(videoCT);
		onCreateView();
	}
	protected void onCreateView(){
		sungodVideoView = (VideoView)videoCT.findViewById(R.id.sungodvideoView);
		mc = new MediaController(getContext());
		// The controller and the VideoView are linked both ways, and the controller is anchored to
		// the videoanchor view.
		mc.setMediaPlayer(sungodVideoView);
		mc.setAnchorView(videoCT.findViewById(R.id.videoanchor));
		sungodVideoView.setMediaController(mc);
		sungodVideoView.requestFocus();
		sungodVideoView.setKeepScreenOn(true);
		
		this.sungodVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) { 
				tv.setVisibility(View.INVISIBLE);
				sungodVideoView.start();
			} 
		});
		View fullbutton = videoCT.findViewById(R.id.fullPlaybut);
		fullbutton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// clicklistener must be assigned before the button is tapped, since it is called
				// without a null check.
				clicklistener.onClick(v);
			}
		});
	}
	
	
	
	/**
	 * Nothing happens without an entity; playback itself starts later, in onPrepared.
	 */
	public void playVideo() {
		if(videoEntity!=null){
			tv.setVisibility(View.VISIBLE);
			if(videoservice.isdownloaded(videoEntity)){
				localPlay(videoEntity.localURLPath);
			}
			else{
				netplay(videoEntity.getVideourl());
			}
		}
	};
	 /**
	  * View has no onDestroy callback, so this runs only when a caller invokes it.
	  */
	 protected void onDestroy() {
	        Alert.closeDialog();
	    	
	  }

	public void netplay(String url) {
		   Uri uri = Uri.parse(url);
           Log.i(TAG, "mp4_url:"+url);
           sungodVideoView.setVideoURI(uri);
	}

	public void localPlay(String path) {
		this.sungodVideoView.setVideoPath(path);
	}
	public VideoEntity getVideoEntity() {
		return videoEntity;
	}

	public void setVideoEntity(VideoEntity videoEntity) {
		this.videoEntity = videoEntity;
	}
	public boolean isPlaying(){
		return this.sungodVideoView.isPlaying();
	}
}
