/*
 * Lets the user type a problem report and submit it through the account manager, then reports how
 * the submission went. initContent inflates the page, turns the title bar's right view into a
 * commit button that starts disabled, and adds a text watcher that enables it and updates the
 * character count once the field has text. clickCustomBtn trims the text, shows a progress dialog
 * and passes the text to the account manager. That manager was created with this page's handler,
 * and the handler treats message 3055 as the feedback result. initContent must run before
 * clickCustomBtn, because accountManager is only set there.
 */
package com.meldelin.app.ivycamera.layer3;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.meldelin.app.ivycamera.NavigationPage;
import com.meldelin.app.ivycamera.R;
import com.meldelin.app.ivycamera.entity.ResponseResult;
import com.meldelin.app.ivycamera.manager.IAccountManager;
import com.meldelin.app.ivycamera.manager.ManagerFactory;
import com.meldelin.creative.library.util.LogUtil;
import com.meldelin.creative.library.util.MyApplication;

public class FeedbackPage extends NavigationPage {

	private static String TAG = FeedbackPage.class.getSimpleName();

	/**
	 * Receives replies from the account manager built in initContent. Only code 3055 is acted on,
	 * and every branch of it first dismisses the submitting dialog.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 问题反馈的结果
			case 3055:
				dismissDialog();
				// Any other object, null included, fails instanceof and is reported as a send
				// failure.
				if (msg.obj instanceof ResponseResult) {
					ResponseResult responseResult = (ResponseResult) msg.obj;
					if (responseResult.isOK()) {
						showMessage(getString(R.string.send_success));
						// On success the input is emptied and the counter is set back to 0, so a
						// new report starts blank.
						EditText et = (EditText) findViewById(R.id.et_content);
						et.getEditableText().clear();
						mContantCount.setText(getString(R.string.problem_feedback_max_char, 0));
					} else {
						// Result code and message are joined with no separator.
						LogUtil.d(TAG, responseResult.getResultCode() + responseResult.getResultMsg());
						showMessage(getString(R.string.send_fail));
					}
				} else {
					showMessage(getString(R.string.send_fail));
				}
				break;

			default:
				break;
			}
		}

	};

	private ViewGroup mRegistGroup;
	private IAccountManager accountManager;
	/** 最大输入长度 */
	private TextView mContantCount;
	private TextView mRightTextView;

	@Override
	public void initContent() {
		super.initContent();
		// inflate with a non-null root attaches the layout and returns that root, so mRegistGroup
		// is mContentLayout itself and a tap anywhere on the content hides the keyboard.
		mRegistGroup = (ViewGroup) mLayoutInflater.inflate(R.layout.feedback_page, mContentLayout);
		final InputMethodManager imm = (InputMethodManager) MyApplication.getInstance().getSystemService(MyApplication.INPUT_METHOD_SERVICE);
		mRegistGroup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				imm.hideSoftInputFromWindow(mRegistGroup.getWindowToken(), 0);
			}
		});
		mContantCount = (TextView) findViewById(R.id.tv_max_char);
		mRightTextView = getRightTitleView();
		mRightTextView.setText(R.string.commit);
		mRightTextView.setTextColor(Color.WHITE);
		mRightTextView.setVisibility(View.VISIBLE);
		final EditText etContant = (EditText) findViewById(R.id.et_content);

		// The field starts empty, so the button starts disabled and in the dimmed color that the
		// watcher also uses for empty text.
		mRightTextView.setEnabled(false);
		mRightTextView.setTextColor(Color.parseColor("#88ffffff"));

		etContant.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Empty text disables the button, and 1 to 300 characters enable it. Typing "abc"
				// gives a count of 3 and a white, enabled button.
				if (TextUtils.isEmpty(s)) {
					mRightTextView.setEnabled(false);
					mRightTextView.setTextColor(Color.parseColor("#88ffffff"));
					mContantCount.setText(getString(R.string.problem_feedback_max_char, s.toString().length()));
				} else if (s.toString().length() <= 300) {
					mRightTextView.setEnabled(true);
					mRightTextView.setTextColor(Color.parseColor("#ffffff"));
					mContantCount.setText(getString(R.string.problem_feedback_max_char, s.toString().length()));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		setTitle(getString(R.string.problem_feedback));
		// Passing the handler is what routes the feedback result back to handleMessage above.
		accountManager = ManagerFactory.createAccountManager(handler);
	}

	/**
	 * Trimming means whitespace-only input such as "   " has length 0, so it shows no_content and
	 * sends nothing. super.clickCustomBtn is reached only after a submission has started.
	 */
	protected void clickCustomBtn() {
		String content = ((EditText) findViewById(R.id.et_content)).getText().toString().trim();
		LogUtil.d(TAG, "content -> " + content);
		if (content.length() == 0) {
			showMessage(R.string.no_content);
		} else {
			showDialog(getString(R.string.submitting));
			accountManager.feedbackProblem(content);
			super.clickCustomBtn();
		}
	}

}
