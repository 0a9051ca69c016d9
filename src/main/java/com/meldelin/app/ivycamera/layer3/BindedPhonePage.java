/*
 * Shows the phone number bound to the signed-in account and offers a button to change it. The
 * number is read once from the global account info when the page builds its content. The modify
 * button starts ModifyBindPhonePage and then finishes this page, while the back arrow runs the
 * base back handling.
 */
package com.meldelin.app.ivycamera.layer3;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldelin.app.ivycamera.NavigationPage;
import com.meldelin.app.ivycamera.R;
import com.meldelin.app.ivycamera.storage.GlobalConstants;

public class BindedPhonePage extends NavigationPage implements View.OnClickListener {

	private TextView tvBinedPhone;
	private Button btnModify;
	private ImageView ivIcon;
	private String phone ;
	@Override
	public void initContent() {
		super.initContent();
		setContentView(R.layout.binded_phone_page);
		setTitle(getString(R.string.binded_phone_number));
		// The number is read only here, so the page shows the value as it was when the content was
		// built.
		phone = GlobalConstants.getAccountInfo().getPhoneNumber();
		
		ivIcon = (ImageView)findViewById(R.id.bind_img);
		ivIcon.setImageResource(R.drawable.icon_mibaoshouji);
		TextView tvBinedPhonetip=(TextView)findViewById(R.id.binded_phone);
		tvBinedPhonetip.setText(getString(R.string.binded_phone));
		tvBinedPhone = (TextView)findViewById(R.id.binded_phone_number);
		tvBinedPhone.setText(phone);
		btnModify = (Button)findViewById(R.id.modify_phone);
		btnModify.setText(getString(R.string.update_phone_number));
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
			// ModifyBindPhonePage starts before this page finishes, so a changed number is seen
			// only when this page is opened again.
			pageManager.startLayer3Page(ModifyBindPhonePage.class, null); 
			finish();
			break;
		default:
			break;
		}
	}
	protected void clickBackBtn() {
		super.clickBackBtn();
	}

}
