/*
 * Builds the member page as an inflated view that shows either a logged-out panel with a login
 * button or a logged-in panel with a round photo, a five-row details list and an eight-button
 * grid. The constructor and getMember call changeLoginPage, which re-reads the member from the
 * user service and switches the two panels. Tapping the photo offers camera or gallery through the
 * host activity's startActivityForResult, so that activity must hand its results to
 * onActivityResult. That method sends the image to a 150x150 square crop, and the cropped bitmap
 * is shown and uploaded on a worker thread. Photo download and logoff also run on worker threads
 * and return through Handlers to update the views.
 */
package org.norvivio.bbp.sun_god.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.norvivio.bbp.sun_god.R;
import org.norvivio.bbp.sun_god.Regeditor;
import org.norvivio.bbp.sun_god.SunGodActivity;
import org.norvivio.bbp.sun_god.activity.NewLoginActivity;
import org.norvivio.bbp.sun_god.activity.comment.CommentListActivity;
import org.norvivio.bbp.sun_god.activity.metting.MettingActivity;
import org.norvivio.bbp.sun_god.activity.more.MySettingsActivity;
import org.norvivio.bbp.sun_god.activity.more.UserManagerActivity;
import org.norvivio.bbp.sun_god.adaptors.BaseUIBase;
import org.norvivio.bbp.sun_god.downloadmanager.ui.DownloadInfoActiveity;
import org.norvivio.bbp.sun_god.event.LoginStateChangeEvent;
import org.norvivio.bbp.sun_god.favorites.ui.FavoriteInfoActiveity;
import org.norvivio.bbp.sun_god.model.FormFile;
import org.norvivio.bbp.sun_god.model.SocketHttpRequester;
import org.norvivio.bbp.sun_god.newsInfo.model.NewsCategory;
import org.norvivio.bbp.sun_god.shared.ui.SharedInfoActiveity;
import org.norvivio.bbp.sun_god.userinfo.service.IUserService;
import org.norvivio.bbp.sun_god.userinfo.ui.MyLeaveMsgActivity;
import org.norvivio.bbp.sun_god.userinfo.ui.model.MemberEntity;
import org.norvivio.bbp.sun_god.utils.AsyncImageTask;
import org.norvivio.bbp.sun_god.utils.ConfigEntity;
import org.norvivio.bbp.sun_god.utils.HttpTool;
import org.norvivio.bbp.sun_god.utils.PicUtil;
import org.norvivio.bbp.sun_god.utils.circimg.CircularImage;

public class NewLoginInfo extends BaseUIBase<NewsCategory>{

	private LinearLayout newLayout=null;
	
	private ConfigEntity configer=null;
	/**
	 * 登录用户信息
	 */
	private MemberEntity loginedmember;
	
	/**
	 * 单件对象
	 */
	private static NewLoginInfo instance;
	
	/**
	 * 用户服务
	 */
	private IUserService userService;
	
	private Drawable memberphoto;
	
	/**
	 * The order matters: ucontext and instance are set first, the layout is inflated before any
	 * findViewById, and initListView creates mAdapter before changeLoginPage, so the first refresh
	 * can notify it. needLoaderMemberphto is already 1 from its initializer, so a member who is
	 * logged in at construction has the server photo fetched.
	 */
	public NewLoginInfo(Context c) {
		super(c);
		configer=ConfigEntity.getInstance();
		ucontext=c;
		// Every construction overwrites the static, so getInstance() returns the newest object
		// even when the constructor was called directly.
		instance=this;
		userService=Regeditor.getInstance().getService(IUserService.class);
		if(newLayout==null){
			newLayout=(LinearLayout)LayoutInflater.from(c).inflate(R.layout.fragment_new_login, null);
			((TextView)newLayout.findViewById(R.id.topModelName)).setText(SunGodActivity.getInstance().modelNames[7]);
		}
		rlUnlogin=(RelativeLayout)newLayout.findViewById(R.id.rlLoginUnlogin);
		llLogon=(LinearLayout)newLayout.findViewById(R.id.llLoginLogon);
		initPicture();
		initLogin();
		initBtns();
		initListView();
		changeLoginPage();
	}

