/*
 * About page with two rows. One row opens AboutUsPage in layer 3. The other opens
 * UserAgreeLicensePage in layer 2 with type 3, so that page loads the agreement URL.
 */
package com.meldelin.app.ivycamera.layer2;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.meldelin.app.ivycamera.NavigationPage;
import com.meldelin.app.ivycamera.R;
import com.meldelin.app.ivycamera.layer3.AboutUsPage;

/**
 * 关于界面
 * 
 */
public class UserAboutPage extends NavigationPage implements View.OnClickListener {

	private RelativeLayout mConnectUs;
	private RelativeLayout mUserAgreement;

	@Override
	protected void clickBackBtn() {
		super.clickBackBtn();
	}

	@Override
	public void init(Activity context) {
		super.init(context);
	}

	@Override
	public void initContent() {
		super.initContent();
		tvMiddleTitle.setText(R.string.information);
		// Inflating with mContentLayout as root attaches the layout and returns mContentLayout
		// itself, so the row lookups search the whole content area.
		ViewGroup registGroup = (ViewGroup) mLayoutInflater.inflate(
				R.layout.about_page, mContentLayout);
		initUI(registGroup);
	}

	private void initUI(ViewGroup registgroup) {
		mConnectUs = (RelativeLayout) registgroup
				.findViewById(R.id.rl_connect_us);
		mConnectUs.setOnClickListener(this);

		mUserAgreement = (RelativeLayout) registgroup
				.findViewById(R.id.rl_use_agreement);
		mUserAgreement.setOnClickListener(this);
		// The back arrow is rebound to call clickBackBtn, which here only defers to
		// NavigationPage.
		backArrow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickBackBtn();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_connect_us:// 联系我们
			pageManager.startLayer3Page(AboutUsPage.class, null);
			break;
		case R.id.rl_use_agreement:// 用户协议
			Bundle bundle = new Bundle();
			// Type 3 is the only type UserAgreeLicensePage acts on; it makes that page load
			// agreement_url.
			bundle.putInt(UserAgreeLicensePage.USER_AGREE_LICENCSE_TYPE, 3);
			pageManager.startLayer2Page(UserAgreeLicensePage.class, bundle);
			break;
		}
	}
}
