/*
 * Links and unlinks the account with WeChat, QQ or Sina Weibo. Each button's current label is its
 * state: if it reads add_link_account, a click logs in through LoginApi and passes the returned
 * token and open_id to accountManager.bindThirdAccount. Any other label opens a confirm dialog
 * whose OK calls unBindThirdAccount. onClick records the chosen platform in opratePlatform, and
 * the handler reads it to pick which button to restyle and which account field in GlobalConstants
 * to set or clear. Only the most recently clicked platform is tracked.
 */
package com.meldelin.app.ivycamera.layer3;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.meldelin.app.ivycamera.CustomDialog;
import com.meldelin.app.ivycamera.NavigationPage;
import com.meldelin.app.ivycamera.R;
import com.meldelin.app.ivycamera.entity.ResponseResult;
import com.meldelin.app.ivycamera.entity.ThirdUserInfo;
import com.meldelin.app.ivycamera.layer1.FragmentLogin;
import com.meldelin.app.ivycamera.manager.IAccountManager;
import com.meldelin.app.ivycamera.manager.ManagerFactory;
import com.meldelin.app.ivycamera.storage.GlobalConstants;
import com.meldelin.app.ivycamera.thirdlogin.LoginApi;
import com.meldelin.app.ivycamera.thirdlogin.OnLoginListener;
import com.meldelin.app.ivycamera.entity.UserInfo;
import com.meldelin.creative.library.util.LogUtil;

import java.util.HashMap;

