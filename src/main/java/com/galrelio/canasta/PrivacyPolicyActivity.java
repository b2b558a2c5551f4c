/*
 * Full-screen activity that loads a fixed privacy-policy page into a WebView with JavaScript
 * enabled. A progress bar shows until the page finishes loading, and on a load error the WebView
 * is hidden instead. While the screen is open, the volume keys control the music stream.
 */
package com.galrelio.canasta;

import android.app.Activity;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.galrelio.facebook.FacebookManager;

public class PrivacyPolicyActivity extends Activity {

	private static final String TERMS_URL = "http://www.games-portal.example/site/privacy/mobile/canasta";

	private WebView webView;
	private ProgressBar loading;
	private WebViewClient webViewClient;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FacebookManager.INSTANCE.initialize(this);
        
        setContentView(R.layout.webview_with_loading);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        // The client must exist before setWebViewClient below; otherwise null would be installed.
        createWebViewClient();
        
		webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
	    webView.getSettings().setSaveFormData(true); 
	    webView.getSettings().setBuiltInZoomControls(false);
	    webView.setWebViewClient(webViewClient);
        webView.loadUrl(TERMS_URL);
        
        // This is assigned after loadUrl, but page callbacks reach the main thread only after
        // onCreate returns, so onPageFinished finds it set.
        loading = (ProgressBar) findViewById(R.id.loading);
    }
    
	private void createWebViewClient() {
		webViewClient = new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				loading.setVisibility(View.INVISIBLE);
				super.onPageFinished(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// Only the WebView is hidden here; the progress bar stays visible unless
				// onPageFinished also runs.
				webView.setVisibility(View.INVISIBLE);
			}
		};
	}
	
}