	/**
	 * Returns null until an object has been built.
	 */
	public static NewLoginInfo getInstance(){
		return instance;
	}
	
	/**
	 * Gives "visitor" when no object exists yet or when no member was loaded at the last refresh.
	 */
	public static String loginedName() {
		return (instance!=null&&instance.loginedmember!=null)?instance.loginedmember.getName():"visitor";
	}
	
	/**
	 * Lazy creation under the class lock, so two racing callers cannot both build one.
	 */
	public static synchronized NewLoginInfo getInstance(Context c){
		if (instance==null) {
			instance=new NewLoginInfo(c);
		}
		return instance;
	}
	
	/**
	 * Public refresh for callers after the login state may have changed.
	 */
	public void getMember(){
		changeLoginPage();
		System.out.println("new login getMember   "+loginedmember);
	}
	
	
	private ListView lvUserInfo;
	private List<String> userInfos;
	private CircularImage mImage;
	private InfoAdapter mAdapter;
	
	private RelativeLayout rlUnlogin;
	private LinearLayout llLogon;
	
	/**
	 * When getMember returns null, the logged-out panel shows, the logged-in panel is hidden and
	 * nothing is downloaded. When it returns a member, the panels swap, and the server photo is
	 * fetched only while needLoaderMemberphto is still 1.
	 */
	private void changeLoginPage() {
		loginedmember=userService.getMember();
		boolean isLogon = loginedmember != null ? true : false;
		rlUnlogin.setVisibility(isLogon ? View.GONE : View.VISIBLE);
		llLogon.setVisibility(isLogon ? View.VISIBLE : View.GONE);
		if (isLogon&&needLoaderMemberphto==1) {
			showMemberPhotoFromServer();
			if (mAdapter!=null) {
				mAdapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Bound to the looper of the thread that builds this object. It ignores the message content
	 * and only copies memberphoto, written by the download thread, into the photo view.
	 */
	private Handler showPhotoHandle=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			if (memberphoto!=null) {
				mImage.setImageDrawable(memberphoto);
			}
			
		}
		
	};
	
	/**
	 * The URL is the configured server plus "/FIX/member/memberPhotos/" plus the member's photo
	 * path. For example, a path "a.jpg" gives server + "/FIX/member/memberPhotos/a.jpg".
	 */
	private void showMemberPhotoFromServer() {
		new Thread(){
			public void run() {
				memberphoto=PicUtil.bitmapToDrawable(PicUtil.getbitmap(ConfigEntity.getInstance().server+"/FIX/member/memberPhotos/"+loginedmember.getPhotoPath()));
				Message msg=showPhotoHandle.obtainMessage();
				showPhotoHandle.sendMessage(msg);
			};
		}.start();
		
	}

	private void initPicture() {		
		// loadImage may hand back a drawable at once, or deliver it later through imageLoaded, and
		// both paths set the photo.
		AsyncImageTask task = new AsyncImageTask();
		Drawable image = task.loadImage(1, "imageurl",new AsyncImageTask.ImageCallback() {

			@Override
			public void imageLoaded(Drawable image, int id) {
				if (image!=null) {
					mImage.setImageDrawable(image);
				}
			}
		});
		if (image!=null) {
			mImage.setImageDrawable(image);
		}
		
		// Names the file from the current time, at the root of external storage. The same file is
		// the camera's output target and the upload's FormFile.
		tempFile=new File(Environment.getExternalStorageDirectory(), getPhotoFileName());
		
		mImage = (CircularImage) newLayout.findViewById(R.id.logined_userphoto);
		mImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The item index arrives as which: 0 is the camera and 1 is the gallery.
				String[] items = new String[] { "拍照", "从手机相册选择" };   
			        
					  new AlertDialog.Builder(ucontext).setItems(items, new DialogInterface.OnClickListener() {
					   public void onClick(DialogInterface dialog, int which) {
					    switch (which) {
					    case 0:					   
					    Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);;
						intentFromCapture.putExtra("camerasensortype", 2);
						intentFromCapture.putExtra("autofocus", true); // 自动对焦
						intentFromCapture.putExtra("fullScreen", false);
						intentFromCapture.putExtra("showActionIcons", false);
			            // The camera writes its full image into tempFile, so the result intent
			            // carries no data needed here.
			            intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(tempFile ));
					    ((Activity)ucontext).startActivityForResult(intentFromCapture,PHOTO_REQUEST_TAKEPHOTO);
					    
					     break;   
					    case 1:					    	
					    	// The gallery returns the chosen image's URI in the result intent's
					    	// data.
					    	Intent intent = new Intent(Intent.ACTION_PICK, null);  
					        intent.setDataAndType(  
					           MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");  
					       ((Activity)ucontext).startActivityForResult(intent, PHOTO_REQUEST_GALLERY);  	
					     break;  					    
					    }
					   }
					  }).setNegativeButton("取消", null).show();  

			}
		});

	}

	/* 请求识别码 */  
	private static final int PHOTO_REQUEST_TAKEPHOTO = 1;  
	/**
	 * These request codes let onActivityResult tell the camera, gallery and crop results apart.
	 */
	private static final int PHOTO_REQUEST_GALLERY = 2;  
	private static final int PHOTO_REQUEST_CUT = 3;
	// 创建一个以当前系统时间为名称的文件，防止重复 
	private File tempFile ;

	

	/**
	 * Produces names of the form IMG_yyyyMMdd_HHmmss.jpg, so names differ only down to the second.
	 */
	private String getPhotoFileName() {  
	       Date date = new Date(System.currentTimeMillis());  
	       SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");  
	       return dateFormat.format(date) + ".jpg";  
	   }
	 
	 
	 /**
	  * Results chain: a camera or gallery result starts a crop, and the crop result reaches
	  * setPicToView.
	  */
	 public void onActivityResult(int requestCode, int resultCode, Intent data) {  
		 // A cancelled camera, gallery or crop screen leaves the photo as it was.
		 if (resultCode != Activity.RESULT_OK) return;
		 // Once any result comes back OK, changeLoginPage stops loading the server photo for this
		 // object, so a later refresh does not replace the chosen picture.
		 needLoaderMemberphto=0;
	        switch (requestCode) {  
	       // 如果是直接从相册获取  
	        case PHOTO_REQUEST_GALLERY:  
	            if (data != null)  
	                // 得到图片的全路径  
	                startPhotoZoom(data.getData(),150);  
	            break;  
	        // 如果是调用相机拍照时  
	        case PHOTO_REQUEST_TAKEPHOTO:  
	            // No null check is needed here, because the picture is read from tempFile rather
	            // than from data.
	            startPhotoZoom(Uri.fromFile(tempFile),150);  
	            break;  
	        // 取得裁剪后的图片  
	        case PHOTO_REQUEST_CUT:   
	        	if (data != null) {
					setPicToView(data);
				}	           
	            break;
	        default:
	        	break;
	        }   
	    } 

	/**
	 * Asks the crop screen for a 1:1 area scaled to size by size pixels, which is 150x150 from
	 * both callers. return-data true makes it return the bitmap in the "data" extra that
	 * setPicToView reads.
	 */
	private void startPhotoZoom(Uri uri, int size) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// crop为true是设置在开启的intent中设置显示的view可以剪裁
		intent.putExtra("crop", "true");

		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);

		// outputX outputY 是剪裁图片的宽高
		intent.putExtra("outputX", size);
		intent.putExtra("outputY", size);
		intent.putExtra("return-data", true);

		((Activity)ucontext).startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}

	/**
	 * 保存裁剪之后的图片数据
	 * @param picdata
	 */
	private void setPicToView(Intent picdata) {
		// With no extras, the photo and the server stay unchanged.
		Bundle extras = picdata.getExtras();
		if (extras != null) {

			// The cropped bitmap is shown at once. Its bytes replace tempFile's contents in the
			// form part "photoPath" with type image/jpeg, and they are posted with no extra form
			// fields. A failed post is only printed, and the new photo stays on screen.
			final Bitmap photo= (Bitmap) extras.getParcelable("data");  
			mImage.setImageDrawable(PicUtil.bitmapToDrawable(photo));
			new Thread() {
				public void run() {
					byte[] photodata=PicUtil.bitmaptobytearray(photo);
					FormFile formFile=new FormFile(tempFile, "photoPath", "image/jpeg");
					formFile.setData(photodata);
					try {
						Map<String, String> params=new HashMap<String, String>();
						params.put("mname", "upphoto");
						
					    SocketHttpRequester.post(ConfigEntity.getInstance().server+"/FIX/member/upmpho", new HashMap<String, String>(), new FormFile[]{formFile});
					} catch (Exception e) {
						e.printStackTrace();
					}
				  };
				}.start();
			
		}
	}

	private void initListView() {
		lvUserInfo = (ListView) newLayout.findViewById(R.id.lvLoginUserInfo);
		// Holds five placeholder strings. Only their count matters, because getView builds row
		// text from the position.
		userInfos = new ArrayList<String>(6);
		for (int i = 0; i < 5; i++) {
			userInfos.add(i, "aaa" + i);
		}
		mAdapter=new InfoAdapter();
		lvUserInfo.setAdapter(mAdapter);
	}

	/**
	 * ListView数据适配器
	 */
	private final class InfoAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return userInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return userInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Builds a new row on every call rather than reusing convertView. Positions 0 to 4 map
			// to name, member number, phone, level and team, and rows stay blank while no member
			// is loaded.
			RelativeLayout texct=new RelativeLayout(ucontext);
			TextView tv = new TextView(ucontext);
			String text = "";
			tv.setTextSize(18);
			RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(10, 10, 10, 10);
			tv.setLayoutParams(lp);
			tv.setPadding(4, 10, 4, 10);
			texct.addView(tv);
			tv.setTextColor(Color.parseColor("#727272"));
			if (loginedmember!=null) {
				switch (position) {
				case 0:
					text = "姓名：" + loginedmember.getName();
					break;
				case 1:
					text = "会员编号：" + loginedmember.getMemNo();
					break;
				case 2:
					text = "联系电话：" + loginedmember.getMobile();
					break;
				case 3:
					text = "会员级别：" + loginedmember.getLevelName();
					break;
				case 4:
					text = "所属团队：" + loginedmember.getTeamInfo();
					break;
				default:
					break;
				}
				tv.setText(text);				
			}

			return texct;
		}

	}

	/**
	 * Starts at 1 and is set to 0 by onActivityResult, and it gates the server photo download in
	 * changeLoginPage.
	 */
	private int needLoaderMemberphto=1;
	private void initLogin() {
		Button btnLogin=(Button)newLayout.findViewById(R.id.btnLogin);
		btnLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intentLogin = new Intent(ucontext, NewLoginActivity.class);
				ucontext.startActivity(intentLogin);
			}
		});
	}
	
	/**
	 * The insertion order below fixes each button's grid position. The click switch relies on it:
	 * 0 is favorites and 7 is logout.
	 */
	private void initBtns(){
		GridView gv=(GridView)newLayout.findViewById(R.id.gvLoginButtons);
		List<HashMap<String, Object>> btns = new ArrayList<>();
		HashMap<String, Object> iFav = new HashMap<>();
		iFav.put("text", "收藏");
		iFav.put("imgId", R.drawable.userfav);
		btns.add(iFav);
		
		HashMap<String, Object> iShare = new HashMap<>();
		iShare.put("text", "分享");
		iShare.put("imgId", R.drawable.usershare);
		btns.add(iShare);

		HashMap<String, Object> imgMsg = new HashMap<>();
		imgMsg.put("text", "信箱");
		imgMsg.put("imgId", R.drawable.usermsg);
		btns.add(imgMsg);

		HashMap<String, Object> nDownload = new HashMap<>();
		nDownload.put("text", "下载");
		nDownload.put("imgId", R.drawable.userdownload);
		btns.add(nDownload);

		HashMap<String, Object> iMetting = new HashMap<>();
		iMetting.put("text", "会议");
		iMetting.put("imgId", R.drawable.usermetting);
		btns.add(iMetting);
		
		HashMap<String, Object> iComment = new HashMap<>();
		iComment.put("text", "评论");
		iComment.put("imgId", R.drawable.usercommand);
		btns.add(iComment);

		HashMap<String, Object> iSetting = new HashMap<>();
		iSetting.put("text", "设置");
		iSetting.put("imgId", R.drawable.usesetting);
		btns.add(iSetting);
		
		HashMap<String, Object> iLogout = new HashMap<>();
		iLogout.put("text", "退出");
		iLogout.put("imgId", R.drawable.userlogout);
		btns.add(iLogout);

		// Binds each map's "imgId" to the item image and its "text" to the item label.
		SimpleAdapter sa=new SimpleAdapter(ucontext, btns, R.layout.item_login_btns, new String[]{"imgId","text"}, new int[]{R.id.imgItemLoginBtns,R.id.tvItemLoginBtns});
		gv.setAdapter(sa);
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				switch (position) {
				case 0:
					Intent fintent=new Intent(ucontext, FavoriteInfoActiveity.class);
					ucontext.startActivity(fintent);
					break;
				case 1:
					Intent sintent=new Intent(ucontext, SharedInfoActiveity.class);
					ucontext.startActivity(sintent);
					break;
				case 2:
					Intent mintent=new Intent(ucontext, MyLeaveMsgActivity.class);
					ucontext.startActivity(mintent);
					break;
				case 3:
					Intent dintent=new Intent(ucontext, DownloadInfoActiveity.class);
					ucontext.startActivity(dintent);
					break;
				case 4:
					Intent intentMetting = new Intent(ucontext, MettingActivity.class);
					ucontext.startActivity(intentMetting);
					break;
				case 5:
					Intent intentCommentList = new Intent(ucontext, CommentListActivity.class);
					ucontext.startActivity(intentCommentList);
					break;
				case 6:
					Intent intentMySettings = new Intent(ucontext, MySettingsActivity.class);
					ucontext.startActivity(intentMySettings);
					break;
				case 7:
					prologout();
					break;

				default:
					break;
				}
			}
		});
	}

	/**
	 * Maps settings button ids to activities and ignores any other id.
	 */
	public void openActivity(View v) {
		switch (v.getId()) {
		case R.id.btnSettingsUserManager:
			Intent intentUserManager = new Intent(ucontext, UserManagerActivity.class);
			ucontext.startActivity(intentUserManager);
			break;

		case R.id.btnSettingsMettingManager:
			Intent intentMetting = new Intent(ucontext, MettingActivity.class);
			ucontext.startActivity(intentMetting);
			break;

		case R.id.btnSettingsMySettings:
			Intent intentMySettings = new Intent(ucontext, MySettingsActivity.class);
			ucontext.startActivity(intentMySettings);
			break;

		case R.id.btnSettingsCommentManager:
			Intent intentCommentList = new Intent(ucontext, CommentListActivity.class);
			ucontext.startActivity(intentCommentList);
			break;

		default:
			break;
		}
	}

	@Override
	public LinearLayout getView() {
		return newLayout;
	}

	@Override
	public int getUICode() {
		return 0;
	}

	@Override
	public boolean enableSearch() {
		return false;
	}

	@Override
	public void updateSearchView() {

	}

	public MemberEntity getLoginedmember() {
		return loginedmember;
	}

	
	
	
	public Drawable getMemberPhoto() {
		return memberphoto;
	}

	@Override
	public void destroy() {

	}

	/**
	 * The order matters: the session is cleared first, then changeLoginPage re-reads the member,
	 * which should now be absent, and finally listeners get the login-state event with "logout".
	 */
	private Handler logouthandle=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			HttpTool.clearSessionInfo(ucontext);
			changeLoginPage();
			fireAllEvent(LoginStateChangeEvent.LOGINSTATCHANGE, "logout");
		}
		
	};
	
	/**
	 * The logoff call runs on a worker thread. Once it has removed the member and ended the server
	 * session, logouthandle clears the session, refreshes the page and fires the logout event on
	 * the UI thread.
	 */
	private void prologout(){
	   new Thread(new Runnable() {
			
			@Override
			public void run() {
				userService.logoff();
				logouthandle.sendEmptyMessage(0);
			}
		}).start();
	}
}
