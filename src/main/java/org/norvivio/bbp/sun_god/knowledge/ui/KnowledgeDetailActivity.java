/*
 * Shows one knowledge item's detail page in a WebView. It loads the server's showDetail URL for
 * the id of the KnowledgeEntity passed in the intent extra knowledgeparamentity. A progress bar
 * follows the loading progress and is hidden when the page finishes. Before loading, the cookie
 * held in HttpTool.myCookie is copied into the WebView cookie store, so the page request carries
 * it.
 */
package org.norvivio.bbp.sun_god.knowledge.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import org.norvivio.bbp.sun_god.R;
import org.norvivio.bbp.sun_god.activity.BaseActivity;
import org.norvivio.bbp.sun_god.knowledge.model.KnowledgeEntity;
import org.norvivio.bbp.sun_god.utils.ConfigEntity;
import org.norvivio.bbp.sun_god.utils.HttpTool;

public class KnowledgeDetailActivity extends BaseActivity {

	/**
	 * Set in onCreate and updated from the WebView callbacks below.
	 */
	ProgressBar bar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_knowledge_detail);
		setTopBtuutonCanToBack();
		setTopTitle(R.string.knowledgeLibrary);
		bar = (ProgressBar) findViewById(R.id.pbKnowledgeDetail);
        // Chrome progress values run from 0 to 100, matching this maximum.
        bar.setMax(100);
		// The extra must be present; without it knowledge is null and getId throws.
		KnowledgeEntity knowledge = (KnowledgeEntity) getIntent().getSerializableExtra("knowledgeparamentity");
		String path = ConfigEntity.getInstance().server + "/FIX/kglibunit/kglib?mname=showDetail&id="+ knowledge.getId();
		System.out.println("path = "+path);
		final WebView web = (WebView) findViewById(R.id.wvKnowledgeDetail);
		//设置网页显示试图的默认缩放比例  是100%
		web.setInitialScale(100);//initial scale
		//设置支持javascript
		web.getSettings().setJavaScriptEnabled(true);
		WebViewClient client = new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if(bar!=null)
					bar.setVisibility(View.GONE);
			}
		};

		web.setWebViewClient(client);

		// Passes each progress value to the bar while the page loads.
		web.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				if(bar!=null)
					bar.setProgress(newProgress);
			}
		});

		CookieSyncManager.createInstance(this);  //Create a singleton CookieSyncManager within a context
		CookieManager cookieManager = CookieManager.getInstance(); // the singleton CookieManager instance
		// The cookie is copied only when HttpTool holds one, as a name=value; domain=... string
		// stored for its domain.
		if(HttpTool.myCookie!=null){
			String cookieString= HttpTool.myCookie.getName()+"="+ HttpTool.myCookie.getValue()+"; domain="+ HttpTool.myCookie.getDomain();
			cookieManager.setCookie(HttpTool.myCookie.getDomain(), cookieString);//cookie string of the form "name=value; domain=..."
			CookieSyncManager.getInstance().sync();
			System.out.println("------cookie set: " + HttpTool.myCookie.getName() + " for " + HttpTool.myCookie.getDomain());
		}

		// Loaded last, so the clients and the cookie are in place before the request starts.
		web.loadUrl(path);
	}

}
