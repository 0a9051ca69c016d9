/*
 * A dialog showing a full-width column of buttons, one per string resource id in btnTitle,
 * followed by a cancel button; it reports the tapped index through CustomDialogListener. The
 * content is built in init, which the caller must run after construction and after setBtnMargin or
 * setCancelBtnBGResid, since init is where those values are read. All buttons share one set of
 * margins and one text style, and the cancel index is btnTitle.length.
 */
package com.meldelin.app.ivycamera.ui;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.meldelin.app.ivycamera.R;

public class CustomPopupDialog extends Dialog {
	/**
	 * background resource, -1 if not set
	 */
	private int bgResId = -1;
	private int btnBGResId;
	/**
	 * -1 means the cancel button uses btnBGResId like the option buttons.
	 */
	private int cancelBtnBGResid = -1;

	/** 按钮 */
	private Button cancelBtn;

	private Context mContext;

	private CustomDialogListener listener;

	private int[] btnTitle;

	/**
	 * Margins are in dp and are converted to pixels only in init.
	 */
	private int btnMarginLeft = 50;
	private int btnMarginRight = 50;
	private int btnMarginTop = 11;
	private int btnMarginBottom = 11;

	public CustomPopupDialog(Context context, int theme, int[] btnTitle,
			int btnBGResId, CustomDialogListener listener) {
		super(context, theme);
		this.btnTitle = btnTitle;
		this.btnBGResId = btnBGResId;
		this.listener = listener;
		mContext = context;
	}

	public CustomPopupDialog(Context context, int[] btnTitle, int btnBGResId,
			CustomDialogListener listener) {
		super(context, R.style.customdialog);
		this.btnTitle = btnTitle;
		this.btnBGResId = btnBGResId;
		this.listener = listener;
		mContext = context;
	}

	public void setBtnMargin(int left, int right, int top, int bottom) {
		btnMarginLeft = left;
		btnMarginRight = right;
		btnMarginTop = top;
		btnMarginBottom = bottom;
	}

	public void setBgResId(int bgResId) {
		this.bgResId = bgResId;
		// Applied to the window at once and also kept, so init applies it again.
		getWindow().setBackgroundDrawableResource(bgResId);
	}

	public void setCancelBtnBGResid(int cancelBtnBGResid) {
		this.cancelBtnBGResid = cancelBtnBGResid;
		// Before init there is no button yet, so the id is only stored and used when init creates
		// the cancel button.
		if (cancelBtn != null) {
			cancelBtn.setBackgroundResource(cancelBtnBGResid);
		}
	}

	public void init() {

		Window window = getWindow();
		if (bgResId != -1) {
			window.setBackgroundDrawableResource(bgResId);
		}

		// A fresh LayoutParams is set on the window, so apart from x = 0 and y = full display
		// height in pixels, its values are those of a new instance.
		android.view.WindowManager.LayoutParams windowParams = new android.view.WindowManager.LayoutParams();
		int[] wh = getDeviceWH(mContext);

		windowParams.x = 0;
		windowParams.y = wh[1];

		window.setAttributes(windowParams);

		setCanceledOnTouchOutside(true);

		LinearLayout layout = new LinearLayout(mContext);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		layout.setLayoutParams(params);
		layout.setOrientation(LinearLayout.VERTICAL);

		// create common params
		LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// One LayoutParams instance is shared by all buttons, so every button gets the same
		// margins; 50 dp at density 2.0 becomes 100 px.
		btnParams.setMargins(dip2Px(mContext, btnMarginLeft),
				dip2Px(mContext, btnMarginTop),
				dip2Px(mContext, btnMarginRight),
				dip2Px(mContext, btnMarginBottom));

		for (int i = 0; i < btnTitle.length; i++) {
			Button btn = new Button(mContext);
			btn.setLayoutParams(btnParams);
			btn.setBackgroundResource(btnBGResId);
			btn.setPadding(0, dip2Px(mContext, 10), 0, dip2Px(mContext, 10));
			btn.setText(btnTitle[i]);
			btn.setTextColor(mContext.getResources().getColor(
					R.color.text_white));
			// COMPLEX_UNIT_PX is used because getDimensionPixelSize already returns pixels, so the
			// size is not scaled a second time.
			btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources()
					.getDimensionPixelSize(R.dimen.sp22));
			// The tag holds the button's position in btnTitle and is read back on click as the
			// index for the listener.
			btn.setTag(i);
			btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					if (listener != null) {
						int index = (Integer) v.getTag();
						listener.onItemClick(index);
					}
					// An option reports to the listener before the dialog is dismissed, while
					// cancel dismisses first.
					dismiss();
				}
			});

			layout.addView(btn);
		}

		// add cancelBtn
		cancelBtn = new Button(mContext);
		cancelBtn.setLayoutParams(btnParams);
		if (cancelBtnBGResid != -1) {
			cancelBtn.setBackgroundResource(cancelBtnBGResid);
		} else {
			cancelBtn.setBackgroundResource(btnBGResId);
		}
		cancelBtn.setTextColor(mContext.getResources().getColor(
				R.color.text_white));
		cancelBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext
				.getResources().getDimensionPixelSize(R.dimen.sp22));
		cancelBtn.setText(R.string.customdialog_cancel);

		// Cancel takes the next index after the options: with two titles the options are 0 and 1
		// and cancel is 2.
		cancelBtn.setTag(btnTitle.length);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
				if (listener != null) {
					int index = (Integer) v.getTag();
					listener.onItemClick(index);
				}
			}
		});

		layout.addView(cancelBtn);
		layout.setPadding(0, dip2Px(mContext, 30), 0, dip2Px(mContext, 20));
		setContentView(layout);
		
		// The window spans the full screen width and is only as tall as its content.
		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
	}


	private static int[] getDeviceWH(Context context) {

		int[] wh = new int[2];

		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
		int w = dm.widthPixels;
		int h = dm.heightPixels;
		wh[0] = w;// device width
		wh[1] = h;// device height
		return wh;
	}

	private int dip2Px(Context context, float dip) {

		float density = context.getResources().getDisplayMetrics().density;

		// Rounds half away from zero: 11 dp at density 1.5 gives 16.5 + 0.5 = 17 px, and -3 dp
		// gives -4.5 - 0.5 = -5 px.
		return (int) (dip * density + (dip > 0 ? 0.5f : -0.5f));
	}

	public interface CustomDialogListener {
		public void onItemClick(int index);
	}
}
