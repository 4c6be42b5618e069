/*
 * A RelativeLayout that inflates circimg_layout into itself and shows the nologinuserphoto
 * drawable in its CircularImage until a caller replaces the image through getCircImg.
 */
package org.norvivio.bbp.sun_god.utils.circimg;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import org.norvivio.bbp.sun_god.R;

public class CircImgIndex extends RelativeLayout {
	private CircularImage cover_user_photo;
	private View rootLayout;

	public CircImgIndex(Context context) {
		super(context);
		rootLayout = LayoutInflater.from(context).inflate(R.layout.circimg_layout,
				null);
		this.addView(rootLayout);
		// The lookup searches this view's children, so it only succeeds after addView has attached
		// the inflated layout.
		cover_user_photo = (CircularImage) this.findViewById(R.id.cover_user_photo);
		cover_user_photo.setImageResource(R.drawable.nologinuserphoto);
	}
	public CircularImage getCircImg(){
		return cover_user_photo;
	}
	
	

}
