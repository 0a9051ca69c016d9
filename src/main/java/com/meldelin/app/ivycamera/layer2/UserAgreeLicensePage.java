/*
 * Shows a license in a WebView, choosing the page by an int type passed in the intent bundle.
 */
package com.meldelin.app.ivycamera.layer2;

import android.os.Bundle;
import android.webkit.WebView;

import com.meldelin.app.ivycamera.NavigationPage;
import com.meldelin.app.ivycamera.R;

/**
 * 用户协议
 * 
 */
public class UserAgreeLicensePage extends NavigationPage {
	// 通过type来判断是哪种许可证
	public static String USER_AGREE_LICENCSE_TYPE = "user_agree_license_type";

	@Override
	public void initContent() {
		super.initContent();
		tvMiddleTitle.setText(R.string.use_agreement);
		setContentView(R.layout.page_user_agree_license);
		WebView content = (WebView) findViewById(R.id.wv_content);
		content.getSettings().setJavaScriptEnabled(true);

		Bundle bundle = getIntentBundle();
		// getInt gives 0 when the key is absent; only type 3 loads a page, and any other type
		// leaves the WebView empty.
		int type = bundle.getInt(USER_AGREE_LICENCSE_TYPE);
		switch (type) {
		case 3:
			content.loadUrl(getActivity().getResources().getString(R.string.agreement_url));
			break;
		default:
			break;
		}
	}

}
