/*
 * Builds a full-screen intro made of three swipeable images, using the Chinese or the other image
 * set depending on Utils.isChinese. initContent calls InitViewPager, which fills the pager, sets
 * mPageNum and wires the start button on the last view. Each swipe updates mCurrentPage through
 * GuidePageChangeListener, and isShowStart then shows the start button only on the last page and
 * only on first launch. The start button opens the login page, clears the first-launch flag and
 * finishes the activity. On later launches a back arrow that finishes the activity is shown, and
 * the back key does the same.
 */
package com.meldelin.app.ivycamera.layer1;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldelin.app.ivycamera.MySharedPreference;
import com.meldelin.app.ivycamera.Page;
import com.meldelin.app.ivycamera.R;
import com.meldelin.app.ivycamera.Utils;
import com.meldelin.app.ivycamera.layer2.UserAgreeLicensePage;
import com.meldelin.app.ivycamera.server.NetData;

import java.util.ArrayList;
import java.util.List;

/**
 * 导航页，3张图片，最后一张有开始按钮，手势切换
 * */
public class GuidePage extends Page {
	/**
	 * One dot per guide page, in page order, filled by InitDotImage.
	 */
	private List<ImageView> mPageView; // 原点
	private Button mStartBtn;
	/**
	 * Zero-based index of the page now shown, written only by initContent and onPageSelected.
	 */
	private int mCurrentPage;
	private CheckBox mSelectRead;
	private TextView mReadAgree;

	/**
	 * Set from views.size() at the end of InitViewPager, so it is 3 here and the last index is 2.
	 */
	private int mPageNum; // 引导页的数量

	public GuidePage() {
		super();
	}

	public GuidePage(Activity context) {
		super(context);
	}

	@Override
	public void init(Activity context) {
		super.init(context);
	}

	@Override
	public void updateNetData(NetData obj) {
		super.updateNetData(obj);
	}

	@Override
	public void initContent() {
		// Reset on every build so the pager opens on the first image and isShowStart starts from
		// page 0.
		mCurrentPage = 0;

		// Hides the status bar for the whole activity window, not only this layout.
		mContext.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		ViewGroup layout = null;
		layout = (ViewGroup) mLayoutInflater.inflate(R.layout.guide_page, null);
		InitViewPager(layout);
		// 如果不是首次登陆，则不消隐此帮助页功能
		if (!MySharedPreference.getInstance().getIsFirst()) {
			layout.findViewById(R.id.backArrowGuide).setOnClickListener(
					onClickListener);
			layout.findViewById(R.id.backArrowGuide).setVisibility(View.VISIBLE);
		}

		mContext.setContentView(layout);
	}

	private void InitViewPager(ViewGroup parent) {
		ViewPager viewPager = (ViewPager) parent.findViewById(R.id.vPager);
		List<View> views = new ArrayList<View>();
		View view1 = mLayoutInflater.inflate(R.layout.guide_item1, null);
		View view2 = mLayoutInflater.inflate(R.layout.guide_item2, null);
		View view3 = mLayoutInflater.inflate(R.layout.guide_item3, null);
		
		// The chosen set gets the same image view in each of the three item layouts; only the
		// drawables differ by locale.
		if(Utils.isChinese()) {
			((ImageView) view1.findViewById(R.id.imageView1)).setImageResource(R.drawable.guide2_1);
			((ImageView) view2.findViewById(R.id.imageView1)).setImageResource(R.drawable.guide2_2);
			((ImageView) view3.findViewById(R.id.imageView1)).setImageResource(R.drawable.guide2_3);
		} else {
			((ImageView) view1.findViewById(R.id.imageView1)).setImageResource(R.drawable.guide2_1_yin);
			((ImageView) view2.findViewById(R.id.imageView1)).setImageResource(R.drawable.guide2_2_yin);
			((ImageView) view3.findViewById(R.id.imageView1)).setImageResource(R.drawable.guide2_3_yin);
		}

		// The start button and the agreement views live in the third item layout, so mStartBtn is
		// assigned before any swipe can reach isShowStart.
		InitStartButton(view3);

		views.add(view1);
		views.add(view2);
		views.add(view3);

		viewPager.setAdapter(new GuidePagerAdapter(views));
		viewPager.setCurrentItem(mCurrentPage);
		viewPager.setOnPageChangeListener(new GuidePageChangeListener());
		// Read by isShowStart and InitDotImage; it must be set before either of them runs.
		mPageNum = views.size();
	}

