/*
 * Lets the user edit their nickname and send it to the account service. initUI fills the field
 * from the global account info. A TextWatcher caps the length at MAX_LENGHT characters, not
 * counting leading spaces. onClick validates the trimmed text before calling
 * updateUserInfoUsername with the stored login token. handler receives the reply, and on success
 * saves the name to preferences and the global account info, then closes the page.
 */
package com.meldelin.app.ivycamera.layer3;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.meldelin.app.ivycamera.MySharedPreference;
import com.meldelin.app.ivycamera.NavigationPage;
import com.meldelin.app.ivycamera.R;
import com.meldelin.app.ivycamera.entity.ResponseResult;
import com.meldelin.app.ivycamera.manager.IAccountManager;
import com.meldelin.app.ivycamera.manager.ManagerFactory;
import com.meldelin.app.ivycamera.storage.GlobalConstants;
import com.meldelin.creative.library.util.MyApplication;
import com.meldelin.creative.library.util.RegularExpressionUtil;
import com.meldelin.creative.library.util.StringUtil;

public class SetNickPage extends NavigationPage implements View.OnClickListener {

	private EditText inputNickname;
	private IAccountManager accountManager;
	private Button btOk;
	private ViewGroup registGroup;
	private ImageView clearName;

	@Override
	protected void clickBackBtn() {
		super.clickBackBtn();
	}

	/**
	 * The limit counts characters after trimLeft strips leading spaces. The spaces stay in the
	 * field but are not counted.
	 */
	private int MAX_LENGHT = 16;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			if (responseMsgAndShowError(msg)) {
				boolean isScuess = false;
				int what = msg.what;
				switch (what) {
				// This is the reply to updateUserInfoUsername. The saved name is re-read and
				// trimmed from the field when the reply arrives. On failure the page stays open
				// with the error text.
				case 3018:
					dismissDialog();
					Object obj = msg.obj;
					if (obj instanceof ResponseResult) {
						ResponseResult result = (ResponseResult) msg.obj;
						if (result.isOK()) {
							MySharedPreference.getInstance().setStringValue("user_name2", inputNickname.getText().toString().trim());
							GlobalConstants.getAccountInfo().setUserName(inputNickname.getText().toString().trim());
							isScuess = true;
						} else {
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
		accountManager = ManagerFactory.createAccountManager(handler);
		super.initContent();
		tvMiddleTitle.setText(getString(R.string.userCall));// 初始化Title

		registGroup = (ViewGroup) mLayoutInflater.inflate(R.layout.update_nickname_page, mContentLayout);
		// Tapping anywhere on the inflated layout hides the soft keyboard.
		final InputMethodManager imm = (InputMethodManager) MyApplication.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
		registGroup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				imm.hideSoftInputFromWindow(registGroup.getWindowToken(), 0);
			}
		});
		initUI(registGroup);
	}

	private void initUI(ViewGroup registgroup) {

		inputNickname = (EditText) registgroup.findViewById(R.id.input_nickname);
		clearName = (ImageView) registgroup.findViewById(R.id.img_clear);
		clearName.setOnClickListener(this);
		
		String nickname = GlobalConstants.getAccountInfo().getUserName();
		inputNickname.setText(nickname);

		// The clear icon starts visible only for a non-empty saved nickname. After that, the
		// watcher toggles it on each edit.
		if (!TextUtils.isEmpty(nickname)) {
			clearName.setVisibility(View.VISIBLE);
		}

		inputNickname.addTextChangedListener(new TextWatcher() {

			/** 最多输入16个汉字或者字符 **/
			int lenght;

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() <= 0) {
					clearName.setVisibility(View.GONE);
				} else {
					clearName.setVisibility(View.VISIBLE);
				}
				// trimLeft also updates spaceLenght, which afterTextChanged uses to place the cut.
				String str = trimLeft(s.toString());
				lenght = str.length();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Example: two leading spaces plus 17 letters give lenght 17 and spaceLenght 2.
				// Text is deleted from index 18 to the cursor, or to the end if the cursor is
				// before 18. That leaves the spaces and 16 letters. setText re-runs the watcher,
				// which now sees 16 and stops.
				if (lenght > MAX_LENGHT) {
					int selectionEnd = inputNickname.getSelectionEnd();
					s.delete(MAX_LENGHT + spaceLenght, selectionEnd >= MAX_LENGHT + spaceLenght ? selectionEnd : s.length());// 截取删除
					inputNickname.setText(s.toString());
					inputNickname.setSelection(s.length());
				}
			}
		});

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

		case R.id.img_clear:
			inputNickname.setText("");
			break;

		case R.id.bt_ok:
			// Checks run in order, and the first failure shows its message: empty, same as the
			// current name, emoji, digits only. Only text accepted by
			// checkStringJustDigitAndLetter is submitted. Anything else gets the generic
			// illegal-input message.
			String nicknameString = inputNickname.getText().toString().trim();
			if (TextUtils.isEmpty(nicknameString)) {
				showMessage(getString(R.string.nickname_empty));
			} else if (nicknameString.equals(GlobalConstants.getAccountInfo().getUserName())) {
				showMessage(getString(R.string.input_nickname_repeat));
			} else if (StringUtil.isEmojiString(nicknameString)) {
				showMessage(getString(R.string.input_illegal_normal));
			} else if (RegularExpressionUtil.checkStringJustDigit(nicknameString)) {
				showMessage(getString(R.string.input_illegal_pure_digit));
			} else if (RegularExpressionUtil.checkStringJustDigitAndLetter(nicknameString)) {// 字母大小写或者数字
				String tokenString = MySharedPreference.getInstance().getStringValue("user_login_token");
				if (nicknameString.length() > 0) {

					showDialog(getString(R.string.submitting));
					accountManager.updateUserInfoUsername(tokenString, nicknameString);
				}
			} else{
				showMessage(getString(R.string.input_illegal_normal));
			}

			break;
		}

	}

	int spaceLenght;

	/**
	 * Only ' ' counts as a leading space. All-whitespace input returns the empty string and leaves
	 * spaceLenght at its previous value. Otherwise spaceLenght becomes the index of the first
	 * non-space character: "  ab" gives "ab" and 2.
	 */
	private String trimLeft(String str) {
		if (str.trim().length() == 0) // 判断字符串是否是空白字符
			return str.trim();
		for (int i = 0; i < str.length(); i++) {
			if (str.charAt(i) != ' ') {
				str = str.substring(i, str.length());
				spaceLenght = i;
				break;
			}
		}
		return str;
	}

}
