/*
 * Collects an email address and either binds it to the account or, when the bundle flag
 * "UPDATE_EMAIL" is true, replaces the current one. It reuses the phone-binding layout with the
 * SMS code row hidden. A click validates the input, shows a loading dialog and calls the account
 * manager, which reports back to this page's handler. On success the trimmed email is stored in
 * the global account info, BindEmailSuccessPage is opened with KEY "email", and this page
 * finishes. A failure with result code "10320601" clears the input and shows the rebind dialog.
 */
package com.meldelin.app.ivycamera.layer3;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.meldelin.app.ivycamera.CustomDialog;
import com.meldelin.app.ivycamera.NavigationPage;
import com.meldelin.app.ivycamera.R;
import com.meldelin.app.ivycamera.VerifyAccountTool;
import com.meldelin.app.ivycamera.entity.ResponseResult;
import com.meldelin.app.ivycamera.manager.IAccountManager;
import com.meldelin.app.ivycamera.manager.ManagerFactory;
import com.meldelin.app.ivycamera.storage.GlobalConstants;

/**
 * Message binding email page
 */
public class BindEmailPage extends NavigationPage implements android.view.View.OnClickListener {
	
	private EditText etEmail;
	private Button bindCommitBtn;
	private IAccountManager accountManager;
	private boolean isUpadeEmail;
	
	private CustomDialog mCustomDialog;
	private BindPhonePage.TimeCount timeCount;
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// After the page is torn down, timeCount is cancelled on a background thread if it is set.
		new AsyncTask<Integer, Integer, Integer>(){
			@Override
			protected Integer doInBackground(Integer... params) {
				if(null != timeCount){
					timeCount.cancel();
				}
				return null;
			}
		}.execute();
	}

	@Override
	public void initContent() {
		super.initContent();
		setContentView(R.layout.bind_phone_page);
		setTitle(getString(R.string.bind_email));
		// The handler is created by its field initialiser, so it already exists when it is passed
		// to the manager here.
		accountManager = ManagerFactory.createAccountManager(handler);
		Bundle bund = getIntentBundle();
		if(null != bund){
			// If there is no bundle, isUpadeEmail stays false and the plain bind call is used.
			isUpadeEmail = bund.getBoolean("UPDATE_EMAIL");
		}
		etEmail = (EditText) findViewById(R.id.phonenumber);
		etEmail.setHint(getString(R.string.input_email));
		((LinearLayout)findViewById(R.id.smscodeLinearLayout)).setVisibility(View.GONE);
		findViewById(R.id.view).setVisibility(View.VISIBLE);
		bindCommitBtn = (Button) findViewById(R.id.bindBtnCommit);
		bindCommitBtn.setOnClickListener(this);
		
		//back arrow
		backArrow.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				clickBackBtn();
			}
		});
		
		//重新绑定框
		mCustomDialog = new CustomDialog(mContext);
		mCustomDialog.setOnCustomClickListener(new CustomDialog.OnCustomClickListener(){
			@Override
			public void onCustomClick(int id, boolean ok) {
				// Only id 2 is handled; it matches the id passed to show4 in the handler.
				switch (id) {
				case 2:
					mCustomDialog.dismiss();
					break;
				}
			}
			
		});


		
	}
	
	@Override
	public void onClick(View v) {
		String email = etEmail.getText().toString().trim();
		switch (v.getId()) {
		case R.id.bindBtnCommit:
			// An empty input and a badly formatted input each show a message and return before any
			// dialog or request is made.
			if (TextUtils.isEmpty(email)) {
				showMessage(getString(R.string.input_email));
				return;
			} else if(!VerifyAccountTool.isEmail(email)){
				showMessage(getString(R.string.email_format_error));
				return;
			}
			showDialog(getString(R.string.loading));
			if(isUpadeEmail){
				accountManager.updateEmail(email);
			}else{
				accountManager.bindEmail(email);
			}
			hideKeyBoard();
			break;
		}
	}

	@Override
	public boolean onBackKey() {
		finish();
		return super.onBackKey();
	}



	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The loading dialog is closed first, whatever message arrives.
			dismissDialog();
			//10320601: 邮箱已被绑定
			if (!responseMsgAndShowError(msg, true, new String[] { "10320601" })) {
				etEmail.setText("");
			}else {
				switch (msg.what) {
				// Replies 3077 and 3079 are handled the same way.
				case 3077:
					if (msg.obj instanceof ResponseResult) {
						ResponseResult result = (ResponseResult)msg.obj;
						if(result.isOK()){
							// The email is read again from the input, so the stored value is
							// whatever the field holds when the reply arrives.
							GlobalConstants.getAccountInfo().setEmailAddress(etEmail.getText().toString().trim());
							Bundle bund = new Bundle();
							bund.putString("KEY", "email");
							pageManager.startLayer3Page(BindEmailSuccessPage.class, bund);
							finish();
						}else{
							if("10320601".equals(result.getResultCode())){
								etEmail.setText("");
								mCustomDialog.show4(2, getString(R.string.rebind_email), getString(R.string.rebind_emaill));
							}else{
								showMessage(getString(R.string.bind_fail));
								etEmail.setText("");
							}
							
						}
					}
					break;
				case 3079:
					if (msg.obj instanceof ResponseResult) {
						ResponseResult result = (ResponseResult)msg.obj;
						if(result.isOK()){
							GlobalConstants.getAccountInfo().setEmailAddress(etEmail.getText().toString().trim());
							Bundle bund = new Bundle();
							bund.putString("KEY", "email");
							pageManager.startLayer3Page(BindEmailSuccessPage.class, bund);
							finish();
						}else{
							if("10320601".equals(result.getResultCode())){
								etEmail.setText("");
								mCustomDialog.show4(2, getString(R.string.rebind_email), getString(R.string.rebind_emaill));
							}else{
								showMessage(getString(R.string.bind_fail));
								etEmail.setText("");
							}
							
						}
					}
					break;
				}
			}
		}
	};
}
