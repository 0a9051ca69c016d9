/*
 * Confirmation page shown after a phone number or email is bound; its text depends on the "KEY"
 * value from the intent bundle. For "phone" it shows the stored phone number; for "email" it shows
 * the stored email address and then clears it from the global account info. Any other value shows
 * only the generic title. After 5000 ms a posted runnable opens UserInfoPage and finishes, and
 * onDestroy removes that runnable if it has not yet run.
 */
package com.meldelin.app.ivycamera.layer3;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.meldelin.app.ivycamera.NavigationPage;
import com.meldelin.app.ivycamera.R;
import com.meldelin.app.ivycamera.layer2.UserInfoPage;
import com.meldelin.app.ivycamera.storage.GlobalConstants;

 /**
 * The binding phone/email success jump page
 */
public class BindEmailSuccessPage extends NavigationPage implements View.OnClickListener {

	private TextView tvMessageTip;
	private TextView tvMessage1;
	private TextView tvMessage2;
	private TextView tvMessage3;
	private Bundle bund;
	private final Handler handler = new Handler();



	@Override
	public void initContent() {
		super.initContent();
		setContentView(R.layout.bind_success_page);
		setTitle(getString(R.string.bind_success));
     //hide back arrow
		backArrow.setVisibility(View.GONE);
		tvMessageTip = (TextView) findViewById(R.id.show_messages_tip);
		tvMessage1 = (TextView) findViewById(R.id.show_messages_tip1);
		tvMessage2 = (TextView) findViewById(R.id.show_messages_tip2);
		tvMessage3=(TextView) findViewById(R.id.show_messages_tip3);
		// This relies on the intent bundle being non-null.
		String flag = this.getIntentBundle().getString("KEY");
		if("phone".equals(flag)){
			setTitle(getString(R.string.bind_phone));
			String phone = GlobalConstants.getAccountInfo().getPhoneNumber();
			tvMessageTip.setText(getString(R.string.bind_phone_tip) + phone);
			tvMessage1.setText(getString(R.string.bind_success));
		}else if("email".equals(flag)){
			setTitle(getString(R.string.bind_email));
			tvMessage1.setVisibility(View.GONE);
			String email = GlobalConstants.getAccountInfo().getEmailAddress();
			tvMessageTip.setText(getString(R.string.link_email_tip));
			tvMessage2.setText(email);
			tvMessage3.setText(getString(R.string.bind_email_message));
			// The address is cleared only after it has been copied into tvMessage2.
			GlobalConstants.getAccountInfo().setEmailAddress(null);
		}
     //jump to the user info page after 5 seconds
		handler.postDelayed(new Runnable() {
			public void run() {
				pageManager.startLayer2Page(UserInfoPage.class, null);
				finish();
			}
		}, 5000); // wait 5 seconds
	}

	

	@Override
	public void onClick(View view) {
		super.onClick(view);
	}

	@Override
	public void onDestroy() {
		// A null token removes every pending callback and message, including the delayed jump.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	


}
