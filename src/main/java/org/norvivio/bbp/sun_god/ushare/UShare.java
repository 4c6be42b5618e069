/*
 * Opens Android share choosers, either for plain text or for text with an image file. The entity
 * overload picks a title and message by runtime type and reports the share to the ISharedService
 * from Regeditor. It then hands off to the text overload, except for a MultNews with a media path,
 * which goes through shareMsg with its cached image. Both paths strip HTML tags from the message
 * before it goes into the intent.
 */
package org.norvivio.bbp.sun_god.ushare;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import java.io.File;

import org.norvivio.bbp.sun_god.Regeditor;
import org.norvivio.bbp.sun_god.cache.CacheContent;
import org.norvivio.bbp.sun_god.ebpa.model.EbookEntity;
import org.norvivio.bbp.sun_god.ebpa.model.PictureAlbumEntity;
import org.norvivio.bbp.sun_god.ebpa.model.PictureAlbumImgsEntity;
import org.norvivio.bbp.sun_god.imgsSee.model.ImageSeeEntity;
import org.norvivio.bbp.sun_god.model.BaseEntity;
import org.norvivio.bbp.sun_god.newsInfo.model.MultNews;
import org.norvivio.bbp.sun_god.newsInfo.model.NewestEntity;
import org.norvivio.bbp.sun_god.product.model.ProductEntity;
import org.norvivio.bbp.sun_god.product.model.ProductImgsEntity;
import org.norvivio.bbp.sun_god.shared.service.ISharedService;
import org.norvivio.bbp.sun_god.utils.StringUtil;
import org.norvivio.bbp.sun_god.videoSee.model.VideoEntity;

public class UShare {

	/**
	 * The success toast shows as soon as the chooser is launched, not after the user finishes
	 * sharing. Any exception, including one from startActivity, shows the failure toast instead.
	 */
	public static void shareWithText(Context c, String stitle, String shareMsg, String subject) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		try {
			shareMsg = StringUtil.htmlRemoveTag(shareMsg);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_SUBJECT, subject);
			intent.putExtra(Intent.EXTRA_TEXT, shareMsg);
			// 创建分享的Dialog
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			c.startActivity(Intent.createChooser(intent, stitle));

			Toast.makeText(c, "分享成功", Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(c, "分享失败", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * The instanceof branches are tested in order and the first match wins. An entity of none of
	 * these types is shared with empty title and message and only the fixed subject.
	 */
	public static void shareWithText(Context c, BaseEntity baseEntity) {
		String stitle = "";
		String shareMsg = "";
		String subject = "太阳神信息分享";
		// Every branch except PictureAlbumImgsEntity reports the share through this service before
		// the chooser opens.
		ISharedService sharedService = Regeditor.getInstance().getService(ISharedService.class);

		if (baseEntity instanceof MultNews) {
			MultNews entity = (MultNews) baseEntity;
			stitle = entity.getTitle();
			shareMsg = entity.getDescription() + ":" + entity.getSharedUrl();
			sharedService.shareNews(entity);

			// The image is looked up in the file cache. If it is not cached, an empty path is
			// passed and shareMsg falls back to plain text. The return skips the text-only share
			// below, so only one chooser opens.
			if (StringUtil.isValid(entity.getMediaPath())) {
				File f = CacheContent.getInstance(c).getFileCache().getImageFile(entity.getMediaPath());
				shareMsg(c, stitle, "", shareMsg, f == null ? "" : f.getAbsolutePath());
				return;
			}

		} else if (baseEntity instanceof NewestEntity) {
			NewestEntity entity = (NewestEntity) baseEntity;
			stitle = entity.getTitle();
			shareMsg = entity.getDescription() + ":" + entity.getSharedUrl();
			sharedService.shareNews(entity);

		} else if (baseEntity instanceof ProductEntity) {
			ProductEntity entity = (ProductEntity) baseEntity;
			stitle = entity.getName();
			shareMsg = entity.getDescription() + ":" + entity.getSharedUrl();
			sharedService.shareProduct(entity);

		} else if (baseEntity instanceof ProductImgsEntity) {
			ProductImgsEntity entity = (ProductImgsEntity) baseEntity;
			stitle = entity.getTitle();
			// Both the shared URL and the service record come from the parent product field, not
			// from the image entity itself.
			shareMsg = entity.getDescription() + ":" + entity.product.getSharedUrl();
			sharedService.shareProduct(entity.product);
		} else if (baseEntity instanceof PictureAlbumImgsEntity) {
			PictureAlbumImgsEntity entity = (PictureAlbumImgsEntity) baseEntity;
			// This branch uses a fixed title and the bare description, with no URL and no service
			// call.
			stitle = "img";
			shareMsg = entity.getDescription();
		} else if (baseEntity instanceof PictureAlbumEntity) {
			PictureAlbumEntity entity = ((PictureAlbumEntity) baseEntity);
			stitle = entity.getName();
			shareMsg = entity.getDescription() + ":" + entity.getSharedUrl();
			sharedService.shareAlbum(entity, c);
		} else if (baseEntity instanceof EbookEntity) {
			EbookEntity entity = ((EbookEntity) baseEntity);
			stitle = entity.getTitle();
			shareMsg = entity.getDescription();
			sharedService.shareEbook(entity, c);
		} else if (baseEntity instanceof VideoEntity) {
			VideoEntity entity = (VideoEntity) baseEntity;
			stitle = entity.getTitle();
			shareMsg = entity.getDescription() + ":" + entity.getSharedUrl();
			sharedService.shareVideo(entity);
		} else if (baseEntity instanceof ImageSeeEntity) {
			ImageSeeEntity entity = (ImageSeeEntity) baseEntity;
			stitle = entity.getName();
			shareMsg = entity.getDescription() + ":" + entity.getSharedUrl();
			sharedService.shareImgs(entity);
		}

		shareWithText(c, stitle, shareMsg, subject);
	}

	/**
	 * 
	 * @param context
	 * @param activityTitle
	 *            分享窗口的标题
	 * @param msgTitle
	 *            消息标题
	 * @param msgText
	 *            消息内容
	 * @param imgPath
	 *            图片路径，不分享图片则传null
	 */
	public static void shareMsg(Context context, String activityTitle, String msgTitle, String msgText, String imgPath) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		// A null or empty imgPath, or a path that is not an existing regular file, gives a
		// text-only intent. An existing file is attached as a file Uri in EXTRA_STREAM with type
		// image/png, whatever its real format.
		if (imgPath == null || imgPath.equals("")) {
			intent.setType("text/plain"); // 纯文本
		} else {
			File f = new File(imgPath);
			if (f != null && f.exists() && f.isFile()) {
				intent.setType("image/png");
				Uri u = Uri.fromFile(f);
				intent.putExtra(Intent.EXTRA_STREAM, u);
			} else {
				intent.setType("text/plain"); // 纯文本
			}
		}
		msgText = StringUtil.htmlRemoveTag(msgText);
		// The same stripped text also goes under "sms_body" for messaging apps that read that
		// extra.
		intent.putExtra("sms_body", msgText);
		intent.putExtra(Intent.EXTRA_SUBJECT, msgTitle);
		intent.putExtra(Intent.EXTRA_TEXT, msgText);
		// FLAG_ACTIVITY_NEW_TASK lets the chooser start from a Context that is not an Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(Intent.createChooser(intent, activityTitle));
	}
}
