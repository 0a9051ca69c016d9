/*
 * Builds a page shell with a top navigation bar, a content area and a left slide-out drawer, and
 * routes their clicks. initContent inflates the shell layout and wires the left, title and right
 * bar targets. It then creates the SlidingMenu, attaches it to the activity and fills the drawer
 * with the user portrait, name, version, feedback, about and sign-out items. Subclasses put their
 * own layout into the content area through setContentView and react to bar clicks by overriding
 * the empty click hooks. The drawer's portrait and name are reloaded from stored data when the
 * drawer opens and on onStart. The version row reads a stored new-version flag to choose between
 * update markers and a plain version label.
 */
package com.meldelin.app.ivycamera;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldelin.app.ivycamera.entity.task.RegisterPushServiceTask;
import com.meldelin.app.ivycamera.entity.task.UnRegisterPushServiceTask;
import com.meldelin.app.ivycamera.layer1.LoginPage;
import com.meldelin.app.ivycamera.layer2.UserAboutPage;
import com.meldelin.app.ivycamera.layer2.UserInfoPage;
import com.meldelin.app.ivycamera.layer3.FeedbackPage;
import com.meldelin.app.ivycamera.layer3.VersionPage;
import com.meldelin.app.ivycamera.ui.SystemBarTintManager;
import com.meldelin.creative.library.p2p.support.TaskExecutor;
import com.meldelin.creative.library.pulltorefresh.PullToRefreshBase;
import com.meldelin.creative.library.pulltorefresh.PullToRefreshListView;
import com.meldelin.creative.library.slidingmenu.SlidingMenu;

@SuppressWarnings("deprecation")
public abstract class DrawerNavigationPage extends Page implements View.OnClickListener {
	public RelativeLayout mLayout;
	public ViewGroup mNavigationBar;
	protected ViewGroup mContentLayout;
	protected ViewGroup mTitleLayout;
	protected TextView mTitleName;
	protected Button mDropListBtn;
	protected Button btnCommontLeft;
	protected Button btnCommonRight;
	protected TextView mUserName;
	protected CircleImageView mUserPortrait;
	private ImageView mListNext;
	private ImageView mListDot;
	private TextView mListVersion;
	
	/**
	 * Created in initContent; the drawer view lookups and the swipe listener there depend on it.
	 */
	protected SlidingMenu mSlidingMenu;

	public DrawerNavigationPage() {}

	/**
	 * Runs init after the superclass constructor; the no-argument constructor above does neither.
	 */
	public DrawerNavigationPage(Activity context) {
		super(context);

		init(context);
	}

	public void init(Activity context) {
		super.init(context);
	}

	protected TextView getMiddleView() {
		return mTitleName;
	}

	protected Button getMiddleButton()
	{
		return mDropListBtn;
	}

