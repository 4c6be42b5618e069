package org.norvivio.bbp.sun_god.ui;

import android.content.Context;

import org.norvivio.bbp.sun_god.videoSee.model.VideoEntity;
import org.norvivio.bbp.sun_god.videoSee.ui.VideoPlayer;

/**
 * The inline player under the name that EnterApollo.getPlayertor uses.
 */
public class VideoPlayertor extends VideoPlayer {

	public VideoPlayertor(Context context, VideoEntity video) {
		super(context);
		setVideoEntity(video);
	}
}
