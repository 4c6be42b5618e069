/*
 * Shows a paged grid of news items, a top image area with an inline video player, and a category
 * list in the shared search panel. Timer threads call the news and video services and post the
 * results to Handlers, which update the views. Picking a category resets paging and reloads the
 * grid filtered by that category's id.
 */
package org.norvivio.bbp.sun_god.newsInfo.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.norvivio.bbp.sun_god.R;
import org.norvivio.bbp.sun_god.Regeditor;
import org.norvivio.bbp.sun_god.SunGodActivity;
import org.norvivio.bbp.sun_god.adaptors.BaseUIBase;
import org.norvivio.bbp.sun_god.newsInfo.adaptors.EnterApolloItemApdaptor;
import org.norvivio.bbp.sun_god.newsInfo.adaptors.SearchItemAdaptor;
import org.norvivio.bbp.sun_god.newsInfo.model.MultNews;
import org.norvivio.bbp.sun_god.newsInfo.model.NewsCategory;
import org.norvivio.bbp.sun_god.newsInfo.service.EnterApolloService;
import org.norvivio.bbp.sun_god.newsInfo.service.INewsService;
import org.norvivio.bbp.sun_god.ui.RefreshableView;
import org.norvivio.bbp.sun_god.utils.AsynImageLoader;
import org.norvivio.bbp.sun_god.utils.ConfigEntity;
import org.norvivio.bbp.sun_god.utils.ProgransShowUtil;
import org.norvivio.bbp.sun_god.utils.StringUtil;
import org.norvivio.bbp.sun_god.videoSee.model.VideoEntity;
import org.norvivio.bbp.sun_god.videoSee.service.IVideoService;
import org.norvivio.bbp.sun_god.videoSee.ui.PlayVideoActivity;
import org.norvivio.bbp.sun_god.videoSee.ui.VideoPlayer;

public class EnterApollo extends BaseUIBase<NewsCategory> {

	/**
	 * Set by the constructor to the most recently built object.
	 */
	private static EnterApollo instance;
	private RelativeLayout newLayout = null;
	private RelativeLayout topImgsLayout = null;
	private GridView viewList = null;
	private ListView searchListView = null;
	private ProgransShowUtil progressDialog = new ProgransShowUtil();
	
	private EnterApolloItemApdaptor newsAdaptor = null;
	private SearchItemAdaptor searchItemAdaptor = null;
    /**
     * Query for findNews: the constructor gives it a category named for this screen, and a search
     * item click adds that category's id.
     */
    private MultNews paramEntity = new MultNews();
	private NewsCategory activeCategory;
	private INewsService newsService = new EnterApolloService();
	public AsynImageLoader synloader = AsynImageLoader.getInstance();
	private ImageView topimg;
	/**
	 * findNews overwrites this on every load and sets it to null when the lookup throws; both
	 * player getters then fall back to a default entry.
	 */
	VideoEntity video = new VideoEntity();
	private IVideoService videoService = null;
	private VideoPlayer videoplayer;
	private VideoPlayer secondPlayer; 
	