	public void initContent() {
		super.initContent();

		// The navigation bar and content area below are looked up inside this inflated view.
		mLayout = (RelativeLayout)mLayoutInflater.inflate(R.layout.drawer_navigation_page, null);

		mNavigationBar = (ViewGroup)mLayout.findViewById(R.id.navigationBar);
		mContentLayout = (ViewGroup)mLayout.findViewById(R.id.contentLayout);
		
		btnCommontLeft = (Button) mNavigationBar.findViewById(R.id.btn_common_left);
		
		mTitleLayout = (ViewGroup) mNavigationBar.findViewById(R.id.titleLayout);
		mTitleName = (TextView) mTitleLayout.findViewById(R.id.tv_middle_title);
		mDropListBtn = (Button) mTitleLayout.findViewById(R.id.dropListBtn);
		
		btnCommonRight = (Button) mNavigationBar.findViewById(R.id.btn_common_right);
		
		// All three bar targets share this class's onClick, which tells them apart by view id.
		btnCommontLeft.setOnClickListener(this);
		mTitleLayout.setOnClickListener(this);
		btnCommonRight.setOnClickListener(this);

		// init left drawer
		mSlidingMenu = new SlidingMenu(mContext);
		mSlidingMenu.setMode(0);
		mSlidingMenu.setTouchModeAbove(2);
		mSlidingMenu.setShadowWidthRes(R.dimen.drawer_shadow_width);
		mSlidingMenu.setShadowDrawable(R.drawable.drawer_shadow);
		mSlidingMenu.setFadeDegree(0.35f);
		mSlidingMenu.setBehindOffsetRes(R.dimen.drawer_remind_width);
		mSlidingMenu.attachToActivity(mContext, 1);
		// setMenu must run before the drawer lookups below, since those views come from the
		// drawer_page layout it inflates.
		mSlidingMenu.setMenu(R.layout.drawer_page);
		// Reloads portrait and name each time the drawer opens, so changes made on other pages
		// show without rebuilding the page.
		mSlidingMenu.setOnOpenListener(new SlidingMenu.OnOpenListener() {
			@Override
			public void onOpen() {
				initUserInfo();
			}
		});

		LinearLayout llroot = (LinearLayout) mSlidingMenu
				.findViewById(R.id.ll_root);
		// Toggles the drawer on a leftward swipe over the drawer root. The down position is saved,
		// and on release a leftward travel of more than 150 pixels toggles it, for example from x
		// 400 to x 200 (200 > 150). It shows the content if the menu is open and the menu
		// otherwise; shorter or rightward moves do nothing.
		llroot.setOnTouchListener(new View.OnTouchListener() {
			float fx = 0.0f, fy = 0.0f;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					fx = event.getX();
					fy = event.getY();
					break;
				case MotionEvent.ACTION_UP:
					// Since this listener consumes the touch, performClick keeps the view's click
					// handling and accessibility click event going.
					v.performClick();
					float ex = event.getX();
					float ey = event.getY();
					if (fx - ex > 150f) {
						if (mSlidingMenu.isMenuShowing()) {
							mSlidingMenu.showContent();
						} else {
							mSlidingMenu.showMenu();
						}
					}
					break;
				}
				// Returning true on every action, ACTION_DOWN included, keeps this listener
				// receiving the rest of the gesture, which the ACTION_UP check needs.
				return true;
			}
		});
		
		mUserPortrait = (CircleImageView) mSlidingMenu.findViewById(R.id.user_portrait);
		// The remaining drawer views are found through the activity, which works because the
		// drawer was attached to it above.
		mUserName = (TextView) mContext.findViewById(R.id.user_name);
		ViewGroup mFeedBackItem = (ViewGroup) mContext.findViewById(R.id.drawer_feedback);
		ViewGroup mAboutItem = (ViewGroup) mContext.findViewById(R.id.drawer_about);
		ViewGroup mVersionItem = (ViewGroup) mContext.findViewById(R.id.drawer_version);
		Button mExitAccount = (Button) mContext.findViewById(R.id.drawer_exit);
		// These three version-row views must be found before inflateViewItem runs for the version
		// item, which reads and changes them.
		mListDot = (ImageView) mContext.findViewById(R.id.list_dot);
		mListNext = (ImageView) mContext.findViewById(R.id.list_next);
		mListVersion = (TextView) mContext.findViewById(R.id.list_version);
		inflateViewItem(mVersionItem, R.drawable.latest_version,R.string.latest_version);
		inflateViewItem(mFeedBackItem, R.drawable.feedback,R.string.problem_feedback);
		inflateViewItem(mAboutItem, R.drawable.about,R.string.information);
		
		mUserPortrait.setOnClickListener(this);
		mUserPortrait.setBorderWidth(10);
		mUserPortrait.setBorderColor(Color.parseColor("#3cffffff"));
		mFeedBackItem.setOnClickListener(this);
		mAboutItem.setOnClickListener(this);
		mVersionItem.setOnClickListener(this);
		mExitAccount.setOnClickListener(this);
		
		// Runs only after mUserPortrait and mUserName are assigned, since initUserInfo writes to
		// both.
		initUserInfo();
		mUserName.setFocusable(false);
		mUserName.setFocusableInTouchMode(false);
		// FLAG_TRANSLUCENT_STATUS exists only from API 19, hence the guard. The tint manager then
		// paints the status and navigation bar areas with one fixed color.
		if ( Build.VERSION.SDK_INT >= 19) {
			// 透明状态栏
			setTranslucentStatus(true);
			SystemBarTintManager mTintManager = new SystemBarTintManager(getActivity());
			mTintManager.setStatusBarTintEnabled(true);
			// 透明导航栏
			mTintManager.setNavigationBarTintEnabled(true);
			mTintManager.setTintColor(Color.rgb(22, 166, 242));
		}
	}

	protected View findViewById(int id) {
		return mLayout.findViewById(id);
	}

	/**
	 * Adds the inflated layout as a full-size child of the content area and returns it for further
	 * lookups. Each call adds another child and leaves earlier ones in place.
	 */
	protected ViewGroup setContentView(int layoutResID) {
		ViewGroup contentView = (ViewGroup)mLayoutInflater.inflate( layoutResID, null );

		ActionBar.LayoutParams params = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT);
		mContentLayout.addView( contentView, params );

		return contentView;
	}

	protected void setBackgroundColor( int color ) {
		mContentLayout.setBackgroundColor(color);
	}

	/**
	 * Reloads the drawer's user details each time the page starts, in addition to the drawer-open
	 * reload.
	 */
	public void onStart() {
		initUserInfo();
	}
	
	/**
	 * Keeps the current portrait when no stored head bitmap is available, but always overwrites
	 * the name with the stored user_name2 value.
	 */
	private void initUserInfo() {
		Bitmap imgBitmap = Utils.getBitmapHead();
		if (imgBitmap != null) {
			mUserPortrait.setImageBitmap(imgBitmap);
		}
		mUserName.setText(MySharedPreference.getInstance().getStringValue("user_name2"));
	}

	@Override
	public void onClick(View v) {
		// Dispatches by view id; any id not listed is ignored.
		switch (v.getId()) {
		case R.id.btn_common_left:
			clickDrawerBtn();
			break;
		case R.id.titleLayout:
			clickTitleLayout();
			break;
		case R.id.btn_common_right:
			clickAddBtn();
			break;
		case R.id.user_portrait:
			clickUserPortrait();
			break;
		case R.id.drawer_version:
			clickVersionItem();
			break;
		case R.id.drawer_feedback:
			clickFeedbackItem();
			break;
		case R.id.drawer_about:
			clickAboutItem();
			break;
		case R.id.drawer_exit:
			clickExit();
			break;
		default:
			break;
		}
	}
	
	public void clickFeedbackItem() {
		pageManager.startLayer3Page(FeedbackPage.class, null);
	}
	
	/**
	 * Empty here, as are the two hooks below; bar clicks only do something when a subclass
	 * overrides them.
	 */
	protected void clickDrawerBtn() {
		
	}
	
	protected void clickTitleLayout() {
		
	}
	
	protected void clickAddBtn() {
		
	}
	
	private void clickUserPortrait() {
		// Opens the user info page with request code 1 so its result can be matched when it
		// returns.
		pageManager.startLayer2PageForResult(UserInfoPage.class, null, 1);
	}
	
	private void clickVersionItem() {
		// Opens the version page only when the stored new-version flag is set; otherwise it only
		// shows that the app is up to date.
		if (MySharedPreference.getInstance().getBooleanValue("flag_app_have_new_version")) {
			pageManager.startLayer3Page(VersionPage.class, null);
		} else {
			showMessage(R.string.is_last_new_version);
		}
	}
	
	private void clickAboutItem() {
		pageManager.startLayer2Page(UserAboutPage.class, null);
	}
	
	/**
	 * Signs out in order: push registration is stopped, and the stored push token is unregistered
	 * when present. The stored login token and password are then cleared, ActivityManager.exit is
	 * called and the login page is started.
	 */
	private void clickExit() {
		
		String lastUserToken = MySharedPreference.getInstance().getStringValue("push_user_token");
		//注销推送
		TaskExecutor.stopTask(RegisterPushServiceTask.class.getName());
		// The token is read before anything is cleared; an empty or missing token skips the
		// unregister task.
		if (!TextUtils.isEmpty(lastUserToken)) {
			TaskExecutor.startTask(new UnRegisterPushServiceTask(lastUserToken));
		}
		
		MySharedPreference.getInstance().setStringValue("user_login_token", "");
		MySharedPreference.getInstance().setStringValue("userPwd", "");
		ActivityManager.getInstance().exit();
		pageManager.startLayer1Page(LoginPage.class, null);
	}
	
	@Override
	public void updateUI(Bundle bundle) {
		super.updateUI(bundle);
	}
	
	/**
	 * Sets the row's icon and label. For the version row it also shows the installed version and,
	 * depending on the stored new-version flag, either the dot and arrow markers or a
	 * right-aligned version label.
	 */
	private void inflateViewItem(ViewGroup includeView, int drawableId,
			int nameId) {
		ImageView mListImage = (ImageView) includeView.findViewById(R.id.list_image);
		mListImage.setImageResource(drawableId);
		if (nameId == R.string.latest_version) {
			PackageManager manager = getActivity().getPackageManager();
			PackageInfo info = null;
			try {
				// If the package lookup fails, info stays null, the label falls back to V0.0.0 and
				// mVersionCode is left unchanged.
				info = manager.getPackageInfo(getActivity().getPackageName(), 0);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			String version = "V0.0.0";
			if (info != null) {
				// For a versionName of 2.3.1 the label reads V2.3.1.
				version = "V" + info.versionName;
				mVersionCode = info.versionCode;
			}
			if (MySharedPreference.getInstance()
					.getBooleanValue("flag_app_have_new_version")) {
				mListDot.setVisibility(View.VISIBLE);
				mListNext.setVisibility(View.VISIBLE);
			} else {
				// With no update, the version text moves to the parent's right edge with a 16 dp
				// margin converted to pixels, taking the place of the hidden markers.
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mListVersion
						.getLayoutParams();
				params.rightMargin = Utils.dip2Px(mContext, 16);
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				mListVersion.setLayoutParams(params);
				mListVersion.setVisibility(View.VISIBLE);
				mListDot.setVisibility(View.GONE);
				mListNext.setVisibility(View.GONE);
			}
			mListVersion.setText(version);
			mListVersion.setVisibility(View.VISIBLE);
		}
		TextView mListName = (TextView) includeView.findViewById(R.id.list_name);
		mListName.setText(nameId);
	}
	
	/**
	 * Looks up a pull-to-refresh list in the page layout and enables pulling at both ends. It sets
	 * the header's pull, release and refreshing labels, and removes the loading drawable at both
	 * ends as well as the list divider.
	 */
	protected PullToRefreshListView findListViewById(int resId) {
		PullToRefreshListView listView = (PullToRefreshListView)findViewById(resId);
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.getLoadingLayoutProxy(true, false).setPullLabel(mContext.getString(R.string.pull_to_refresh_pull_label1));
		listView.getLoadingLayoutProxy(true, false).setReleaseLabel(mContext.getString(R.string.pull_to_refresh_release_label1));
		listView.getLoadingLayoutProxy(true, false).setRefreshingLabel(mContext.getString(R.string.pull_to_refresh_refreshing_label1));
		listView.getLoadingLayoutProxy().setLoadingDrawable(null);
		listView.getRefreshableView().setDivider(null);
		return listView;
	}
	
	
	/**
	 * Changes only the footer labels. Pull and release go blank, while refreshing and last-updated
	 * show the no-data text, so a pull from the bottom shows there is nothing more to load.
	 */
	protected void updateListNoData(PullToRefreshListView listView){
		listView.getLoadingLayoutProxy(false, true).setPullLabel("");
		listView.getLoadingLayoutProxy(false, true).setReleaseLabel("");
		listView.getLoadingLayoutProxy(false, true).setRefreshingLabel(mContext.getString(R.string.pull_to_refresh_no_data));
		listView.getLoadingLayoutProxy(false, true).setLastUpdatedLabel(mContext.getString(R.string.pull_to_refresh_no_data));		
	}
	
	@TargetApi(19)
	private void setTranslucentStatus(boolean on) {
		Window win = getActivity().getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}
}
