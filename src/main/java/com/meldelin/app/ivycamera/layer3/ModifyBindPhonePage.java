/*
 * Lets a user prove they own the currently bound phone by requesting an SMS code and submitting
 * it, then opens the page that rebinds either the phone or the email. Clicks send requests through
 * an account manager built with this page's Handler, and the Handler receives the replies by
 * message code: it starts a 60-second countdown or opens the next page. The time of the last send
 * is stored in shared preferences under "bind_sms" plus the phone, so the cooldown carries over
 * when the page is reopened. The intent's MODIFY_EMAIL flag decides which page follows a
 * successful check.
 */
package com.meldelin.app.ivycamera.layer3;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldelin.app.ivycamera.MySharedPreference;
import com.meldelin.app.ivycamera.NavigationPage;
import com.meldelin.app.ivycamera.R;
import com.meldelin.app.ivycamera.VerifyAccountTool;
import com.meldelin.app.ivycamera.entity.ResponseResult;
import com.meldelin.app.ivycamera.manager.IAccountManager;
import com.meldelin.app.ivycamera.manager.ManagerFactory;
import com.meldelin.app.ivycamera.storage.GlobalConstants;

import java.util.Date;

public class ModifyBindPhonePage extends NavigationPage implements
		View.OnClickListener
{

	private TextView	tvBindedPhone, tvOther;
	private EditText	etPhoneNumber, etBindEtVerify;
	private Button		btnBindMsmCode, btnBindCommit;
	private TimeCount	timeCount;

	private String		phone;

	private String		email, msmCode;
	private boolean		isModifyEmail;

	private IAccountManager accountManager;

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		// The pending countdown is cancelled once the page is destroyed, so its tick and finish
		// callbacks stop updating the code button.
		new AsyncTask<Integer, Integer, Integer>()
		{
			@Override
			protected Integer doInBackground(Integer... params)
			{
				if (timeCount != null) timeCount.cancel();
				return null;
			}
		}.execute();
	}

	@Override
	public void initContent()
	{
		super.initContent();
		setContentView(R.layout.bind_phone_modify_page);
		setTitle(getString(R.string.modify_bind_phone));

		Bundle b = this.getIntentBundle();
		// The flag decides the follow-up page in case 3073 and is passed on unchanged when the
		// user switches to email verification.
		isModifyEmail = b.getBoolean("MODIFY_EMAIL");

		phone = GlobalConstants.getAccountInfo().getPhoneNumber();
		email = GlobalConstants.getAccountInfo().getEmailAddress();

		// Replies to the requests made through this manager arrive as messages in the handler
		// below.
		accountManager = ManagerFactory.createAccountManager(handler);

		tvBindedPhone = (TextView) findViewById(R.id.phonenumbertv);
		tvBindedPhone.setText(getString(R.string.modify_binded_phone)
				+ "(" + phone + ")");
		
		TextView verifyTextview = (TextView) findViewById(R.id.get_smscode_tip1);
		verifyTextview.setText(getString(R.string.modify_binded1));
		TextView verifyTextview2 = (TextView) findViewById(R.id.get_smscode_tip2);
		verifyTextview2.setText(getString(R.string.modify_binded3));
		TextView phoneTextview = (TextView) findViewById(R.id.get_smscode_tip);
		phoneTextview.setText(getString(R.string.modify_binded6));

		
	
		etBindEtVerify = (EditText) findViewById(R.id.bindEtVerify);
		btnBindMsmCode = (Button) findViewById(R.id.bindBtnMsmCode);
		btnBindCommit = (Button) findViewById(R.id.bindBtnCommit);

		btnBindMsmCode.setOnClickListener(this);
		btnBindCommit.setOnClickListener(this);

		LinearLayout linearOther = (LinearLayout) findViewById(R.id.other_linearlayout);
		tvOther = (TextView) findViewById(R.id.othertv);

		// The option to verify by email is shown, and made clickable, only when the account has an
		// email address.
		if (email != null)
		{
			linearOther.setVisibility(View.VISIBLE);
			tvOther.setText(getString(R.string.verify_email));
			linearOther.setOnClickListener(this);
		}
		else
		{
			linearOther.setVisibility(View.GONE);
		}

		backArrow.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				clickBackBtn();
			}
		});
	}

	/**
	 * Replies are dispatched only when responseMsgAndShowError returns true. Otherwise the
	 * countdown is reset at once and the stored send time is set 100000 ms in the past. That is
	 * beyond the 60000 ms window, so the next tap on the code button sends a new request.
	 */
	private Handler	handler	= new Handler()
			{
				public void handleMessage(Message msg)
				{
					if (responseMsgAndShowError(msg, true))
					{
						switch (msg.what)
						{
							// SMS code for the old bound phone was sent
							case 3069 :
								if (!btnBindMsmCode.isEnabled())
									btnBindMsmCode.setEnabled(true);
								dismissDialog();
								// The send time recorded here is what onClick checks against the
								// 60000 ms cooldown. The timer ticks each 1000 ms, which gives
								// about 60 label updates.
								MySharedPreference.getInstance().setLongValue("bind_sms"+phone, new Date().getTime());
								timeCount = new TimeCount(60000, 1000);
								timeCount.start();
								break;
							// old phone verification result
							case 3073 :
								dismissDialog();
								if (msg.obj instanceof ResponseResult)
								{
									ResponseResult result = (ResponseResult) msg.obj;
									if (result.isOK())
									{
										if (isModifyEmail)
										{
											Bundle bund = new Bundle();
											bund.putBoolean("UPDATE_EMAIL",
													true);
											pageManager.startLayer3Page(
													BindEmailPage.class, bund);
										}
										else
										{
											Bundle bund = new Bundle();
											bund.putString("OLD_PHONE", phone);
											// msmCode holds the code typed at the moment the
											// commit button was clicked, because onClick rereads
											// the field on every click.
											bund.putString("OLD_CODE", msmCode);
											pageManager.startLayer3Page(
													BindPhonePage.class, bund);
										}
										finish();
									}
									else
									{
										showMessage(getString(R.string.bind_fail));
									}
								}
								break;
						}
					}
					else
					{
						if (timeCount != null)
						{
							timeCount.onFinish();
							timeCount.cancel();
						}
						MySharedPreference.getInstance().setLongValue(
								"bind_sms"+phone,
								new Date().getTime() - 100000);
					}
				}
	};

	@Override
	public void onClick(View v)
	{
		// The code field is read on every click, not only on commit, so msmCode always reflects
		// the latest input.
		msmCode = etBindEtVerify.getText().toString().trim();

		switch (v.getId())
		{
			case R.id.bindBtnMsmCode :
				if (TextUtils.isEmpty(phone))
				{
					showMessage(getString(R.string.input_phone));
					return;
				}
				if (!ManagerFactory.createVerifyManager().isCellphone(phone))
				{
					showMessage(getString(R.string.phone_format_errors));
					return;
				}
				// A new code is requested only if more than 60000 ms have passed since the last
				// send. If the last send was 45000 ms ago, a countdown of 60000 - 45000 = 15000 ms
				// starts instead of a request.
				if (new Date().getTime() > MySharedPreference.getInstance()
						.getLongValue("bind_sms" + phone) + 60000)
				{
					showDialog(getString(R.string.get_sms_code));
					accountManager.getOldBindPhoneSmsCode(phone);
					hideKeyBoard();
				}
				else
				{
					timeCount = new TimeCount(
							60000-(new Date().getTime()-MySharedPreference.getInstance().getLongValue("bind_sms" + phone)),1000);
					timeCount.start();
				}
				break;
			case R.id.other_linearlayout :
				Bundle bund = new Bundle();
				bund.putBoolean("MODIFY_EMAIL", isModifyEmail);
				pageManager.startLayer3Page(ModifyBindEmailPage.class, bund);
				finish();
				break;
			case R.id.bindBtnCommit :
				if (checkEdit(phone, msmCode))
				{
					showDialog(getString(R.string.loading));
					accountManager.verifyOldPhone(phone, msmCode);
					hideKeyBoard();
				}

				break;
		}
	}

	/**
	 * While it runs, the countdown makes the code button unclickable and shows the seconds left.
	 * When it finishes it restores the label and clickability. The handler's failure path calls
	 * onFinish directly to do this reset at once.
	 */
	class TimeCount extends CountDownTimer
	{

		public TimeCount(long millisInFuture, long countDownInterval)
		{
			super(millisInFuture, countDownInterval);
			// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish()
		{
			// 计时完毕时触发
			btnBindMsmCode.setText(getString(R.string.get_sms_code));
			btnBindMsmCode.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished)
		{
			btnBindMsmCode.setClickable(false);
			// Integer division truncates, so 42999 ms remaining shows as 42.
			btnBindMsmCode.setText((millisUntilFinished / 1000)
					+ getString(R.string.second));
		}
	}

	@Override
	public boolean onBackKey()
	{
		return super.onBackKey();
	}

	protected void clickBackBtn()
	{

		super.clickBackBtn();
	}

	/**
	 * Returns true only if the phone is non-empty, matches the cellphone format, and the code is
	 * non-empty. Only the message for the first failed check is shown.
	 */
	public boolean checkEdit(String phone, String verify)
	{
		boolean state = false;

		if (TextUtils.isEmpty(phone))
			showMessage(getString(R.string.input_phone));
		else if (!VerifyAccountTool.isCellphone(phone))
			showMessage(R.string.phone_format_errors);
		else if (TextUtils.isEmpty(verify))
			showMessage(R.string.sms_code_text);
		else
			state = true;

		return state;
	}

}
