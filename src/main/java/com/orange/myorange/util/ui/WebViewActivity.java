package com.orange.myorange.util.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.actionbarsherlock.app.ActionBar;
import com.orange.eden.util.MyLog;
import com.orange.myorange.MyOrangeApplication;
import com.orange.myorange.R;
import com.orange.myorange.util.Utils;
import com.orange.myorange.util.overflowmenu.AbstractOverflowMenuActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * Activity to display a web view 
 *
 */
public class WebViewActivity extends AbstractOverflowMenuActivity {
    public static final String WEB_URL_EXTRA = "WEB_URL";
    public static final String TITLE_EXTRA = "WEB_TITLE";
	
	/** The web view. */
	private WebView webView;
	
	/** The action bar. */
    private ActionBar actionBar;
    
    /** The web view url. */
    private String webViewUrl;
    
    /** The tag. */
    private String TAG = "WebViewActivity";
	
	/** The view loader. */
	private ViewLoader viewLoader = null;

	/**
	 * Called when creating activity.
	 * 
	 * @param savedInstanceState bundle of saved instance
	 */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.switchToUserLocale(this);

        setContentView(R.layout.web_view);
        
		viewLoader = new ViewLoader(findViewById(R.id.waiting_layout), findViewById(R.id.empty_view), findViewById(R.id.web_view));
		viewLoader.setStatus(ViewLoader.LIST_STATUS.LOADING);

		actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setIcon(R.drawable.actionbar_back_icon);
         
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.show();
        
        Bundle extras = getIntent().getExtras();
        String title = extras.getString(WebViewActivity.TITLE_EXTRA);
        setTitle(title);
        
        // Get the web view url
        
        String url = extras.getString(WebViewActivity.WEB_URL_EXTRA);
        if (url != null) {
        	try {
				webViewUrl = URLDecoder.decode(url, "utf-8");
			} catch (UnsupportedEncodingException e) {
				webViewUrl = url;
			}
        }
        MyLog.v(TAG, "webViewUrl=" + webViewUrl);
        
        // Set the web view client
        
        webView = (WebView) findViewById(R.id.web_view);
        webView.setWebViewClient(new MyWebClient());
        webView.loadUrl(webViewUrl);
        webView.getSettings().setJavaScriptEnabled(true); //Set web view to allow Js 
	}
	
	@Override
    public void onBackPressed() {
		if(webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}
	
	
	
	@Override
	public void onPause() {
		super.onPause();
		MyOrangeApplication.activityPaused(this);

		// clear web view cache
		webView.clearCache(true);
		
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		MyOrangeApplication.activityResumed(this);
		
	}

	public void sendStats() {        
    }

	/**
	 * Gets the overflow menu code.
	 *
	 * @return the overflow menu code
	 */
	@Override
	public String getOverflowMenuCode() {
		return "";
	}
	
	private class MyWebClient extends WebViewClient {
		public MyWebClient() {
		}

	     /**
	      * Called when loading is starting.
	      * 
	      * @param view the web view
	      * @param url the web view url
	      */
	     @Override
	     public void onPageStarted(WebView view, String url, Bitmap favicon) {
	         super.onPageStarted(view, url, favicon);

	     }
	     
	     /**
	      * Called when loading is finished.
	      * 
	      * @param view the web view
	      * @param url the web view url
	      */
	     @Override
	     public void onPageFinished(WebView view, String url) {
	         super.onPageFinished(view, url);
	         viewLoader.setStatus(ViewLoader.LIST_STATUS.LOADED);
	     }
	     
	     
		 /**
		  * Force to load URL in webView to avoid to open another  Browser.
		  * 
		  * @param view the web view
		  * @param url the web view url
		  */
	     @Override
	     public boolean shouldOverrideUrlLoading(WebView view, String url) {
	    	 webView.loadUrl(url);
	    	 return true;
	     }
	} 
}