	/**
	 * These Handlers use the no-argument constructor while fields are set up, so they bind to the
	 * looper of the thread building this object, and handleMessage runs there rather than on the
	 * Timer threads.
	 */
	private Handler infoHandler = new Handler() {
        public void handleMessage(Message msg) {
            List<MultNews> entityLis = (List<MultNews>)msg.obj;
            if(progressDialog != null) {
	        	progressDialog.cancel();
            }
            refreshableView.finishRefreshing();
            // An empty or null page leaves page untouched and shows a toast, so the next load asks
            // for the same page again.
            if(entityLis != null && !entityLis.isEmpty()) {
            	
            	// show the cover image of the top video
            	if(video != null && StringUtil.isValid(video.getMediaPath())) {
                	// Only the ImageView overload acts, and a null bitmap leaves topimg showing
                	// whatever it had before.
                	synloader.loadImageAsyn(topimg, video.getMediaPath(),  new AsynImageLoader.ImageCallback() {
						public void loadImage(String imgUrl, Bitmap bitmap) {
							
						}
						public void loadImage(int imgIndex, String imgUrl, Bitmap bitmap) {
						}
						@Override
						public void loadImage(ImageView imgv, String imgUrl, Bitmap bitmap) {
							if(bitmap != null) {
								topimg.setImageBitmap(bitmap); 
							}
						}
					}, true);
            	}
        		
        		newsAdaptor.addNews(entityLis);
            	if(entityLis != null && !entityLis.isEmpty()) {
                	// afterLoadData advances page after a non-empty page, so page always counts
                	// pages already added to the adaptor, and ends the load or refresh.
                	afterLoadData(entityLis);
            		pager.setLastPage(false);
            	} else {
            		pager.setLastPage(true);
            	}
            } else {
            	Toast.makeText(newLayout.getContext(), "没有更多信息", Toast.LENGTH_SHORT).show();
            	afterLoadData(entityLis);
            }
        }
    };    
	/**
	 * Only closes the progress indicator and shows a toast when the list is null or empty; the
	 * list contents are never shown.
	 */
	private Handler scrollImgsHandler = new Handler() {
        public void handleMessage(Message msg) {
            List<MultNews> imgLis = (List<MultNews>)msg.obj;
            if(progressDialog != null) {
	        	progressDialog.cancel();
            }
            if(imgLis == null || imgLis.isEmpty()) {
            	Toast.makeText(newLayout.getContext(), "没有更多信息", Toast.LENGTH_SHORT).show();
            }
        }
    };
    /**
     * Reads the categoryLis field, which the Timer task assigns before it sends the message,
     * rather than msg.obj.
     */
    private Handler categoryHandler = new Handler() {
    	public void handleMessage(Message msg) {
    		if (progressDialog != null) {
		     	progressDialog.cancel();
    		}
    		// Inserting at index 0 changes the stored list itself, so a later updateSearchView()
    		// finds it non-empty and reuses it, with this entry already first, without fetching
    		// again.
    		if (categoryLis != null && !categoryLis.isEmpty()) {
				NewsCategory nc = new NewsCategory();
				// The entry gets the same label as the screen's title text and has no id set.
				nc.setName(SunGodActivity.getInstance().modelNames[1]);
				nc.setIsShowInIndex((byte)0);
    			categoryLis.add(0, nc);
    			updateSearchView(categoryLis);
    		} else {
    			Toast.makeText(newLayout.getContext(), "没有更多信息", Toast.LENGTH_SHORT).show();
    		}
    	}
    };
	public EnterApollo(Context c) {
		super(c);
		instance = this;
		videoService = Regeditor.getInstance().getService(IVideoService.class);
		NewsCategory nc = new NewsCategory();
    	paramEntity = new MultNews();
    	nc.setName("走进太阳神");
    	paramEntity.category = nc;
		ucontext = c;
		// newLayout is always null on a new object, so this block runs on every construction.
		if(newLayout == null) {
			newLayout = (RelativeLayout)LayoutInflater.from(ucontext).inflate(R.layout.enterapollo, null);
			
			topImgsLayout = (RelativeLayout)newLayout.findViewById(R.id.topImgLayout);
			topimg = (ImageView)topImgsLayout.findViewById(R.id.topimg);
	    	viewList = (GridView)newLayout.findViewById(R.id.enterApolloListView);
	    	searchListView = (ListView)SunGodActivity.getInstance().findViewById(R.id.searchListView);
			TextView textView = (TextView) newLayout.findViewById(R.id.topModelName);
			textView.setText(SunGodActivity.getInstance().modelNames[1]);
			
			// After the player's own click opens the full-screen activity, the field is null
			// again, so the next press builds a new player.
			newLayout.findViewById(R.id.playbut).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					getPlayer();
					if(!videoplayer.isPlaying()) {
						videoplayer.setVisibility(View.VISIBLE);
						videoplayer.playVideo();
					}							
				}
			}); 
	    	refreshableView = (RefreshableView) newLayout.findViewById(R.id.refreshable_view);
	    	listView = viewList;
			extendListViewWithLoadData();
		}
		bindData();
    	
    }
	
    public void initView(Context c) {
    	super.initView(c);
    }
	/**
	 * Paired with loadData: page goes back to 0 and the adaptor is emptied, so the next result
	 * becomes the grid's first page.
	 */
	public void refreshData() {
    	page = 0;
    	newsAdaptor.removeAllNews();
	}

	public void loadData() {
		findNews();
	}

	
	/**
	 * Builds the inline player on first use and adds it to the top image area; if video is null,
	 * it uses a default entry with a fixed path on the configured server.
	 */
	private VideoPlayer getPlayer() {
		if(videoplayer == null) {
			if(video == null) {
				video = new VideoEntity();
				video.setTitle("示例集团介绍");
				video.setDescription("示例集团有限公司成立于1988年8月8日，注册资金近3亿港币，是以生产和销售保健品、食品及药品为主的中外合资企业集团。示例集团是最先进入保健食品行业的企业，坚持以振兴民族经济为己任，以提高民族健康水平为企业宗旨，以“关怀人的一生，爱护人的一身”作为企业核心经营理念，一直致力于民族的健康事业。");
				video.setVideourl(ConfigEntity.getInstance().server + "/videounit/videos/apolloadv.mp4");
			}
			videoplayer = new VideoPlayer(ucontext);
			videoplayer.setVideoEntity(video);
			topImgsLayout.addView(videoplayer);
			videoplayer.clicklistener = new View.OnClickListener() {
				public void onClick(View v) {
					// The inline player is removed and the field nulled before PlayVideoActivity
					// starts, and the same video goes along as the "paramentity" extra.
					topImgsLayout.removeView(videoplayer);
					videoplayer = null;
					Intent intent = new Intent();
			        intent.setClass(newLayout.getContext(), PlayVideoActivity.class);
			        intent.putExtra("paramentity", video);
			        newLayout.getContext().startActivity(intent);
				}
			};
		}
		return videoplayer;
	}
	
	/**
	 * Built lazily like getPlayer, but its click calls destroy, which removes both players.
	 */
	private VideoPlayer getSecondPlayer() {
		if(secondPlayer == null) {
			if(video == null) {
				video = new VideoEntity();
				video.setTitle("示例集团介绍");
				video.setDescription("示例集团有限公司成立于1988年8月8日，注册资金近3亿港币，是以生产和销售保健品、食品及药品为主的中外合资企业集团。示例集团是最先进入保健食品行业的企业，坚持以振兴民族经济为己任，以提高民族健康水平为企业宗旨，以“关怀人的一生，爱护人的一身”作为企业核心经营理念，一直致力于民族的健康事业。");
				video.setVideourl(ConfigEntity.getInstance().server + "/videounit/videos/apolloadv.mp4");
			}
			secondPlayer = new VideoPlayer(ucontext);
			secondPlayer.setVideoEntity(video);
			topImgsLayout.addView(secondPlayer);
			secondPlayer.clicklistener = new View.OnClickListener() {
				public void onClick(View v) {
					destroy();
					Intent intent = new Intent();
			        intent.setClass(newLayout.getContext(), PlayVideoActivity.class);
			        intent.putExtra("paramentity", video);
			        newLayout.getContext().startActivity(intent);
				}
			};
		}
		return secondPlayer;
	}
	
	public RelativeLayout getView() {
		return newLayout;
	}

	/**
	 * The adaptor must exist before findNews runs, because infoHandler appends to it.
	 */
	private void bindData() {
		List<MultNews> lis = new ArrayList<MultNews>();
        newsAdaptor = new EnterApolloItemApdaptor(newLayout.getContext(), lis);
        viewList.setAdapter(newsAdaptor);
        findNews();
	}
	
	/**
	 * Each call schedules one task on a new Timer after 1 ms; page and pageSize are read only when
	 * the task runs.
	 */
	public void findNews() {
		Timer t = new Timer();
		t.schedule(new TimerTask() {
		    public void run() {
		    	try {
		    		// If the video lookup fails, the news page still loads; only video becomes
		    		// null.
		    		video = videoService.findEnterApolloTopVideo();
		    	} catch(Exception e) {
		    		e.printStackTrace();
		    		video = null;
		    	}
		        List<MultNews> tempLis = newsService.findNews(paramEntity, page,pageSize);
		        Message msg = EnterApollo.this.infoHandler.obtainMessage();
        		msg.obj = tempLis;
	        	infoHandler.sendMessage(msg);
		    }
		}, 1);
	}
	
	public GridView getViewList() {
		return viewList;
	}

	public int getUICode() {
		return 0;
	}

	/**
	 * Builds a new adaptor on every call and wires item clicks only when the list has entries.
	 */
	public void updateSearchView(List<NewsCategory> categoryLis) {
    	searchItemAdaptor = new SearchItemAdaptor(newLayout.getContext(), categoryLis);
    	searchListView.setAdapter(searchItemAdaptor);
    	searchItemAdaptor.notifyDataSetChanged();
		if (categoryLis != null && !categoryLis.isEmpty()) {
    		searchItemAdaptor.setItemDoSearchListener(new searchItemClickListener());
    	}
	}
	/**
	 * Uses the cached categoryLis when there is one; otherwise it fetches the categories whose
	 * parent is named for this screen and that are marked for search.
	 */
	public void updateSearchView() {
		if (categoryLis != null && !categoryLis.isEmpty()) {
			updateSearchView(categoryLis);
		} else {
			Timer t = new Timer();
			t.schedule(new TimerTask() {
				public void run() {
					Message msg = categoryHandler.obtainMessage();
					NewsCategory nc = new NewsCategory();
					nc.parentCategory = new NewsCategory();
					nc.parentCategory.setName("走进太阳神");
					nc.setIsShowInSearch((byte) 1);
					categoryLis = newsService.findCategory(nc);
					msg.obj = categoryLis;
					categoryHandler.sendMessage(msg);
				}
			}, 1);
		}
	}
	/**
	 * Static, so callers need no instance; c only sets the target class, and SunGodActivity's
	 * instance starts the activity.
	 */
	public static void showDetailActivity(Context c, MultNews m) {
		Intent intent = new Intent();
        intent.setClass(c, EnterApolloDetailActivity.class);
        intent.putExtra("paramentity", m);
        SunGodActivity.getInstance().startActivity(intent);
	}
	
	class searchItemClickListener implements View.OnClickListener {
		public void onClick(View v) {
			// The view's tag holds the item's position in the adaptor.
			NewsCategory nc = searchItemAdaptor.getItem((Integer)v.getTag());
			activeCategory = nc;
			if (paramEntity == null) {
				paramEntity = new MultNews();
			} 	
			paramEntity.setCategoryId(nc.getId());
			// The constructor's named category stays in the query and only the id is added; the
			// grid is cleared, page resets to 0 and the first page is requested again.
			newsAdaptor.removeAllNews();
			refreshData();
			loadData();
		}
	}
	/**
	 * Removes and nulls whichever players exist, so a second call leaves the layout unchanged and
	 * the next play press builds a fresh player.
	 */
	public void destroy() {
		System.out.println("销毁进入示例集团");
		if(secondPlayer != null) {
			topImgsLayout.removeView(secondPlayer);
			secondPlayer = null; 
		}
		if(videoplayer != null) {
			topImgsLayout.removeView(videoplayer);
			videoplayer = null;
		}
		
	}   
	
}
