package com.meldelin.app.ivycamera;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Busy indicator: a spinner with a line of text, shown either as a translucent dialog
 * (show(String); Back cancels it) or laid over a given view group (show(ViewGroup, String)).
 */
public class WaitDialog extends Dialog {

	private final TextView mTips;

	/** The indicator added to a view group by show(ViewGroup, String), until dismiss. */
	private View mInlineView;
	private ViewGroup mInlineParent;

	public WaitDialog(Context context) {
		super(context, R.style.translucent_dialog);
		LinearLayout content = createContent(context);
		mTips = (TextView) content.getChildAt(1);
		setContentView(content);
		setCanceledOnTouchOutside(false);
	}

	public void show(String tips) {
		mTips.setText(tips);
		show();
	}

	/** Lays the indicator over parent, centred, and keeps touches from reaching the views below. */
	public void show(ViewGroup parent, String tips) {
		removeInline();
		LinearLayout content = createContent(getContext());
		((TextView) content.getChildAt(1)).setText(tips);
		LinearLayout cover = new LinearLayout(getContext());
		cover.setGravity(Gravity.CENTER);
		cover.setClickable(true);
		cover.addView(content);
		parent.addView(cover, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		mInlineView = cover;
		mInlineParent = parent;
	}

	public boolean isShown() {
		return isShowing() || mInlineView != null;
	}

	@Override
	public void dismiss() {
		removeInline();
		if (isShowing()) {
			super.dismiss();
		}
	}

	private void removeInline() {
		if (mInlineView != null) {
			mInlineParent.removeView(mInlineView);
			mInlineView = null;
			mInlineParent = null;
		}
	}

	private static LinearLayout createContent(Context context) {
		int padding = Utils.dip2Px(context, 16);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		layout.setPadding(padding, padding, padding, padding);
		layout.setBackgroundResource(R.drawable.bg_loading);
		layout.addView(new ProgressBar(context));
		TextView tips = new TextView(context);
		tips.setTextColor(context.getResources().getColor(R.color.text_white));
		tips.setGravity(Gravity.CENTER);
		tips.setPadding(0, padding / 2, 0, 0);
		layout.addView(tips);
		return layout;
	}
}
