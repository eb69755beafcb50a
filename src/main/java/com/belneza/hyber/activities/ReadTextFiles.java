/*
 * Shows one of three bundled HTML pages (privacy policy, terms of use or FAQ) in a WebView with a
 * matching header, picked by the integer "TEXT_FILE" intent extra. The back label closes the
 * screen without animation.
 */
package com.belneza.hyber.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.belneza.hyber.R;

public class ReadTextFiles extends Activity implements OnClickListener {
	
	private TextView tvBack, tvHeader;
	
	private WebView webView;
	
	/**
	 * Selects the page: 0 is privacy, 1 is terms and 2 is FAQ. It defaults to 0, so a missing
	 * extra shows the privacy policy, and any other value leaves the header and WebView empty.
	 */
	int key = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profile_text_files);
		
		if (getIntent().getExtras() != null) {
			key = getIntent().getIntExtra("TEXT_FILE", 0);
		}
		
		initialise();
		setListener();
		setData();
	}


	private void initialise() {
		
		tvBack = (TextView) findViewById(R.id.tvBack);
		tvHeader = (TextView) findViewById(R.id.tvHeader);
		
		webView = (WebView)findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
	}
	
	private void setListener() {
		tvBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvBack:
			// The screen finishes with no transition animation.
			super.onBackPressed();
			ReadTextFiles.this.finish();
			overridePendingTransition(0, 0);
			break;

		default:
			break;
		}

	}
	
	private void setData() {
		if (key == 0) {
			tvHeader.setText("Privacy Policy");
			loadPrivacyText();
		}
		else if (key == 1) {
			tvHeader.setText("Terms Of Use");
			loadTermsOfUseText();
		}
		else if (key == 2) {
			tvHeader.setText("FAQ");
			loadFAQText();
		}
	}
	
	private void loadPrivacyText() {
		String url = "file:///android_asset/privacy.html";
		webView.loadUrl(url);
	}
	
	private void loadTermsOfUseText() {
		String url = "file:///android_asset/terms.html";
		webView.loadUrl(url);
	}

	private void loadFAQText() {
		String url = "file:///android_asset/faq.html";
		webView.loadUrl(url);
	}
	
	@SuppressWarnings("deprecation")
	private int getScale() {
	    Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
	    return display.getWidth();
	}
}
