/*
 * Shows the directory of one picture album and lets the user favorite, share and download it.
 * onCreate reads the album from the intent, builds a DirEntity query with the album as its master,
 * wires the buttons in initViews and then calls findDirs. findDirs loads entries on a Timer
 * thread, from the local package when isDownloaded returns more than 0 and otherwise from the
 * service's findDirs, then posts to ebpaHander so showInfoContent fills the list on the main
 * thread. A download starts DownLoadService and registers a receiver for the "ebpa" action, which
 * onDestroy unregisters.
 */
package org.norvivio.bbp.sun_god.ebpa.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.norvivio.bbp.sun_god.R;
import org.norvivio.bbp.sun_god.Regeditor;
import org.norvivio.bbp.sun_god.ebpa.adaptor.DirItemApdaptor;
import org.norvivio.bbp.sun_god.ebpa.model.DirEntity;
import org.norvivio.bbp.sun_god.ebpa.model.PictureAlbumEntity;
import org.norvivio.bbp.sun_god.ebpa.service.IPictureAlbumService;
import org.norvivio.bbp.sun_god.receiver.NewDataReceiver;
import org.norvivio.bbp.sun_god.ushare.UShare;
import org.norvivio.bbp.sun_god.utils.ConfigEntity;
import org.norvivio.bbp.sun_god.utils.DownLoadService;
import org.norvivio.bbp.sun_god.utils.FileUtils;
import org.norvivio.bbp.sun_god.utils.NetUtils;
import org.norvivio.bbp.sun_god.utils.ProgransShowUtil;
import org.norvivio.bbp.sun_god.utils.ViewUtil;

@SuppressLint("NewApi")
public class DirActivity extends Activity {
	
	private ListView itemListView;
	private TextView titleview;//模块头部总名称
	
	public PictureAlbumEntity pictureAlbumEntity=null;
	private IPictureAlbumService ebpaService=null;
	
    private ProgransShowUtil progressDialog = new ProgransShowUtil();
    
    ConfigEntity config=ConfigEntity.getInstance();
    private   List<DirEntity> entityLis = new ArrayList<DirEntity>();
    private DirItemApdaptor diradaptor= null; 
    
    private Button downloadBut=null;//下载刊期
     
	 boolean isRegeditReceiver=false;//注册接收器是否成功
	 
	 private Button backBut=null;
	
	  @Override
	  protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
		  setContentView(R.layout.dirview);
		  // getExtras() returns null when the intent has no extras, so this activity must be
		  // started with the PARAMENTITY extra, as EBPAInfo.showDetailActivity does.
		  pictureAlbumEntity=(PictureAlbumEntity)getIntent().getExtras().get(IPictureAlbumService.PARAMENTITY);
		  ebpaService=Regeditor.getInstance().getService(IPictureAlbumService.class);
		  // paramEntity must be ready before findDirs, because the timer task passes it to both
		  // directory queries.
		  paramEntity=new DirEntity();
		  paramEntity.masterEntity=pictureAlbumEntity;
		  // initViews must run before findDirs, since showInfoContent adds results to the
		  // diradaptor created there.
		  initViews();
		  findDirs();
		  
