/*
 * A full-screen reader for a list of journal entries. A scrollable EbookWebView shows one entry's
 * HTML at a time, under a translucent title bar at the top and a translucent previous/next bar
 * with a page counter at the bottom. currentIndex is the shared cursor: the buttons and
 * showInfoContent(int) move it, and showInfoContent renders it. When an entry has no content,
 * findEbooks fetches it on a Timer thread, stores it back in the list and posts to a Handler to
 * redraw. Tapping the web view hides or shows both bars together.
 */
package org.norvivio.bbp.sun_god.ebpa.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.norvivio.bbp.sun_god.R;
import org.norvivio.bbp.sun_god.Regeditor;
import org.norvivio.bbp.sun_god.ebpa.model.EbookEntity;
import org.norvivio.bbp.sun_god.ebpa.service.IPictureAlbumService;
import org.norvivio.bbp.sun_god.utils.AsynImageLoader;
import org.norvivio.bbp.sun_god.utils.ConfigEntity;
import org.norvivio.bbp.sun_god.utils.StringUtil;
import org.norvivio.bbp.sun_god.utils.ViewUtil;

/**
 * 多页面切换的控件。
 *
 */
@SuppressLint("NewApi") public class WellEbookViewPager extends RelativeLayout
{
	/**
	 * Entries being paged; findEbooks writes fetched entries back into it by index, so a list
	 * passed in must support set().
	 */
	List<EbookEntity> ebooks = null;
	private TextView topTitle = null;
	public AsynImageLoader synloader = AsynImageLoader.getInstance();
	String TAG = "@";
	public ImageView.ScaleType ebookscaletype = ImageView.ScaleType.FIT_XY;
	public String toptitle = "期刊";
	/**
	 * Invoked by the back image's click; while null, a click on it does nothing.
	 */
	public View.OnClickListener backButClickListener;
	private ImageView backbut = null;
	private TextView showProgressText = null;
	private RelativeLayout topLayoutct ;
	private RelativeLayout nextandpreCT;
	private EbookWebView webview;

	private Context context;
	private IPictureAlbumService picservice;
	
	/**
	 * 当前显示的索引序号。
	 */
	public int currentIndex = 0;

	public WellEbookViewPager(Context context,List<EbookEntity> ebooks) 
	{
		super(context);
		this.context = context;
		this.ebooks = ebooks;
		picservice  =  Regeditor.getInstance().getService(IPictureAlbumService.class);
		{
//			透明层
			Resources r = this.getResources();
			topLayoutct = new RelativeLayout(this.getContext());
			// The bar height is a dimension resource in pixels truncated to int; the bottom bar
			// uses the same dimension, so both bars have equal height.
			RelativeLayout.LayoutParams toplp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, new Float(r.getDimension(R.dimen.wellimgtoptitlectheight)).intValue());
			toplp.alignWithParent = true;
			toplp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			this.topLayoutct.setLayoutParams(toplp);

			RelativeLayout.LayoutParams toptextlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			toptextlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
			toptextlp.addRule(RelativeLayout.CENTER_VERTICAL);

			this.topTitle = new TextView(context);
			topTitle.setTextColor(Color.WHITE);
			topTitle.setLayoutParams(toptextlp);
			topTitle.setText(toptitle);
			topTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, r.getDimension(R.dimen.scrollimgtextsize)); 

			RelativeLayout.LayoutParams textCtLayoutp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			LinearLayout toptitleback = new LinearLayout(context);
			toptitleback.setLayoutParams(textCtLayoutp);
			// This black layer at 0.8 alpha fills the top bar behind the title and back image,
			// giving them a darkened strip over the page.
			toptitleback.setBackgroundColor(Color.BLACK);
			toptitleback.setAlpha(0.8f);

			backbut = new ImageView(this.context);
			backbut.setImageResource(R.drawable.returnimg);
			RelativeLayout.LayoutParams backbutparam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			int mg = new Float(r.getDimension(R.dimen.homebutmargin)).intValue();
			backbutparam.setMargins(mg,0, 0, 0);
			backbutparam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			backbutparam.addRule(RelativeLayout.CENTER_VERTICAL);
			backbut.setLayoutParams(backbutparam);
			backbut.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if(backButClickListener != null){
						backButClickListener.onClick(v);
					}
				}
			});

			// Added in this order so the title and back image draw over the dark layer.
			topLayoutct.addView(toptitleback);
			topLayoutct.addView(topTitle);
			topLayoutct.addView(backbut);
			
			
