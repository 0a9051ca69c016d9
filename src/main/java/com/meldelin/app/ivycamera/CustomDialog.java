/*
 * Reusable dialog that builds one of four layouts the first time a show variant is called. The
 * layouts are a titled confirm/cancel dialog, a one-button message, a one-button titled message,
 * and a prompt that closes itself after 1.5 seconds. Button presses go to an OnCustomClickListener
 * with the id passed to show and whether the two-button layout's ok button was pressed. Button
 * titles are read on each show, so the title setters affect the next show.
 */
package com.meldelin.app.ivycamera;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class CustomDialog extends Dialog {

	private String mCancelTitle = null;
	private String mOkTitle = null;
	
	private String mOkTitle2 = null;

	private TextView mTitle;
	private TextView mMessage;
	private Button mCancelBtn;
	private Button mOkBtn;
	private Button mOkBtn2;

	private LayoutInflater mLayoutInflater;

	private long mData;
	private int mId;
	private OnCustomClickListener mListener;

	/**
	 * Shared by every show variant. Once any variant has inflated its layout, later calls of any
	 * variant skip inflation and write into the views that first layout bound.
	 */
	private boolean isCreate;

	public void setClickBtnTitle(String cancelTitle, String okTitle) {
		mCancelTitle = cancelTitle;
		mOkTitle = okTitle;
	}
	
	public void setClickBtnTitle2(String okTitle) {
		mOkTitle2=okTitle;
	}
	public void show2(int id, String message) {
		mId = id;
		if (!isCreate) {
			initDialogFrame2();
			isCreate = true;
		}
		mMessage.setText(message);
		// A null second title falls back to the btn_ok string resource.
		if (mOkTitle2 != null) {
			mOkBtn2.setText(mOkTitle2);
		} else {
			mOkBtn2.setText(R.string.btn_ok);
		}
		show();
	}
	public void show4(int id, String title,String message) {
		mId = id;
		if (!isCreate) {
			initDialogFrame4();
			isCreate = true;
		}
		mTitle.setText(title);
		mMessage.setText(message);
		if (mOkTitle2 != null) {
			mOkBtn2.setText(mOkTitle2);
		} else {
			mOkBtn2.setText(R.string.btn_ok);
		}
		show();
	}
	public void show3(String message) {
		
		if (!isCreate) {
			initDialogFrame3();
			isCreate = true;
		}
		mMessage.setText(message);
		show();
		// Each call starts a new Timer whose single task dismisses the dialog after 1500 ms and
		// then cancels the timer, which ends its thread.
		final Timer timer=new Timer();
		timer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				CustomDialog.this.dismiss();
				timer.cancel();
			}
		}, 1500);
		
	}
	private void initDialogFrame3() {
		ViewGroup root = (ViewGroup) mLayoutInflater.inflate(
				R.layout.custom_prompt, null);
		setContentView(root);
		setCancelable(true);

		mMessage = (TextView) root.findViewById(R.id.showmessage_tv);
		
	}
	private void initDialogFrame2() {
		ViewGroup root = (ViewGroup) mLayoutInflater.inflate(
				R.layout.videotaping_warn_page, null);
		setContentView(root);
		setCancelable(true);

		mMessage = (TextView) root.findViewById(R.id.dialog_msg);
		
		mOkBtn2 = (Button) findViewById(R.id.dialog_btn_confirms);
		mOkBtn2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Single-button layouts report false, the same value the two-button layout uses
				// for cancel. The listener is called with no null check, so it must be set before
				// the button can be pressed.
				mListener.onCustomClick(mId, false);
				dismiss();
			}
		});
	}
	private void initDialogFrame4() {
		ViewGroup root = (ViewGroup) mLayoutInflater.inflate(
				R.layout.custom_dialog3, null);
		setContentView(root);
		setCancelable(true);

		mTitle = (TextView) root.findViewById(R.id.title);
		mMessage = (TextView) root.findViewById(R.id.message);
		
		mOkBtn2 = (Button) findViewById(R.id.dialog_btn_confirms);
		mOkBtn2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListener.onCustomClick(mId, false);
				dismiss();
			}
		});
	}

	public void show(int id, String title, String message) {
		mId = id;
		if (!isCreate) {
			initDialogFrame();
			isCreate = true;
		}
		mTitle.setText(title);
		mMessage.setText(message);
		// A null title falls back to the btn_cancel or btn_ok string resource, checked on every
		// show.
		if (mCancelTitle != null) {
			mCancelBtn.setText(mCancelTitle);
		} else {
			mCancelBtn.setText(R.string.btn_cancel);
		}
		if (mOkTitle != null) {
			mOkBtn.setText(mOkTitle);
		} else {
			mOkBtn.setText(R.string.btn_ok);
		}
		show();
	}

	public void show(int id, String title, String message, long data) {
		mId = id;
		mData = data;
		if (!isCreate) {
			initDialogFrame();
			isCreate = true;
		}
		mTitle.setText(title);
		mMessage.setText(message);
		if (mCancelTitle != null) {
			mCancelBtn.setText(mCancelTitle);
		} else {
			mCancelBtn.setText(R.string.btn_cancel);
		}
		if (mOkTitle != null) {
			mOkBtn.setText(mOkTitle);
		} else {
			mOkBtn.setText(R.string.btn_ok);
		}
		show();

	}

	/**
	 * It is public and resets isCreate, so calling it again makes the next show inflate a fresh
	 * layout.
	 */
	public void init(Context context) {
		mLayoutInflater = LayoutInflater.from(context);
		isCreate = false;
	}

	private void initDialogFrame() {
		ViewGroup root = (ViewGroup) mLayoutInflater.inflate(
				R.layout.custom_dialog, null);
		setContentView(root);
		setCanceledOnTouchOutside(true);

		mTitle = (TextView) root.findViewById(R.id.title);
		mMessage = (TextView) root.findViewById(R.id.message);
		mCancelBtn = (Button) root.findViewById(R.id.cancel);
		mCancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mListener.onCustomClick(mId, false);
				dismiss();
			}
		});
		mOkBtn = (Button) root.findViewById(R.id.ok);
		mOkBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only this button reports true; every other button in the class reports false.
				mListener.onCustomClick(mId, true);
				dismiss();
			}
		});
	}

	/**
	 * Uses the translucent_dialog style unless a theme is passed.
	 */
	public CustomDialog(Context context) {
		super(context, R.style.translucent_dialog);
		init(context);
	}

	public CustomDialog(Context context, int theme) {
		super(context, theme);
		init(context);
	}

	public interface OnCustomClickListener {
		void onCustomClick(int id, boolean isOk);
	}

	public void setOnCustomClickListener(OnCustomClickListener listener) {
		this.mListener = listener;
	}

}
