/*
 * Shows the agreement page in a WebView loaded from RestClient.XIEYE_H5_URL, and the back icon
 * closes the screen.
 */
package com.meldarel.market.activity;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.meldarel.market.R;
import com.meldarel.market.base.BaseActivity;
import com.meldarel.market.network.RestClient;

public class AgreementActivity extends BaseActivity{
	
	private ImageView back;
	private WebView webView;

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_agreement);
	}

	@Override
	protected void setFindViewById() {
		back = (ImageView)findViewById(R.id.back_icon);
		webView = (WebView) findViewById(R.id.webview);
        // Loading starts as soon as the WebView is found, before listeners are set and with no
        // WebView settings changed first.
        webView.loadUrl(RestClient.XIEYE_H5_URL);
	}

	@Override
	protected void setListener() {
		back.setOnClickListener(this);
		
	}

	@Override
	protected void setControl() {
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_icon:
			finish();
			break;

		default:
			break;
		}
		
	}

}