//			下一页和上一页左右切换的按钮。
			
			nextandpreCT = new RelativeLayout(this.context);
			RelativeLayout.LayoutParams nandp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, new Float(r.getDimension(R.dimen.wellimgtoptitlectheight)).intValue());
			nandp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			nandp.setMargins(0, 0, 0, 0);
			nextandpreCT.setLayoutParams(nandp);
			Button pandnbackbut = new Button(this.context);
			RelativeLayout.LayoutParams backp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			backp.addRule(RelativeLayout.CENTER_VERTICAL);
			pandnbackbut.setLayoutParams(backp);
			// A full-size black button at 0.3 alpha forms the bottom bar's background, under the
			// arrows and counter added after it.
			pandnbackbut.setBackgroundColor(Color.BLACK);
			pandnbackbut.setAlpha(0.3f);
			this.nextandpreCT.addView(pandnbackbut);

			RelativeLayout.LayoutParams leftlp = new RelativeLayout.LayoutParams(new Float(r.getDimension(R.dimen.wellprebutwidth)).intValue(), new Float(r.getDimension(R.dimen.wellprebutwidth)).intValue());
			leftlp.addRule(RelativeLayout.CENTER_VERTICAL);
			leftlp.setMargins(5, 5, 5, 5);
			Button prebut = new Button(this.getContext());//创建上一页的按钮
			prebut.setLayoutParams(leftlp);
			prebut.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// At the first page this makes currentIndex -1, and showInfoContent only pulls
					// it back to 0, so the shown page stays as it is.
					currentIndex--;
					showInfoContent();
				}
			});
			prebut.setBackgroundResource(R.drawable.prep);
			nextandpreCT.addView(prebut);

			Button nextbut = new Button(this.getContext());//创建下一页的按钮
			nextbut.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Past the last page the index goes to size and is pulled back to size-1 the
					// same way, with no redraw.
					currentIndex++;
					showInfoContent();
				}
			});
			nextbut.setBackgroundResource(R.drawable.nextp);
			RelativeLayout.LayoutParams rightp = new RelativeLayout.LayoutParams(new Float(r.getDimension(R.dimen.wellprebutwidth)).intValue(), new Float(r.getDimension(R.dimen.wellprebutwidth)).intValue());
			rightp.setMargins(5, 5, 5, 5);
			rightp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			rightp.addRule(RelativeLayout.CENTER_VERTICAL);
			nextbut.setLayoutParams(rightp);
			nextandpreCT.addView(nextbut);

			
			//显示当前是第几页。
			//创建显示层
			RelativeLayout.LayoutParams showpraglp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			showpraglp.addRule(RelativeLayout.CENTER_IN_PARENT);
			showProgressText = new TextView(this.getContext());//创建页码文本
			showProgressText.setLayoutParams(showpraglp);
			showProgressText.setTextColor(Color.WHITE);
			nextandpreCT.addView(showProgressText);
			// Placeholder until showInfoContent writes the real "n/total" text.
			showProgressText.setText("1/1");
			
			
		}


		this.bindView();    
	}

	

	/**
	 * 绑定所有组件的监听控制。
	 */
	private void bindView(){

		RelativeLayout.LayoutParams layoutparam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		RelativeLayout.LayoutParams contentlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		ScrollView srollview = new ScrollView(this.context);
		srollview.setLayoutParams(layoutparam);

		LinearLayout imgCT = new LinearLayout(context);
		imgCT.setPadding(0,0,0,0);
		imgCT.setLayoutParams(contentlp);
		webview = new EbookWebView(this.context);
		// The web view is handed the top bar as its proview.
		webview.proview = topLayoutct;
		webview.setLayoutParams(contentlp);
		webview.webviewClickListener = new OnClickListener(){

			@Override
			public void onClick(View v) {
				// Both bars go through the same toggle call on each tap.
				ViewUtil.toggle(topLayoutct);
				ViewUtil.toggle(nextandpreCT);
			}
		};
		imgCT.addView(webview);
		srollview.addView(imgCT);
		// Add order sets drawing order: the scrolling content first, then the two bars over it.
		this.addView(srollview);
		
		this.addView(topLayoutct);
		
		this.addView(nextandpreCT);
	}



	/**
	 * 动态设置期刊集合。
	 * @param ebooks
	 */
	public void setEbooks(List<EbookEntity> ebooks){
		// currentIndex is not reset, so the new list is drawn at the index already held, 0 on a
		// fresh view.
		this.ebooks = ebooks;
		showInfoContent();
	}


	public void setItemclickListener(View.OnClickListener itemclickListener) {
		this.backButClickListener = itemclickListener;
	}


	public void setTopTitle(String titlestr){
		this.topTitle.setText(titlestr);
	}
	
	/**
	 * 查询相关的期刊。
	 */
	private void findEbooks() {
		// Each call creates a new Timer whose task runs once, 100 ms later, on that Timer's
		// thread.
		Timer t=new Timer();
		t.schedule(new TimerTask(){
			@Override
			public void run() {
				// currentIndex is read when the task runs rather than when it was scheduled, so a
				// page change within the 100 ms fetches the newer page.
				EbookEntity ebook = ebooks.get(currentIndex);
				// An entry that already has content is skipped, so the redraw this fetch triggers
				// does not start a second fetch for the same page.
				if(!StringUtil.isValid(ebook.getContent())){
					List<EbookEntity> templis = picservice.findEbooks(ebook);
					// Only the first result is used, and only if its content is non-empty;
					// otherwise no message is sent and the page keeps showing the empty content.
					if(templis != null && !templis.isEmpty() && StringUtil.isValid(templis.get(0).getContent())){
						// The fetched entry replaces the slot at currentIndex, which is the slot
						// the posted redraw reads.
						ebooks.set(currentIndex, templis.get(0));
						Message msg = infoDetailHander.obtainMessage();
						infoDetailHander.sendMessage(msg);
					}
				}
			}
		}, 100);
	}
	
	/**
	 * Built on the thread that constructs this view, the main thread when created from an
	 * activity, so showInfoContent runs where the web view may be used.
	 */
	private Handler infoDetailHander = new Handler(){
			@Override
			public void handleMessage(Message msg){
				showInfoContent();
			}
		};
		
	private void showInfoContent() {
		//显示当前索引对应的期刊内容。
		if(currentIndex < 0){
			// An out-of-range index is only pulled back to the nearest edge here; neither clamping
			// branch draws, so the page already shown remains.
			currentIndex = 0;
		}else if(currentIndex >= ebooks.size() ){
			currentIndex = ebooks.size()-1 ;
		}else{
			// The counter is 1-based: index 2 of 5 entries shows "3/5".
			showProgressText.setText(currentIndex+1+"/"+ebooks.size());
			EbookEntity ebook = ebooks.get(currentIndex);
			if(StringUtil.isValid(ebook.localPath)){
				webview.loadUrl("file://"+ebook.localPath,null);
			}else{
				// A page that came without its content is fetched, and shown again when it arrives.
				if(!StringUtil.isValid(ebook.getContent())) findEbooks();
				// Runs before getContent() is read below, so the wrapped HTML holds whatever the
				// entity contains after this call with the configured server.
				ebook.proContentImgUrl(ConfigEntity.getInstance().server);
				// The content is wrapped with 40px top padding, a 22px line height and the
				// configured font size; for example, a size of 16 gives font-size:16px.
				String html = "<div style='padding-top:40px;line-height:22px;font-size:"+ConfigEntity.getInstance().getFontSize()+"px'>"+ebook.getContent()+"</div>"; 
				// With a null base URL, relative links in the content have no server base to
				// resolve against.
				webview.loadDataWithBaseURL(null,html, "text/html", "utf-8", null);
			}
		}
	}


	public void showInfoContent(int index) {
		// Unlike the button path, an out-of-range index is ignored entirely; for example, index 5
		// with 5 entries leaves the view unchanged.
		if(index < 0 || index >= ebooks.size()){
			return;
		}
		currentIndex = index;
		
		// After the guard above the index is already in range, so only the else branch can run.
		if(currentIndex < 0){
			currentIndex = 0;
		}else if(currentIndex >= ebooks.size() ){
			currentIndex = ebooks.size()-1 ;
		}else{
			showInfoContent();
		}
		
	}
}
