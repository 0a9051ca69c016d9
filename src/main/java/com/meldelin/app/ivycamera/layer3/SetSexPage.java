/*
 * Lets the user choose male or female and saves the choice to the account service. initUI checks a
 * radio button from the global account info, and onClick keeps the two buttons exclusive when
 * their rows are tapped. The OK button sends updateUserInfoGender with the stored login token.
 * handler receives the reply, writes the choice to preferences and the global account info, and
 * closes the page on success.
 */
package com.meldelin.app.ivycamera.layer3;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.meldelin.app.ivycamera.MySharedPreference;
import com.meldelin.app.ivycamera.NavigationPage;
import com.meldelin.app.ivycamera.R;
import com.meldelin.app.ivycamera.entity.ResponseResult;
import com.meldelin.app.ivycamera.manager.IAccountManager;
import com.meldelin.app.ivycamera.manager.ManagerFactory;
import com.meldelin.app.ivycamera.storage.GlobalConstants;

/**
 * 编辑个人信息页面
 * 
 * 
 */

public class SetSexPage extends NavigationPage implements View.OnClickListener {

	private IAccountManager accountManager;
	private RelativeLayout maleRelative, femaleRelative;
	protected RadioButton maleButton;
	protected RadioButton femaleButton;
	protected Button btOk;

	@Override
	protected void clickBackBtn() {
		super.clickBackBtn();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (responseMsgAndShowError(msg)) {
				boolean isScuess = false;
				int what = msg.what;
				switch (what) {
				// This is the reply to updateUserInfoGender, and the saved value is read from
				// femaleButton when it arrives. Preferences store 0 for female and -1 for male,
				// while the request sent 0 and 1.
				case 3019:
					dismissDialog();
					Object obj = msg.obj;
					if (obj instanceof ResponseResult) {
						ResponseResult result = (ResponseResult) msg.obj;
						if (result.isOK()) {
							if (femaleButton.isChecked()) {
								MySharedPreference.getInstance().setIntValue("gender", 0);
								GlobalConstants.getAccountInfo().setSex(getString(R.string.female));
							} else {
								MySharedPreference.getInstance().setIntValue("gender", -1);
								GlobalConstants.getAccountInfo().setSex(getString(R.string.male));
							}							
							showMessage(getString(R.string.revise_success));
							isScuess = true;
						}else{
							showMessage(getString(R.string.revise_fail));
						}
					}
					
					if (isScuess) {						
						finish();
					}
					break;					
				}
			}
		}
	};

	@Override
	public void init(Activity context) {
		super.init(context);
	}

	@Override
	public void initContent() {
		super.initContent();
		tvMiddleTitle.setText(R.string.userSex);
		ViewGroup registGroup = (ViewGroup) mLayoutInflater.inflate(R.layout.set_sex_page, mContentLayout);
		accountManager = ManagerFactory.createAccountManager(handler);
		initUI(registGroup);
	}

	private void initUI(ViewGroup registgroup) {
		maleButton = (RadioButton) registgroup.findViewById(R.id.rb_male);
		femaleButton = (RadioButton) registgroup.findViewById(R.id.rb_female);
		maleRelative = (RelativeLayout) registgroup.findViewById(R.id.rl_male);
		femaleRelative = (RelativeLayout) registgroup.findViewById(R.id.rl_female);

		String sex =GlobalConstants.getAccountInfo().getSex();
		
		// Only a stored sex equal to the male string checks male. Null, the female string or any
		// other value checks female.
		if (sex != null && getString(R.string.male).equals(sex)) {
			maleButton.setChecked(true);
		} else {
			femaleButton.setChecked(true);
		}

		maleRelative.setOnClickListener(this);
		femaleRelative.setOnClickListener(this);
		btOk = (Button) registgroup.findViewById(R.id.bt_ok);
		btOk.setOnClickListener(this);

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
		// Both buttons are set explicitly so exactly one stays checked after a row tap.
		case R.id.rl_male:
			maleButton.setChecked(true);
			femaleButton.setChecked(false);
			break;
		case R.id.rl_female:
			maleButton.setChecked(false);
			femaleButton.setChecked(true);
			break;
		case R.id.bt_ok: // 保存
			String tokenString = MySharedPreference.getInstance().getStringValue("user_login_token");
			showDialog(getString(R.string.revicse_submit));
			// Female sends 0 and anything else sends 1. handler dismisses the progress dialog
			// shown above when the reply arrives.
			if (femaleButton.isChecked()) {	
				accountManager.updateUserInfoGender(tokenString, 0);
			} else{
				accountManager.updateUserInfoGender(tokenString, 1);
			}
				
			break;
		}
	}
}
