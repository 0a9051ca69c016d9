/*
 * Shows the email address bound to the account, reusing the phone page layout with its icon and
 * texts swapped for email. Its button starts the change-email flow and closes this page. The flow
 * opens ModifyBindPhonePage when the account has a phone number and ModifyBindEmailPage otherwise,
 * passing MODIFY_EMAIL true in both cases.
 */
package com.meldelin.app.ivycamera.layer3;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldelin.app.ivycamera.NavigationPage;
import com.meldelin.app.ivycamera.R;
import com.meldelin.app.ivycamera.storage.GlobalConstants;

public class BindedEmailPage extends NavigationPage implements
		View.OnClickListener {

	private ImageView ivIcon;
	private TextView tvBinedPhone;
	private Button btnModify;
	
	private String email,phone;

	@Override
	public void initContent() {
		super.initContent();
		setContentView(R.layout.binded_phone_page);
		setTitle(getString(R.string.binded_email_address));
		email = GlobalConstants.getAccountInfo().getEmailAddress();
		// Read once here; used only to choose the next page in onClick.
		phone = GlobalConstants.getAccountInfo().getPhoneNumber();
		ivIcon = (ImageView) findViewById(R.id.bind_img);
		ivIcon.setImageResource(R.drawable.icon_mibaoyouxiang);
		TextView tvBinedEmailtip = (TextView) findViewById(R.id.binded_phone);
		tvBinedEmailtip.setText(getString(R.string.binded_email));
		tvBinedPhone = (TextView) findViewById(R.id.binded_phone_number);
		tvBinedPhone.setText(email);
		btnModify = (Button) findViewById(R.id.modify_phone);
		btnModify.setText(getString(R.string.update_email_address));
		btnModify.setOnClickListener(this);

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
		case R.id.modify_phone:
			Bundle bund = new Bundle();
			bund.putBoolean("MODIFY_EMAIL", true);
			// A bound phone routes the change through the phone page first; accounts without one
			// go straight to the email page.
			if(phone != null){
				pageManager.startLayer3Page(ModifyBindPhonePage.class,bund);
			}else {
				pageManager.startLayer3Page(ModifyBindEmailPage.class,bund);
			}
			finish();
			break;
		}
	}

	
	/** {@inheritDoc} */
	@Override
	protected void clickBackBtn() {
		super.clickBackBtn();
	}
}