public class BindThirdAccount extends NavigationPage implements
		View.OnClickListener {
	private static final String TAG = BindThirdAccount.class.getSimpleName();
	private Button btnBindQQ, btnBindWeibo, btnBindWechat;
	/**
	 * Set from the login callback and saved into the account info by the handler when the bind
	 * succeeds.
	 */
	private String openId;
	/**
	 * Button chosen by the handler from opratePlatform and then relabelled according to the server
	 * result.
	 */
	private Button btnOprate;
	private String token;
	private IAccountManager accountManager;
	private CustomDialog mCustomDialog;
	private int opratePlatform;// 1微信 2qq 3新浪微博

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (!responseMsgAndShowError(msg, true,
					new String[] { "10320608" })) {
				return;
			}
			// Runs before the msg.what switch, so both result branches act on the button of the
			// platform last clicked in onClick.
			switch (opratePlatform) {
			case 1:
				btnOprate = btnBindWechat;
				break;
			case 2:
				btnOprate = btnBindQQ;
				break;
			case 3:
				btnOprate = btnBindWeibo;
				break;
			}
			ResponseResult result;
			switch (msg.what) {
			// Bind result. Success flips the button to the unbind label and stores openId under
			// the matching platform. Failure keeps the add label.
			case 3085:
				dismissDialog();
				if (msg.obj instanceof ResponseResult) {
					result = (ResponseResult) msg.obj;
					if (result.isOK()) {
						btnOprate
								.setText(getString(R.string.ubind_link_account));
						btnOprate.setBackgroundResource(R.drawable.bg_button_chongshi);
						switch (opratePlatform) {
						case 1:
							GlobalConstants.getAccountInfo().setWechatAccount(
									openId);
							break;
						case 2:
							GlobalConstants.getAccountInfo().setQqAcccount(
									openId);
							break;
						case 3:
							GlobalConstants.getAccountInfo().setWeboAccount(
									openId);
							break;
						}
					} else {
						btnOprate.setText(getString(R.string.add_link_account));
						btnOprate.setBackgroundResource(R.drawable.bg_button_zanting);
						showMessage(getString(R.string.bind_fail));
					}
				}
				break;
			// Unbind result. Success resets the button to the add label and nulls the stored
			// account. Any failure keeps the unbind label, and 10320608 only changes which message
			// is shown.
			case 3087:
				dismissDialog();
				if (msg.obj instanceof ResponseResult) {
					result = (ResponseResult) msg.obj;
					if (result.isOK()) {
						btnOprate.setText(getString(R.string.add_link_account));
						btnOprate.setBackgroundResource(R.drawable.bg_button_zanting);
						switch (opratePlatform) {
						case 1:
							GlobalConstants.getAccountInfo().setWechatAccount(null);
							break;
						case 2:
							GlobalConstants.getAccountInfo().setQqAcccount(null);
							break;
						case 3:
							GlobalConstants.getAccountInfo().setWeboAccount(null);
							break;
						}
					} else {
						if ("10320608".equals(result.getResultCode())) {
							btnOprate
									.setText(getString(R.string.ubind_link_account));
							btnOprate.setBackgroundResource(R.drawable.bg_button_chongshi);
							showMessage(getString(R.string.third_unbind_tip));
						} else {
							btnOprate
									.setText(getString(R.string.ubind_link_account));
							btnOprate.setBackgroundResource(R.drawable.bg_button_chongshi);
							showMessage(getString(R.string.unbind_fail));
						}
					}
				}
				break;
			}
		}
	};

	@Override
	public void initContent() {
		super.initContent();
		setContentView(R.layout.bind_third_page);
		setTitle(getString(R.string.link_other_account));
		accountManager = ManagerFactory.createAccountManager(handler);

		btnBindWechat = (Button) findViewById(R.id.btn_bind_wechat);
		btnBindQQ = (Button) findViewById(R.id.btn_bind_qq);
		btnBindWeibo = (Button) findViewById(R.id.btn_bind_weibo);

		btnBindWechat.setOnClickListener(this);
		btnBindQQ.setOnClickListener(this);
		btnBindWeibo.setOnClickListener(this);

		backArrow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickBackBtn();
			}

		});

		// Initial labels come from the account info: a non-null account shows the unbind label and
		// style, which onClick then reads as bound.
		if (GlobalConstants.getAccountInfo().getWechatAccount() != null) {
			btnBindWechat.setText(getString(R.string.ubind_link_account));
			btnBindWechat.setBackgroundResource(R.drawable.bg_button_chongshi);
		}
		if (GlobalConstants.getAccountInfo().getWeboAccount() != null) {
			btnBindWeibo.setText(getString(R.string.ubind_link_account));
			btnBindWeibo.setBackgroundResource(R.drawable.bg_button_chongshi);
		}
		if (GlobalConstants.getAccountInfo().getQqAcccount() != null) {
			btnBindQQ.setText(getString(R.string.ubind_link_account));
			btnBindQQ.setBackgroundResource(R.drawable.bg_button_chongshi);
		}

		mCustomDialog = new CustomDialog(mContext);
		mCustomDialog.setOnCustomClickListener(new CustomDialog.OnCustomClickListener() {
			@Override
			public void onCustomClick(int id, boolean ok) {
				// The dialog closes for either answer; only ok starts an unbind. Ids 1, 2 and 3
				// match the ids passed to show in onClick.
				mCustomDialog.dismiss();
				if (ok) {
					switch (id) {
					case 1:
						showDialog(getString(R.string.loading));
						accountManager.unBindThirdAccount(GlobalConstants
								.getAccountInfo().getWechatAccount(),
								"WeChat");
						break;
					case 2:
						showDialog(getString(R.string.loading));
						accountManager.unBindThirdAccount(GlobalConstants
								.getAccountInfo().getQqAcccount(), "QQ");
						break;
					case 3:
						showDialog(getString(R.string.loading));
						accountManager.unBindThirdAccount(GlobalConstants
								.getAccountInfo().getWeboAccount(),
								"Weibo_sina");
						break;
					}
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_bind_wechat:
			opratePlatform = 1;
			// Comparing against the localized add_link_account string is what decides between bind
			// and unbind.
			if (getString(R.string.add_link_account).equals(
					btnBindWechat.getText().toString().toString())) {
				// Only WeChat requires the app check before login; QQ and Weibo go straight to
				// bind.
				if (FragmentLogin.isWeixinAvilible(getActivity())) {
					bind("Wechat");
				} else {
					showMessage(getString(R.string.install_weixin));
				}
			} else {
				mCustomDialog.show(1, "",
						getString(R.string.ubind_link_account));
			}
			break;
		case R.id.btn_bind_qq:
			opratePlatform = 2;
			if (getString(R.string.add_link_account).equals(
					btnBindQQ.getText().toString().toString())) {
				bind("QQ");
			} else {
				mCustomDialog.show(2, "",
						getString(R.string.ubind_link_account));
			}
			break;
		case R.id.btn_bind_weibo:
			opratePlatform = 3;
			if (getString(R.string.add_link_account).equals(
					btnBindWeibo.getText().toString().toString())) {
				bind("SinaWeibo");
			} else {
				mCustomDialog.show(3, "",
						getString(R.string.ubind_link_account));
			}
			break;
		}
	}

	/**
	 * Creates a fresh LoginApi for each call; the result arrives later through onLogin.
	 */
	private void bind(String platformName) {
		LoginApi api = new LoginApi();
		api.setPlatform(platformName);
		api.setOnLoginListener(new OnLoginListener() {
			@Override
			public boolean onLogin(String platform,
					HashMap<String, Object> res, ThirdUserInfo info) {
				LogUtil.e("bind", "platform -> " + platform);
				// Logs only whether a token is present, not the token itself.
				LogUtil.e("bind",
						"access_token received -> "
								+ (res.get("access_token") != null));
				showDialog(getString(R.string.loading));
				String token = (String) res.get("access_token");
				// Saved into the field so the handler can store it once the server confirms the
				// bind.
				openId = (String) res.get("open_id");
				String platformName = platform;
				// A missing or blank token ends the attempt locally with bind_fail, without
				// contacting the server.
				if (token == null || token.trim().equals("")) {
					dismissDialog();
					showMessage(getString(R.string.bind_fail));
				} else {
					accountManager
							.bindThirdAccount(token, openId, platformName);
				}
				return false;
			}

			@Override
			public boolean onRegister(UserInfo info) {
				return false;
			}
		});

		api.login(getActivity());
	}

}