		  ViewUtil.setSecondListhener(this.findViewById(R.id.vbottomct),true,true);
	  }
	  
	  /**
	   * View初始化
	   */
	  private void initViews(){
		  itemListView= (ListView)this.findViewById(R.id.itemListView);
		  
		  titleview=(TextView)findViewById(R.id.topModelName);
		  titleview.setText("目录");
		  
		  // findDirs later assigns a new list to entityLis, so loaded entries reach the adapter
		  // through addNews in showInfoContent.
		  diradaptor=new DirItemApdaptor(this,this.entityLis);
		  diradaptor.ebpaentity=pictureAlbumEntity;
		  itemListView.setAdapter(diradaptor);
		  
		  //返回
		  backBut=(Button)this.findViewById(R.id.backbut);
		  // prefs is set here because the download click listener and the result receiver both
		  // read it.
		  prefs = PreferenceManager.getDefaultSharedPreferences(this);
		  backBut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
			});
		  
		  
		  findViewById(R.id.favoritebut).setOnClickListener(new View.OnClickListener() {//收藏
				@Override
				public void onClick(View v) {
					try {
						ebpaService.favoriteMe(pictureAlbumEntity);
						Toast.makeText(itemListView.getContext(), "收藏成功", Toast.LENGTH_SHORT).show();
					} catch (Exception e) {
						Toast.makeText(itemListView.getContext(), "收藏失败", Toast.LENGTH_SHORT).show();
					}
				}
			});
			
			findViewById(R.id.sharedbut).setOnClickListener(new View.OnClickListener() {//分享

					@Override
					public void onClick(View v) {
						try {
							UShare.shareWithText(v.getContext(), pictureAlbumEntity);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			
		  
		  
		  downloadBut=(Button)this.findViewById(R.id.downloadEPB);
		  // An album already downloaded when the screen opens gets no click listener at all; the
		  // button only shows the done label.
		  if(ebpaService.isDownloaded(pictureAlbumEntity)>0){//如果是下载完成状态就直接置完成状态
			  downloadBut.setText("已下载");
		  }else{
			  downloadBut.setOnClickListener(new View.OnClickListener() {//直接下载，下载位置放入sd卡根目录，新建ebpa文件夹，如果已经下载完成就跳过下载
					@Override
					public void onClick(View v) {
						// A stored "downloadId" other than -1 counts as a download in progress.
						// The receiver removes it once the album is found downloaded.
						downloadId = prefs.getLong("downloadId", -1);
						if(downloadId!=-1){
							downloadBut.setText("下载中...");
						}else if(ebpaService.isDownloaded(pictureAlbumEntity)>0){//判断是否已经下载，如果已经下载就不启动下载
							downloadBut.setText("已下载");
						}
						else {
							// On a mobile network the user must confirm first: "继续" starts the
							// download and the neutral button closes the dialog and does nothing.
							if(NetUtils.is3rd(v.getContext())){//是mobile就提示告知加大流流量，让用户考虑选择
								new AlertDialog.Builder(v.getContext())
				                .setTitle("网络提醒")
				                .setMessage("您正在使用2G/3G网络，下载将会产生较大流量费用(由运营商收取)，是否继续？")
				                .setPositiveButton("继续", new DialogInterface.OnClickListener() {
				                    public void onClick(DialogInterface dialog, 
				                            int which) {
				                    	    downloadEpba();
				                    }
				                    })
				                .setNeutralButton("取消", new DialogInterface.OnClickListener() {
				                    public void onClick(DialogInterface dialog, 
				                            int which) {
				                    	
				                    }
				                }).create().show();
				        }else{
				        	downloadEpba();
				        }
						}
					}
				});
		  }
	  }
	  
	/**
	 * Saves the album to the local database before the download starts, creates the ebpa folder
	 * under the SD path if needed, and asks DownLoadService to fetch the server's downForMobil URL
	 * for this id. The file is named after the id, so album id 42 is saved as 42.zip in
	 * ConfigEntity.ebpaDir.
	 */
	private void  downloadEpba(){
		downloadBut.setText("下载中...");
		pictureAlbumEntity.localsave();//本地数据库保存
		String filepath=FileUtils.getSDPath()+"/"+ConfigEntity.ebpaDir;
			File dir=new File(filepath);
			if(!dir.exists()){
				dir.mkdirs();
			}
    		String downloadUrl=ConfigEntity.getInstance().server+"/pcaunit/pca?mname=downForMobil&id="+pictureAlbumEntity.getId();
    		Intent intent = new Intent(DirActivity.this, DownLoadService.class);
			intent.putExtra("dtitle", "下载"+this.pictureAlbumEntity.getName());
			intent.putExtra("url", downloadUrl);
			intent.putExtra("dlf", "ebpa");
			intent.putExtra("savePath", ConfigEntity.ebpaDir);
			intent.putExtra("fileName", pictureAlbumEntity.getId()+".zip");
			startService(intent);
			// The flag records the registration, so onDestroy only unregisters a receiver that was
			// registered.
			registerReceiver(receiver, new IntentFilter("ebpa"));
			isRegeditReceiver=true;
	}
	  
	  
	  private SharedPreferences prefs;
	  private long downloadId;
	  /**
	   * The message carries no data; the timer thread in findDirs stores its result in entityLis
	   * before sending it.
	   */
	  private Handler ebpaHander=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				showInfoContent();
			}
	  };
	  
	  private Handler downloadHander=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				showInfoContent();
			}
	  };  
	  /**
	   * The outcome is judged by calling isDownloaded again, not by the broadcast alone. On
	   * success the button shows done and "downloadId" is removed. Otherwise the button goes back
	   * to "下载", and the failure toast only appears when the "dstate" extra equals STATUS_FAILED;
	   * any other state resets the button without a message.
	   */
	  private BroadcastReceiver receiver=new BroadcastReceiver(){//接收下载服务的结果广播
		  @Override
		  public void onReceive(final Context context, Intent intent) {
			  Log.v("intent", ""+intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0));
			  Log.v("intent",intent.getAction());
			  if (intent != null) {
				     if(downloadBut!=null){
				    	   if(ebpaService.isDownloaded(pictureAlbumEntity)>0){
				    		   downloadBut.setText("已下载");
				    		   Toast.makeText(context, pictureAlbumEntity.getName()+"下载完成", Toast.LENGTH_LONG).show();
				    		   prefs.edit().remove("downloadId").commit();//移除ID
				    	    }else{
				    	    	downloadBut.setText("下载");//还原
				    	    	//失败的时候提示下载失败
				    	    	if(intent.getIntExtra("dstate", 0)==DownloadManager.STATUS_FAILED){
				    	    		Toast.makeText(context, pictureAlbumEntity.getName()+"下载失败", Toast.LENGTH_LONG).show();
				    	    	}
				    	    }
				    }
				 }
		  }
		};
	  

	  
	  /**
	   * 查询参数
	   */
	  private DirEntity paramEntity;
	  
	  /**
	   * 显示内容
	   */
	  private void showInfoContent(){
		   // The service can return null or an empty list; either case shows the no-data text and
		   // adds nothing to the adapter.
		   if(progressDialog!=null) progressDialog.cancel();
			findViewById(R.id.nodatatext).setVisibility(View.INVISIBLE);
			if(this.entityLis==null||entityLis.isEmpty()){
				findViewById(R.id.nodatatext).setVisibility(View.VISIBLE);
				return;
			}
			diradaptor.addNews(entityLis);
	  }

	  @Override
	  public boolean onCreateOptionsMenu(Menu menu) {
	    super.onCreateOptionsMenu(menu);
	    return true;
	  }
	  
	
	    /**
		 * 查找目录
		 */
		private void findDirs(){
			   progressDialog.show(this, "数据加载", "正在努力加载...");
				// The lookup runs on a Timer thread after 100 ms so the service call stays off the
				// main thread. Whether the local or the remote directory is read depends on the
				// download state at that moment.
				Timer t = new Timer();
				t.schedule(new TimerTask() {
		        @Override
				public void run() {
		        	if(ebpaService.isDownloaded(pictureAlbumEntity)>0 ){
		        		entityLis=ebpaService.findDirFromLocal(paramEntity);//查询本地目录
		        	}else{
		        		entityLis=ebpaService.findDirs(paramEntity);
		        	}
		        	Message msg =ebpaHander.obtainMessage();
					ebpaHander.sendMessage(msg); 
				  }
				}, 100);
		}
		
		
    @Override
    protected void onDestroy() {
    	  super.onDestroy();
    	 // Calling unregisterReceiver on a receiver that is not registered throws
    	 // IllegalArgumentException, hence the check on isRegeditReceiver.
    	 if(receiver!=null&&isRegeditReceiver){
    		 unregisterReceiver(receiver);//注销广播接收器
    		 isRegeditReceiver=false;
    	 }
    	 NewDataReceiver.checkIsPushForOpenSunGodActivity(this);
    }
  
}
