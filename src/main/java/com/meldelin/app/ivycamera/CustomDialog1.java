/*
 * Confirm/cancel dialog built once on its first show, from either a caller-supplied layout or a
 * default one. The message and button texts are refreshed on each show. Button presses report the
 * show id, and whether confirm was pressed, to an OnCustomDialogClickListener.
 */
package com.meldelin.app.ivycamera;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class CustomDialog1 extends Dialog {

	private int mId;
	private String mConfirmText = null;
	private String mCancelText = null;
	private TextView mMessage;
	private TextView mConfirmBtn;
	private TextView mCancelBtn;
	/**
	 * -1 means no custom layout. setCustomLayout only takes effect if called before the first
	 * show, because the layout is inflated once.
	 */
	private int mCustomLayout = -1;

	private LayoutInflater mLayoutInflater;

	private OnCustomDialogClickListener mListener;

	private boolean isCreate;

	public void setClickBtnTitle(String confirmTitle, String cancelTitle) {
		mConfirmText = confirmTitle;
		mCancelText = cancelTitle;
	}

	public void setCustomLayout(int layout) {
		mCustomLayout = layout;
	}

	public void show(int id, String message) {
		mId = id;
		if (!isCreate) {
			initDialogFrame();
			isCreate = true;
		}
		mMessage.setText(message);
		// A null text falls back to the btn_ok or btn_cancel string resource.
		if (mConfirmText != null) {
			mConfirmBtn.setText(mConfirmText);
		} else {
			mConfirmBtn.setText(R.string.btn_ok);
		}
		// A layout without dialog_btn_cancel leaves mCancelBtn null, so only its confirm button
		// gets a label and a click handler.
		if (mCancelBtn != null) {
			if (mCancelText != null) {
				mCancelBtn.setText(mCancelText);
			} else {
				mCancelBtn.setText(R.string.btn_cancel);
			}
		}
		show();
	}

	private void init(Context context) {
		mLayoutInflater = LayoutInflater.from(context);
		isCreate = false;
	}

	private void initDialogFrame() {
		ViewGroup root;
		if (mCustomLayout != -1) {
			root = (ViewGroup) mLayoutInflater.inflate(mCustomLayout, null);
		} else {
			root = (ViewGroup) mLayoutInflater.inflate(
					R.layout.custom_dialog1, null);
		}

		setContentView(root);
		setCanceledOnTouchOutside(false);

		mMessage = (TextView) root.findViewById(R.id.dialog_msg);
		mConfirmBtn = (TextView) root.findViewById(R.id.dialog_btn_confirm);
		mConfirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Called without a null check, so the listener must be set before a button is
				// pressed.
				mListener.onCustomDialogClick(mId, true);
				dismiss();
			}
		});
		mCancelBtn = (TextView) root.findViewById(R.id.dialog_btn_cancel);
		if (mCancelBtn != null) {
			mCancelBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					mListener.onCustomDialogClick(mId, false);
					dismiss();
				}
			});
		}
	}

	public CustomDialog1(Context context) {
		super(context, R.style.translucent_dialog);
		init(context);
	}

	public CustomDialog1(Context context, int theme) {
		super(context, theme);
		init(context);
	}

	public interface OnCustomDialogClickListener {
		void onCustomDialogClick(int id, boolean isConfirm);
	}

	public void setOnCustomDialogClickListener(
			OnCustomDialogClickListener listener) {
		this.mListener = listener;
	}

}