	private void InitDotImage(ViewGroup parent) {
		ViewGroup pageGroup = (ViewGroup) parent.findViewById(R.id.pageGroup);
		mPageView = new ArrayList<ImageView>();
		// Each dot is a 12 dp square, turned into pixels for the current screen density.
		int dotDiameter = Utils.dip2Px(mContext, 12);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				dotDiameter, dotDiameter);
		lp.gravity = Gravity.CENTER;
		lp.setMargins(Utils.dip2Px(mContext, 3), Utils.dip2Px(mContext, 5),
				Utils.dip2Px(mContext, 3), Utils.dip2Px(mContext, 16));
		for (int i = 0; i < mPageNum; i++) {
			ImageView dotImg = new ImageView(mContext);
			// Only the dot at mCurrentPage gets the selected drawable; at build time that is dot
			// 0.
			if (i == mCurrentPage) {
				dotImg.setBackgroundResource(R.drawable.dot_selected);
			} else {
				dotImg.setBackgroundResource(R.drawable.dot_normal);
			}

			pageGroup.addView(dotImg, lp);
			mPageView.add(dotImg);
		}
	}

	private void changePageView() {
	}

	private void isShowStart() {
		// With mPageNum 3, only index 2 counts as the last page; swiping back to 0 or 1 fades the
		// button out and removes it.
		if (mCurrentPage == mPageNum - 1) {
			if (MySharedPreference.getInstance().getIsFirst()) {
				mStartBtn.setVisibility(View.VISIBLE);
			} else {
				mStartBtn.setVisibility(View.GONE);
			}
			Utils.fadeIn(mStartBtn, 300);
		} else {
			Utils.fadeOut(mStartBtn, 300);
			// GONE after the fade-out, so the hidden button no longer takes taps or layout space.
			mStartBtn.setVisibility(View.GONE);
		}
	}

	private void InitStartButton(View parent) {
		mStartBtn = (Button) parent.findViewById(R.id.startBtn);
		if(Utils.isChinese()) {
			mStartBtn.setBackgroundResource(R.drawable.button_entry_style);
		} else {
			mStartBtn.setBackgroundResource(R.drawable.button_entry_yin);
		}
		mStartBtn.setOnClickListener(onClickListener);

		mSelectRead = (CheckBox) parent.findViewById(R.id.read_agree);
		mReadAgree = (TextView) parent.findViewById(R.id.dialogName);
		mReadAgree.setOnClickListener(onClickListener);
	}

	/**
	 * One listener serves the start button, the licence text and the back arrow, and tells them
	 * apart by view id.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.startBtn:
				pageManager.startLayer1Page(LoginPage.class,null);
				// Cleared after the login page is requested, so later launches skip the start
				// button and show the back arrow instead.
				MySharedPreference.getInstance().setIsFirst(false);// 标记应用已被使用
				mContext.finish();
				break;
			case R.id.backArrowGuide:
				mContext.finish();
				break;
			case R.id.dialogName:
				Bundle bundle = new Bundle();
				// The licence page reads its type from this key; value 3 is what the guide passes.
				bundle.putInt(UserAgreeLicensePage.USER_AGREE_LICENCSE_TYPE, 3);
				pageManager.startLayer2Page(UserAgreeLicensePage.class, bundle);
				break;
			}
		}
	};

	/**
	 * Always consumes the back key, closing the activity with the left-in, right-out slide.
	 */
	@Override
	public boolean onBackKey() {
		mContext.finish();
		mContext.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
		return true;
	}

	/**
	 * Holds the three views built up front and reuses them, so pages are never inflated again
	 * while swiping.
	 */
	private class GuidePagerAdapter extends PagerAdapter {

		private List<View> mListViews;

		public GuidePagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(mListViews.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The view itself is returned as the page key, which lets isViewFromObject match it by
			// identity.
			container.addView(mListViews.get(position), 0);
			return mListViews.get(position);
		}

		@Override
		public int getCount() {
			return mListViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

	}

	private class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			// arg0 is the index of the page that became selected, from 0 to mPageNum - 1.
			mCurrentPage = arg0;
			changePageView();
			isShowStart();
		}
	}


}
