/*
 * Shows the user's cameras as a swipeable gallery of cards and sends taps on a card to video
 * playback, device settings or the add-device pages. Each device list request goes through the
 * device manager, and its reply comes back on the page's Handler. A successful reply replaces
 * cameraList, stores each device's state in shared preferences under "<dev_id>_status" and starts
 * timezone sync and per-device function config requests. If the reply is rejected, or the 10
 * second timer fires first, every device is marked offline, the locally stored list is used when
 * the page has none, and on Wi‑Fi a UDP find broadcast marks each replying device as LAN-reachable
 * and stores its IP under "<dev_id>_ip". getView reads those preference keys to choose each card's
 * badge, and clickPlayBtn reads them to open either the internet or the local video activity.
 */
package com.meldelin.app.ivycamera.layer1;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.meldelin.app.deviceconfig.smartlink.ConfigDeviceManager;
import com.meldelin.app.ivycamera.DrawerNavigationPage;
import com.meldelin.app.ivycamera.IPCApplication;
import com.meldelin.app.ivycamera.ListAdapter;
import com.meldelin.app.ivycamera.MySharedPreference;
import com.meldelin.app.ivycamera.R;
import com.meldelin.app.ivycamera.Utils;
import com.meldelin.app.ivycamera.common.IUIRefreshToken;
import com.meldelin.app.ivycamera.entity.Body;
import com.meldelin.app.ivycamera.entity.Header;
import com.meldelin.app.ivycamera.entity.ReqEntity;
import com.meldelin.app.ivycamera.entity.device.DeviceInfo;
import com.meldelin.app.ivycamera.entity.device.DeviceType;
import com.meldelin.app.ivycamera.entity.device.GetDeviceListResult;
import com.meldelin.app.ivycamera.entity.device.UpdateDeviceTimezoneResult;
import com.meldelin.app.ivycamera.entity.task.RegisterPushServiceTask;
import com.meldelin.app.ivycamera.entity.task.UpdateTimezoneServiceTask;
import com.meldelin.app.ivycamera.layer2.AddDeviceByMDNSPage;
import com.meldelin.app.ivycamera.layer2.AddDeviceBySmartLinkPage;
import com.meldelin.app.ivycamera.layer2.AddDeviceRealtekPage;
import com.meldelin.app.ivycamera.layer2.CameraSettingPage;
import com.meldelin.app.ivycamera.layer2.CameraVideoActivity;
import com.meldelin.app.ivycamera.layer2.LocalModeVideoActivity;
import com.meldelin.app.ivycamera.layer2.SmartLinkStep1Page;
import com.meldelin.app.ivycamera.layer3.UpdateFirmwareVersionPage;
import com.meldelin.app.ivycamera.manager.IDeviceManager;
import com.meldelin.app.ivycamera.manager.ManagerFactory;
import com.meldelin.app.ivycamera.manager.impl.LocalDBManagerImpl;
import com.meldelin.app.ivycamera.net.NetTools;
import com.meldelin.app.ivycamera.net.UdpToolsForOnce;
import com.meldelin.app.ivycamera.storage.GlobalConstants;
import com.meldelin.app.ivycamera.ui.DeviceGallery;
import com.meldelin.app.ivycamera.ui.FastBlur;
import com.meldelin.app.ivycamera.ui.IndicatorLayout;
import com.meldelin.app.ivycamera.ui.RoundedDrawable;
import com.meldelin.app.ivycamera.ui.RoundedImageView;
import com.meldelin.app.ivycamera.util.ActivityUtil;
import com.meldelin.app.ivycamera.util.AnalyticsUtil;
import com.meldelin.app.ivycamera.util.DateUtil4Camera;
import com.meldelin.app.ivycamera.util.WifiUtils;
import com.meldelin.creative.library.p2p.support.TaskExecutor;
import com.meldelin.creative.library.util.LogUtil;
import com.meldelin.mdns.MdnsHelper;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("InflateParams")
public class CameraPage extends DrawerNavigationPage implements
		ListAdapter.ListAdapterDelegate, MdnsHelper.IMdnsCallback, IUIRefreshToken {

	private static final String TAG = CameraPage.class.getSimpleName();

	/**
	 * Handler message that dismisses the dialog and redraws the gallery; onDiscoverService posts
	 * it once for each matching device.
	 */
	public static final int REFRESH_DATA = 110;
	/**
	 * Handler message that dismisses the dialog and then sends the UDP find broadcast through
	 * sendUDPBroadcast.
	 */
	public static final int DELAY_SEND_MDNS = 111;

	/**
	 * 接收设备列表改变广播。
	 */
	public static final String ACTION_RECEIVER_DEVICE_LIST_CHAGNGE = "com.meldelin.app.ivycamera.layer1.devicelistchangereceiver";

	/**
	 * Message codes for this page's Handler, kept apart from the numeric reply codes the device
	 * manager posts.
	 */
	public interface HandlerType {

		/** 视频墙进入一键配置。 */
		public static final int HANDLER_ENTER_SMART_CONNECT_DELAY = 0x191;
		/**
		 * Posted 10 s after each list request made with a loading round. The 1001 branch removes
		 * it, so it only fires when no list reply arrived in time.
		 */
		public static final int HANDLER_LOCAL_MODE_DISCOVER = 0x3ea;

	}

	/**
	 * Per-device states stored as ints under "<dev_id>_status". ONLINE_LOCAL is written only by
	 * onDiscoverService and makes play use the stored LAN IP.
	 */
	public interface OnlineType {
		public static final int ONLINE_INTERNET = 0;
		public static final int ONLINE_LOCAL = 1;
		public static final int ONLINE_OFF = 2;
	}

	/**
	 * Codes passed when opening the add-device pages; onActivityResult switches on the result code
	 * and handles only RESULT_ENTER_SMART_CONNECT.
	 */
	public interface OnActivityResultCode {
		/** 进入一键配置。 */
		public static final int RESULT_ENTER_SMART_CONNECT = 100;

		public static final int RESULT_ENTER_LOCAL_PLAY = 102;
	}

	/**
	 * Holds a card's subviews in the card's tag, so a recycled convertView skips findViewById and
	 * the one-time blur and alpha setup.
	 */
	private class ViewHolder {
		public RelativeLayout mBg;
		public TextView mName;
		public ImageView mSet;
		public TextView mShare;
		public TextView mState;
		public ImageView mPalyBtn;
		public View mShipinmingbg;
		public RoundedImageView mBgImage;
	}

	/**
	 * Makes sure one play tap starts only one video activity; onResume clears it.
	 */
	private boolean mIsClickPlayBtn;

	/**
	 * The adapter's data: getCount and getView read it directly. It is cleared and refilled on a
	 * good list reply, and replaced by the local database list in the fallback paths.
	 */
	private List<DeviceInfo> cameraList;
	private ListAdapter cameraAdapter;

	/**
	 * Device saved while the version-match request runs; the 1083 branch plays it or shows the
	 * upgrade dialog for it.
	 */
	private DeviceInfo currentSelectDevice;

	private BroadcastReceiver receiver;

	private IndicatorLayout mIndicatorView;
	private DeviceGallery gally;

	private View layoutNoData;

	/**
	 * Set only when a timezone task is started and never cleared here, so sync runs at most once
	 * for each page instance.
	 */
	private boolean isUpdateTimezoneCompleted = false;

	/**
	 * A new instance is made for each broadcast.
	 */
	private UdpToolsForOnce udpToolsForOnce;
	private LinearLayout deviceLayout;
	private IDeviceManager deviceMananger; // 对设备的一些操作
	/**
	 * Confirm dialog, built on first use and then reused.
	 */
	private Dialog mDialog;
	/**
	 * Blocks repeated add taps until onResume or the add-device result clears it.
	 */
	private boolean isClickAddBtn = false;
	/**
	 * While true, mNetChangeReceiver ignores connectivity changes. It is set on entering an add
	 * flow and cleared by onResume or the add result.
	 */
	private boolean isEnterSmartConfig = false;

	/**
	 * True once the 10 s fallback has run in the current round. A rejected list reply that arrives
	 * later then skips its own fallback, so the offline marking and LAN search are not repeated.
	 */
	public boolean isEnterLocalDiscover = false;

	public CameraPage() {
	}

	/**
	 * init only passes the activity to the superclass.
	 */
	public CameraPage(Activity context) {
		super(context);
		init(context);
	}

	/**
	 * The argument picks the layout: true shows the no-device layout and hides the gallery, false
	 * does the reverse. The loading dialog is dismissed in both cases.
	 */
	private void showFefreshData(boolean isNeedRetry) {

		dismissDialog();

		if (isNeedRetry) {
			layoutNoData.setVisibility(View.VISIBLE);
			deviceLayout.setVisibility(View.GONE);
		} else {
			layoutNoData.setVisibility(View.GONE);
			deviceLayout.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public boolean onBackKey() {
		return false;
	}

	@Override
	public void init(Activity context) {
		super.init(context);
	}

	@Override
	public void refresh() {
		// Starts a list request only; the reply is handled in the Handler's 1001 branch like every
		// other list reply.
		LogUtil.d(TAG, "refresh");
		deviceMananger.getDeviceList(DeviceType.TYPE_IPCAMERA, false);
	}

	@Override
	public void initContent() {

		super.initContent();
		LogUtil.d(TAG, "initContent");

		// The navigation bar height is 65 dp converted to pixels for this screen.
		mNavigationBar.setBackgroundResource(R.drawable.bgg_navbar);
		mNavigationBar.setLayoutParams(new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, Utils.dip2Px(this.getContext(), 65)));

		// The manager posts its replies to this page's handler, so it must exist before any
		// getDeviceList call below.
		deviceMananger = ManagerFactory.createDeviceManager(handler);

		// The list is created before the adapter is bound, because the adapter asks this page for
		// getCount as soon as it is attached.
		cameraList = new ArrayList<DeviceInfo>();

		mTitleLayout.setVisibility(View.GONE);
		ViewGroup layout = (ViewGroup) mLayoutInflater.inflate(
				R.layout.camera_page, null);
		mContentLayout.addView(layout, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		layoutNoData = layout.findViewById(R.id.layout_no_device);
		deviceLayout = (LinearLayout) layout.findViewById(R.id.deviceLayout);
		// The adapter's delegate is this page, so getCount and getView below supply the cards.
		cameraAdapter = new ListAdapter(this);
		gally = (DeviceGallery) findViewById(R.id.gally);

		mIndicatorView = (IndicatorLayout) findViewById(R.id.indicatorView);

		gally.setAdapter(cameraAdapter);

		gally.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

				LogUtil.d("test", "------position = " + position
						+ ", parent.getCount() = " + parent.getCount());
				// Dots are drawn only for two or more cards; when there is a single card, getView
				// clears the indicator.
				if (parent.getCount() > 1) {
					mIndicatorView.addIndicator(parent.getCount(), position);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

		// 加载网络数据
		if (!NetTools.isNetConnect(mContext)) {
			// With no network the list is requested through the one-argument overload, with no
			// loading dialog and no 10 s fallback timer.
			showMessage(getString(R.string.alert_info2));
			deviceMananger.getDeviceList(DeviceType.TYPE_IPCAMERA);
		} else {
			LogUtil.e(TAG, "//1.===showLoadingDialog======");
			// Starts a new round: the fallback flag is cleared before the request, and the timer
			// is posted after it.
			isEnterLocalDiscover = false;
			showDialog(getString(R.string.loading));

			deviceMananger.getDeviceList(DeviceType.TYPE_IPCAMERA, false);
			// 10s后 自动进入局域网搜索模式
			handler.sendEmptyMessageDelayed(HandlerType.HANDLER_LOCAL_MODE_DISCOVER,
					10 * 1000);
		}
		// Receivers are registered only after the manager and adapter exist, because both
		// receivers use them.
		registListener();
	}

	/**
	 * 注册广播
	 */
	private void registListener() {
		// Both receivers are registered on the host activity, and onDestroy unregisters both.
		receiver = new DeviceListChangeReceiver();
		IntentFilter filter = new IntentFilter(
				ACTION_RECEIVER_DEVICE_LIST_CHAGNGE);
		getActivity().registerReceiver(receiver, filter);

		IntentFilter filterNet = new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION);
		getActivity().registerReceiver(mNetChangeReceiver, filterNet);

		// Push registration is attempted once each time the page's content is set up.
		reportBaiduId();
	}

	@Override
	public void onStart() {
		super.onStart();

	}

	/**
	 * 上报给服务器 百度在线id
	 */
	private void reportBaiduId() {

		// The task runs with the stored "push_user_token" unless "push_register_status" is already
		// "1". This method never writes that status.
		String regStatus = MySharedPreference.getInstance().getStringValue(
				"push_register_status");
		if (!"1".equals(regStatus)) {
			TaskExecutor.startTask(new RegisterPushServiceTask(
					MySharedPreference.getInstance().getStringValue(
							"push_user_token")));
		}
	}

	/**
	 * 同步时区
	 */
	private void updateTimezone() {
		/* 更新一次就行了，不用反复更新。 */
		if (isUpdateTimezoneCompleted) {
			LogUtil.i(TAG, "updateTimezone isUpdateTimezoneCompleted "
					+ isUpdateTimezoneCompleted + ", return.");
			return;
		}
		// Needs a network; otherwise it returns without setting the flag, so the next list reply
		// tries again.
		if (NetTools.isNetConnect(mContext)) {
			String zone = DateUtil4Camera.getTimeZoneGMT();
			// System.currentTimeMillis returns milliseconds since the epoch, and that value is
			// what the task receives.
			long currentTimeInSec = System.currentTimeMillis();
			LogUtil.i(TAG, "currentTimeInSec = " + currentTimeInSec);
			ArrayList<String> taskListID = new ArrayList<String>();

			// Only devices flagged online go into the task's id list. For example, three devices
			// with only one online give a one-id list.
			for (DeviceInfo devInfo : cameraList) {
				/* 仅更新在线设备。 */
				if (devInfo.getIs_online()) {
					taskListID.add(devInfo.getDev_id());
				}
			}
			// The flag is set only when at least one online id exists, so a list whose devices are
			// all offline leaves sync pending for a later reply.
			if (!taskListID.isEmpty()) {
				isUpdateTimezoneCompleted = true;
				TaskExecutor.startTask(new UpdateTimezoneServiceTask(taskListID,
						zone, currentTimeInSec));
			}
		} else {
			LogUtil.w(TAG, "UpdateTimezone network unavailiable, return.");
			return;
		}
	}

	@Override
	protected void clickAddBtn() {

		// Only the first tap counts until the flag is cleared.
		if (!isClickAddBtn) {
			isClickAddBtn = true;
			enterSmartConfig();
		}
	}

	@Override
	public int getCount() {
		return cameraList.size();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final ViewHolder holder;

		// Each card is the screen size minus the gallery spacing from Utils.
		int galleryWidth = Utils.sWidth(mContext);
		int galleryHeight = Utils.sHeight(mContext);
		// Inflating, sizing, blurring and the 200 of 255 background alpha happen only for a new
		// view; recycled views reuse them through the tag.
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.camera_item, null);
			holder = new ViewHolder();
			holder.mShipinmingbg = convertView.findViewById(R.id.shipinming_item_bg);
			holder.mBg = (RelativeLayout) convertView
					.findViewById(R.id.shipinming_item_bgg);
			holder.mBgImage = (RoundedImageView) convertView
					.findViewById(R.id.camera_bg);
			holder.mName = (TextView) convertView.findViewById(R.id.camera_name);
			holder.mSet = (ImageView) convertView
					.findViewById(R.id.camera_setting);
			holder.mShare = (TextView) convertView
					.findViewById(R.id.camera_share_number);
			holder.mPalyBtn = (ImageView) convertView.findViewById(R.id.camera_play);
			holder.mState = (TextView) convertView.findViewById(R.id.camera_offline);

			Utils.Spacing spacing = Utils.getCameraGallerySpacing(mContext);
			LogUtil.i(TAG, "WIDTH = " + galleryWidth + ", HEIGTH = "
					+ galleryHeight + ", spacingX = " + spacing.spacingX
					+ ", spacingY = " + spacing.spacingY);
			Gallery.LayoutParams galleryLp = new Gallery.LayoutParams(galleryWidth
					- spacing.spacingX, galleryHeight - spacing.spacingY);

			convertView.setLayoutParams(galleryLp); // 设置外部整体宽高.
			convertView.setTag(holder);

			/* 值的是普通设备的高斯模糊。 */
			applyBlur(holder.mBgImage, holder.mShipinmingbg);

			holder.mBg.getBackground().setAlpha(200);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// 设置数据
		DeviceInfo model = cameraList.get(position);

		// With exactly one device the card is resized with the single-card spacing on every bind,
		// including recycled views, and the page indicator is cleared.
		if (cameraList.size() == 1) {
			Utils.Spacing spacing = Utils.getCameraOneGallerySpacing(mContext);

			LogUtil.d(TAG, "WIDTH = " + galleryWidth + ", HEIGTH = "
					+ galleryHeight + ", spacingX = " + spacing.spacingX
					+ ", spacingY = " + spacing.spacingY);
			Gallery.LayoutParams galleryLp = new Gallery.LayoutParams(galleryWidth
					- spacing.spacingX, galleryHeight - spacing.spacingY);
			convertView.setLayoutParams(galleryLp);
			mIndicatorView.clear();
		}

		String deviceName = model.getAlias();
		// An empty alias falls back to a name that ActivityUtil derives from the device id.
		if (TextUtils.isEmpty(deviceName)) {
			deviceName = ActivityUtil.getDeviceName(model.getDev_id());
		}
		holder.mName.setText(deviceName);

		/* 更新背景图。 */

		String deviceId = model.getDev_id();
		if (!TextUtils.isEmpty(deviceId)) {
			String filePath;
			// The background is a saved capture: offline devices read "<id>.jpg" and online
			// devices read "<id>colour.jpg" in the auto-capture folder. If the file is missing or
			// can't be decoded, the online or offline drawable is used instead.
			if (!model.getIs_online()) {
				filePath = GlobalConstants.P2PConstatnt.AUTO_CAPTURE_LOCAL_PATH
						+ File.separator + deviceId + ".jpg";
			} else {
				filePath = GlobalConstants.P2PConstatnt.AUTO_CAPTURE_LOCAL_PATH
						+ File.separator + deviceId + "colour.jpg";
			}
			File bgPic = new File(filePath);
			LogUtil.d(TAG, "bgPic = " + bgPic);
			if (bgPic.exists()) {
				Bitmap bitmap = BitmapFactory.decodeFile(filePath);
				if (bitmap != null) {
					holder.mBgImage.setImageBitmap(bitmap);
				} else {
					if (!model.getIs_online()) {
						holder.mBgImage.setImageResource(R.drawable.camera_offline);
					} else {
						holder.mBgImage.setImageResource(R.drawable.camera_online);
					}
				}
			} else {
				if (!model.getIs_online()) {
					holder.mBgImage.setImageResource(R.drawable.camera_offline);
				} else {
					holder.mBgImage.setImageResource(R.drawable.camera_online);
				}
			}

		}

		// The stored LAN state is checked before the model flag. Devices found by the LAN search
		// also have is_online set to true, and they must show the LAN label, not the online one.
		if (MySharedPreference.getInstance().getIntValue(
				model.getDev_id() + "_status") == OnlineType.ONLINE_LOCAL) {

			holder.mState.setBackgroundResource(R.drawable.bg_online);
			holder.mState.setText(getString(R.string.lan));
			holder.mPalyBtn.setBackgroundResource(R.drawable.camera_play);
			holder.mState.setPadding(10, 0, 10, 0);

		} else if (model.getIs_online()) {

			holder.mState.setBackgroundResource(R.drawable.bg_online);
			holder.mState.setText(getString(R.string.on_line));
			holder.mPalyBtn.setBackgroundResource(R.drawable.camera_play);
			holder.mState.setPadding(10, 0, 10, 0);

		} else {

			holder.mState.setBackgroundResource(R.drawable.bg_notonline);
			holder.mState.setText(getString(R.string.off_line));
			holder.mPalyBtn.setBackgroundResource(R.drawable.camera_play_disabled);
			holder.mState.setPadding(10, 0, 10, 0);
		}

		// 只有主人有权限 处理分享数
		if (MySharedPreference.getInstance().getIntValue(
				model.getDev_id() + "_status") == OnlineType.ONLINE_LOCAL) {
			holder.mSet.setVisibility(View.GONE);
			holder.mShare.setVisibility(View.GONE);
		} else {
			// The settings icon and share count appear only for owned, online devices that were
			// not found over LAN. With share_num 3 the text is the shared label, then "3", then
			// the people label.
			if (model.isOwner() && model.getIs_online()) {
				holder.mSet.setBackgroundResource(R.drawable.img_setting_normal);
				holder.mSet.setVisibility(View.VISIBLE);
				if (model.getShare_num() > 0) {
					holder.mShare.setVisibility(View.VISIBLE);

					holder.mShare.setText(getString(R.string.device_list_shared)
							+ model.getShare_num()
							+ getString(R.string.device_list_people));

				} else {
					holder.mShare.setVisibility(View.GONE);
				}
			} else {
				holder.mSet.setVisibility(View.GONE);
				holder.mShare.setVisibility(View.GONE);
			}
		}

		// The tag passes the bound device to clickPlayBtn. The listener is replaced on every bind,
		// so it always points at the current holder.
		holder.mPalyBtn.setTag(cameraList.get(position));
		holder.mPalyBtn.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				switch (event.getAction()) {

				// The action runs on press, not on release. Returning true consumes the whole
				// gesture, so ACTION_UP arrives to restore the icon.
				case MotionEvent.ACTION_DOWN:
					LogUtil.d(TAG, "MotionEvent.ACTION_DOWN");
					holder.mPalyBtn
							.setBackgroundResource(R.drawable.camera_play_selected);
					clickPlayBtn(v);
					break;
				case MotionEvent.ACTION_UP:
					holder.mPalyBtn.setBackgroundResource(R.drawable.camera_play);
					LogUtil.d(TAG, "MotionEvent.ACTION_UP");
					break;
				default:
					break;
				}
				return true;
			}
		});

		// Works like the play button: the tag carries the device, and the press opens settings.
		holder.mSet.setTag(cameraList.get(position));
		holder.mSet.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {

				case MotionEvent.ACTION_DOWN:
					LogUtil.d(TAG, "MotionEvent.ACTION_DOWN");
					holder.mSet
							.setBackgroundResource(R.drawable.img_setting_selected);
					clickSettingBtn(v);
					break;
				case MotionEvent.ACTION_UP:
					LogUtil.d(TAG, "MotionEvent.ACTION_UP");
					holder.mSet.setBackgroundResource(R.drawable.img_setting_normal);
					break;
				default:
					break;
				}
				return true;
			}
		});

		return convertView;
	}

	/**
	 * 为背景图添加高斯模糊
	 * 
	 * @param bg
	 * @param tv
	 */
	private void applyBlur(final ImageView bg, final View tv) {
		// The blur waits for the first pre-draw, when the image has been laid out. The listener
		// removes itself so the blur runs once for each inflated card.
		bg.getViewTreeObserver().addOnPreDrawListener(
				new ViewTreeObserver.OnPreDrawListener() {

					@Override
					public boolean onPreDraw() {
						bg.getViewTreeObserver().removeOnPreDrawListener(this);
						// The drawing cache is a snapshot of what the image view currently shows,
						// and blur copies from it.
						bg.buildDrawingCache();

						Bitmap bmp = bg.getDrawingCache();
						blur(bmp, tv);
						return true;
					}
				});
	}

	/**
	 * 高斯模糊算法
	 * 
	 * @param bkg
	 * @param view
	 */
	private void blur(Bitmap bkg, View view) {

		// The target view's measured size is divided by scaleFactor to make a small overlay. The
		// background is drawn into it, moved by the view's left and top, so the overlay covers the
		// part of the image under the view. For example, a 720x400 view gives a 90x50 bitmap. It
		// is blurred with radius 20, its top corners are rounded by 4, and the result becomes the
		// view's background.
		long startMs = System.currentTimeMillis();
		float scaleFactor = 8; // 图片缩放比例；
		float radius = 20; // 模糊程度

		Log.e("test", " view-width" + view.getMeasuredWidth() + ",height = "
				+ view.getMeasuredHeight());

		Bitmap overlay = Bitmap
				.createBitmap(
						(int) (view.getMeasuredWidth() / scaleFactor),
						(int) (view.getMeasuredHeight() / scaleFactor),
						Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(overlay);
		canvas.translate(-view.getLeft() / scaleFactor, -view.getTop()
				/ scaleFactor);
		canvas.scale(1 / scaleFactor, 1 / scaleFactor);
		Paint paint = new Paint();
		paint.setFlags(Paint.FILTER_BITMAP_FLAG);

		if (canvas != null && bkg != null && paint != null) {

			canvas.drawBitmap(bkg, 0, 0, paint);
			overlay = FastBlur.doBlur(overlay, (int) radius, true);
			RoundedDrawable drawable = new RoundedDrawable(overlay);
			drawable.setCornerRadius(4, 4, 0, 0);
			overlay = RoundedDrawable.drawableToBitmap(drawable);

			view.setBackground(new BitmapDrawable(mContext.getResources(),
					overlay));

			long endMs = System.currentTimeMillis();
			Log.e("time", "time = " + (endMs - startMs));
		} else {

			LogUtil.e("null ==canvas || bkg == null || paint ==null");
		}

	}

	/**
	 * The play press sets "CALL_ACTIVITY" to true, and onResume sets it back to false. Offline
	 * devices only get a message. For ONLINE_INTERNET, the conflict check, if enabled, makes a
	 * version-match request whose reply comes in as 1083. ONLINE_LOCAL opens the local player with
	 * the stored "<dev_id>_ip". Any other stored state starts nothing.
	 */
	private void clickPlayBtn(final View v) {
		Object tag = v.getTag();
		if (tag instanceof DeviceInfo) {
			DeviceInfo dev = (DeviceInfo) tag;

			if (dev.getIs_online()) {
				LogUtil.d(TAG, "clickPlayBtn");

				MySharedPreference.getInstance().setBooleanValue(
						"CALL_ACTIVITY", true);

				int onlineType = MySharedPreference.getInstance().getIntValue(
						dev.getDev_id() + "_status");
				if (onlineType == OnlineType.ONLINE_INTERNET) {
					currentSelectDevice = dev;
					/*
					 * 检测是否是新设备。OnlineType.ONLINE_LOCAL状态例外。
					 */
					if (AnalyticsUtil.getInstance().getConfig()
							.isEnableConflictCheck()) {
						// The loading dialog stays up until the 1083 reply dismisses it.
						showDialog(getString(R.string.loading));
						deviceMananger.getVersionMatch(String.valueOf(18L),
								IPCApplication.getInstance().getAppGnuVersion(), dev.getSoftware_ver_id(), dev.getSoft_version());
					}else {
						gotoPlay(dev);
					}
				} else if (OnlineType.ONLINE_LOCAL == onlineType) {
					String ip = MySharedPreference.getInstance()
							.getStringValue(dev.getDev_id() + "_ip");
					enterLocalDisplay(dev, ip);
				}

			} else {
				showMessage(getString(R.string.offline_cannot_play));
			}
		}

	}

	/**
	 * 进入视频。
	 * 
	 * @param dev
	 */
	private void gotoPlay(DeviceInfo dev){
		enterCameraDisplay(dev);
	}

	/**
	 * There is no online check here; the settings icon is only visible for owned, online, non-LAN
	 * devices.
	 */
	private void clickSettingBtn(View v) {
		Object tag = v.getTag();
		if (tag instanceof DeviceInfo) {
			DeviceInfo dev = (DeviceInfo) tag;
			enterCameraSetting(dev);
		}
	}

	@Override
	public void onClick(View v) {
		// The dialog's OK button carries the device as its tag, set in showConfirmDialog. It opens
		// the firmware upgrade page with that device under "device_info" and closes the dialog.
		int id = v.getId();
		if (R.id.tv_dialog_ok == id) {
			Bundle bundle = new Bundle();
			bundle.putSerializable("device_info", (DeviceInfo)v.getTag());
			pageManager.startLayer3Page(UpdateFirmwareVersionPage.class, bundle);
			cancelConfirmDialog();
			return;
		}

		super.onClick(v);

	}

	// - ---------------------- enter another ui
	// --------------------------------------------
	/** 进入摄像头设置. */
	private void enterCameraSetting(DeviceInfo device) {
		Bundle data = new Bundle();
		data.putSerializable("device_info", device);
		pageManager.startLayer2Page(CameraSettingPage.class, data);
	}

	/** 进入摄像头视频显示界面. */
	private void enterCameraDisplay(DeviceInfo dev) {

		// The guard stops a second launch until onResume clears it. The activity gets a bundle
		// under "data" with the device under "device", plus the login token under "token".
		if (!mIsClickPlayBtn) {
			mIsClickPlayBtn = true;
			Intent intent = new Intent();

			Bundle data = new Bundle();
			data.putSerializable("device", dev);
			intent.putExtra("data", data);
			intent.putExtra("token",
					MySharedPreference.getInstance().getStringValue(
							"user_login_token"));
			intent.setClass(mContext, CameraVideoActivity.class);
			mContext.startActivity(intent);
			mContext.overridePendingTransition(R.anim.slide_right_in,
					R.anim.slide_left_out);
		}
	}

	private void enterLocalDisplay(DeviceInfo dev, String ip) {

		// Uses the same guard and extras as enterCameraDisplay, with the LAN IP added to the
		// bundle under "ip".
		if (!mIsClickPlayBtn) {
			mIsClickPlayBtn = true;
			Intent intent = new Intent();
			Bundle data = new Bundle();
			data.putSerializable("device", dev);
			data.putString("ip", ip);
			intent.putExtra("data", data);
			intent.putExtra("token",
					MySharedPreference.getInstance().getStringValue(
							"user_login_token"));
			intent.setClass(mContext,
					LocalModeVideoActivity.class);
			mContext.startActivity(intent);
			mContext.overridePendingTransition(R.anim.slide_right_in,
					R.anim.slide_left_out);
		}

	}

	/**
	 * 处理从子界面返回的结果。
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtil.d(TAG, "onActivityResult()");
		// Only RESULT_ENTER_SMART_CONNECT is handled; it clears both add flags and posts a delayed
		// message after 2 s.
		switch (resultCode) {
		case OnActivityResultCode.RESULT_ENTER_SMART_CONNECT:
			LogUtil.d(TAG, "onActivityResult():RESULT_ENTER_SMART_CONNECT");
			isClickAddBtn = false;
			isEnterSmartConfig = false;
			handler.sendEmptyMessageDelayed(
					HandlerType.HANDLER_ENTER_SMART_CONNECT_DELAY, 2000);
			break;
		default:
			break;
		}
		LogUtil.d(TAG, "resultCode: " + resultCode);
	}

	/**
	 * 进入一键配置。
	 */
	private void enterSmartConfig() {
		// The flag is set first, so connectivity changes during the add flow are ignored.
		isEnterSmartConfig = true;
		int wayBind = MySharedPreference.getInstance().getIntValue(
				"WAY_BIND");
		/* 未设置绑定方式时默认为2。 */
		if (wayBind <= 0) {
			wayBind = 2;
		}
		// The stored value picks the page: 1 opens the mDNS page, 2 opens SmartLink step 1, 3
		// opens the Realtek page, 4 opens the SmartLink connect page. Any larger value also opens
		// step 1; for example, 7 falls to default.
		switch (wayBind) {

		case 1:
			pageManager.startLayer2PageForResult(AddDeviceByMDNSPage.class,
					null, OnActivityResultCode.RESULT_ENTER_SMART_CONNECT);

			break;
		case 2:
			pageManager.startLayer2PageForResult(SmartLinkStep1Page.class,
					null, OnActivityResultCode.RESULT_ENTER_SMART_CONNECT);

			break;
		case 3:
			// This entry starts without a result code, so only onResume clears
			// isEnterSmartConfig for it.
			pageManager.startLayer2Page(AddDeviceRealtekPage.class, null);

			break;

		case 4:
			// 提前到连接页面
			pageManager.startLayer2PageForResult(
					AddDeviceBySmartLinkPage.class, null,
					OnActivityResultCode.RESULT_ENTER_SMART_CONNECT);
			break;
		default:
			pageManager.startLayer2PageForResult(SmartLinkStep1Page.class,
					null, OnActivityResultCode.RESULT_ENTER_SMART_CONNECT);

			break;
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		// Both receivers are unregistered before the superclass tears down the page.
		if (receiver != null) {
			getActivity().unregisterReceiver(receiver);
		}

		if (mNetChangeReceiver != null) {
			getActivity().unregisterReceiver(mNetChangeReceiver);
		}
		super.onDestroy();
	}

	@Override
	public void onResume() {
		// Portrait is requested before the superclass resumes.
		mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		super.onResume();
		LogUtil.d(TAG, "onResume");
		MySharedPreference.getInstance().setBooleanValue(
				"CALL_ACTIVITY", false);
		// Both click guards and the add-flow flag are cleared when the page comes back, so play,
		// add and network change handling work again.
		mIsClickPlayBtn = false;
		isClickAddBtn = false;
		isEnterSmartConfig = false;

		// A release-resource broadcast goes out on every resume, before the new list round starts.
		Intent intent = new Intent();
		intent.setAction("com.meldelin.app.ivycamera.player.releaseresource");
		getActivity().sendBroadcast(intent);
		refreshs();
	}

	/**
	 * Same round as initContent's online path, but without the network check or loading dialog, so
	 * the fallback can show its search dialog later.
	 */
	private void refreshs() {
		isEnterLocalDiscover = false;
		deviceMananger.getDeviceList(DeviceType.TYPE_IPCAMERA, false);
		// 10s后 自动进入局域网搜索模式
		handler.sendEmptyMessageDelayed(HandlerType.HANDLER_LOCAL_MODE_DISCOVER,
				10 * 1000);
	}

	@Override
	protected void clickDrawerBtn() {
		// Opens the drawer only when it is not already showing.
		if (!mSlidingMenu.isMenuShowing())
			mSlidingMenu.showMenu();
	}

	/**
	 * Created without a Looper argument, so it uses the looper of the thread that built the page.
	 * Every reply, timer and discovery update runs through it on that thread.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;

			if (1001 == what) {
				// Any list reply cancels the pending 10 s fallback first, whether or not
				// responseMsgAndShowError accepts it.
				handler.removeMessages(HandlerType.HANDLER_LOCAL_MODE_DISCOVER);
				if (responseMsgAndShowError(msg, true)) {
					boolean isNeedRetry = true;
					Object obj = msg.obj;
					if (obj instanceof GetDeviceListResult) {
						GetDeviceListResult result = (GetDeviceListResult) obj;
						LogUtil.d(TAG, "result = " + result.getResultCode());
						// The old list is cleared even when the result has no devices. An empty
						// result keeps isNeedRetry true and shows the no-device layout.
						if (!cameraList.isEmpty()) {
							cameraList.clear();
						}
						if (result.getDevice() != null) {
							cameraList.addAll(result.getDevice());
							// 同步时区
							updateTimezone();
						}

						// Each device's state is written from its flag. For example, two devices,
						// online and offline, become ONLINE_INTERNET and ONLINE_OFF.
						if (!cameraList.isEmpty()) {
							isNeedRetry = false;
							for (int i = 0; i < cameraList.size(); i++) {
								if (cameraList.get(i).getIs_online()) {
									MySharedPreference.getInstance()
											.setIntValue(
													cameraList.get(i).getDev_id()
															+ "_status",
													OnlineType.ONLINE_INTERNET);
								} else {
									MySharedPreference.getInstance()
											.setIntValue(
													cameraList.get(i).getDev_id()
															+ "_status",
													OnlineType.ONLINE_OFF);
								}
							}
							dismissDialog();
						}

						cameraAdapter.notifyDataSetChanged();

						// One function config request is sent for each device, using the stored
						// login token.
						if (!cameraList.isEmpty()) {
							for (DeviceInfo device : cameraList) {
								String devid = device.getDev_id();
								String token = MySharedPreference.getInstance()
										.getStringValue(
												"user_login_token");
								deviceMananger
										.getFunctionConfig(token, devid);
							}
						}

					}
					showFefreshData(isNeedRetry);

				} else {

					// Skipped when the 10 s fallback already ran this round.
					if (!isEnterLocalDiscover) {
						// The current list is kept, but every device is marked offline; on Wi‑Fi
						// the find broadcast is posted right away.
						if (!cameraList.isEmpty()) {
							// 修改相机状态
							for (int i = 0; i < cameraList.size(); i++) {
								cameraList.get(i).setIs_online(false);
								MySharedPreference.getInstance().setIntValue(
										cameraList.get(i).getDev_id() + "_status",
										OnlineType.ONLINE_OFF);
							}

							if (WifiUtils.getInstance().isWifiConnected()) {

								showDialog(getString(R.string.search_local_device));
								handler.sendEmptyMessage(DELAY_SEND_MDNS);
							} else {
								dismissDialog();
							}
							cameraAdapter.notifyDataSetChanged();
						} else {
							// With nothing on screen, the locally stored list replaces cameraList.
							// Because the adapter reads cameraList through getCount, the new list
							// shows after notifyDataSetChanged. In this branch the broadcast waits
							// 3 s.
							LocalDBManagerImpl mDbManager = new LocalDBManagerImpl();
							cameraList = mDbManager.getDeviceList();

							if (!cameraList.isEmpty()) {
								// 修改相机状态
								for (int i = 0; i < cameraList.size(); i++) {
									cameraList.get(i).setIs_online(false);
									MySharedPreference.getInstance().setIntValue(
											cameraList.get(i).getDev_id()
													+ "_status",
											OnlineType.ONLINE_OFF);
								}

								if (WifiUtils.getInstance().isWifiConnected()) {

									showDialog(getString(R.string.search_local_device));

									handler.sendEmptyMessageDelayed(
											DELAY_SEND_MDNS, 3000);
								} else {
									dismissDialog();
								}
								cameraAdapter.notifyDataSetChanged();
							} else {
								// No local devices either, so the no-device layout is shown.
								showFefreshData(true);
							}
						}
					}
				}
			} else if (1045 == what) {
				// A rejected timezone reply logs the device id when the payload is an
				// UpdateDeviceTimezoneResult; otherwise the id is null.
				boolean isOK = responseMsgAndShowError(msg, false);
				if (isOK) {
					/* 成功不打印成功的设备id。 */
					LogUtil.d(TAG, "Update time zone OK.");
				} else {
					String devId = null;
					if (msg.obj instanceof UpdateDeviceTimezoneResult) {
						devId = ((UpdateDeviceTimezoneResult) msg.obj)
								.getDeviceId();
					}
					LogUtil.e(TAG, "Update time zone fail, device id: " + devId);
				}
			} else if (REFRESH_DATA == what) {
				dismissDialog();
				cameraAdapter.notifyDataSetChanged();
			} else if (DELAY_SEND_MDNS == what) {
				dismissDialog();
				sendUDPBroadcast();
			} else if (HandlerType.HANDLER_LOCAL_MODE_DISCOVER == what) {
				// Runs when no list reply arrived within 10 s. It sets isEnterLocalDiscover so a
				// late rejected reply skips its fallback. The steps match the rejection branch,
				// except the broadcast is always posted right away.
				dismissDialog();
				isEnterLocalDiscover = true;

				if (!cameraList.isEmpty()) {
					// 修改相机状态
					for (int i = 0; i < cameraList.size(); i++) {
						cameraList.get(i).setIs_online(false);
						MySharedPreference.getInstance().setIntValue(
								cameraList.get(i).getDev_id() + "_status",
								OnlineType.ONLINE_OFF);
					}

					if (WifiUtils.getInstance().isWifiConnected()) {

						showDialog(getString(R.string.search_local_device));
						handler.sendEmptyMessage(DELAY_SEND_MDNS);
					} else {
						dismissDialog();
					}
					cameraAdapter.notifyDataSetChanged();
				} else {
					LocalDBManagerImpl mDbManager = new LocalDBManagerImpl();
					cameraList = mDbManager.getDeviceList();

					if (!cameraList.isEmpty()) {
						// 修改相机状态
						for (int i = 0; i < cameraList.size(); i++) {
							cameraList.get(i).setIs_online(false);
							MySharedPreference.getInstance().setIntValue(
									cameraList.get(i).getDev_id() + "_status",
									OnlineType.ONLINE_OFF);
						}

						if (WifiUtils.getInstance().isWifiConnected()) {

							showDialog(getString(R.string.search_local_device));

							handler.sendEmptyMessage(DELAY_SEND_MDNS);
						} else {
							dismissDialog();
						}
						cameraAdapter.notifyDataSetChanged();
					} else {
						showFefreshData(true);
					}
				}

			} else if (1083 == what) {
				// Reply to the version-match request from clickPlayBtn. One specific response code
				// shows the confirm dialog for currentSelectDevice, with this page as the OK
				// listener; any other code starts playback.
				dismissDialog();
				if ("10520201".equals(getResponseCode(msg))) {
					showConfirmDialog(getString(R.string.server_must_upgrade_camera), currentSelectDevice, CameraPage.this);
				} else {
					gotoPlay(currentSelectDevice);
				}

			}

		}

	};

	@Override
	public void onDiscoverService(String value) {

		LogUtil.d(TAG, value);
		// Expects colon-separated "id:…:ip:port", as built in sendUDPBroadcast. Index 0 is matched
		// against device ids, and index 2 is stored as the IP.
		String[] arr = value.split(":");

		// Devices not already in cameraList are ignored. Each match is marked online and
		// ONLINE_LOCAL, and a redraw is posted through the handler instead of calling the adapter
		// directly.
		for (int i = 0; i < cameraList.size(); i++) {
			if (cameraList.get(i).getDev_id().equals(arr[0])) {
				cameraList.get(i).setIs_online(true);
				MySharedPreference.getInstance().setIntValue(
						cameraList.get(i).getDev_id() + "_status",
						OnlineType.ONLINE_LOCAL);
				MySharedPreference.getInstance().setStringValue(
						cameraList.get(i).getDev_id() + "_ip", arr[2]);
				handler.sendEmptyMessage(REFRESH_DATA);

			}
		}
	}

	@Override
	public void onLostService(String value) {
		LogUtil.d(TAG, "onLostService()");
	}

	@Override
	public void onStopDiscoverService() {
		LogUtil.d(TAG, "onStopDiscoverService()");
	}

	/**
	 * Starts a fresh list request. Meanwhile it copies each device's
	 * "flag_device_upgrade_now<dev_id>" preference into the device's upgrading flag and redraws at
	 * once, so the current cards change before the reply arrives.
	 */
	class DeviceListChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// 收到广播后 更新数据
			if (ACTION_RECEIVER_DEVICE_LIST_CHAGNGE.equals(intent.getAction())) {
				LogUtil.d("PushMessageReceiver", "PushMessageReceiver_cameraPage");
				deviceMananger.getDeviceList(DeviceType.TYPE_IPCAMERA, false);

				for (DeviceInfo info : cameraList) {
					info.setUpgrading(MySharedPreference.getInstance()
							.getBooleanValue(
									"flag_device_upgrade_now"
											+ info.getDev_id()));
				}

				cameraAdapter.notifyDataSetChanged();
				LogUtil.d(TAG, "//2============");
			}
		}
	}

	/**
	 * Builds the find request as an empty Body plus a Header with a new message id and the fixed
	 * values shown; sendUDPBroadcast turns it into JSON with Gson.
	 */
	private ReqEntity createFindReq() {

		Body body1 = new Body();
		Header header1 = new Header(Utils.getMsgId(), "", "find", "0", "GET");

		ReqEntity entity = new ReqEntity(header1, body1);
		return entity;
	}

	private void sendUDPBroadcast() {
		udpToolsForOnce = new UdpToolsForOnce();
		// This is a limited broadcast to the whole local subnet on port 3301 (setting
		// lan_broadcast_ip). Each reply is parsed as a ReqEntity: the header's send_to is taken as
		// the device id and the body's ip_addr as its address.
		InetSocketAddress inetSocketAddress = new InetSocketAddress(
				ConfigDeviceManager.address(ConfigDeviceManager.KEY_BROADCAST_IP, "255.255.255.255"), 3301);
		Gson gson = new Gson();
		String findMsg = gson.toJson(createFindReq());
		udpToolsForOnce.sendMessage(findMsg, inetSocketAddress,
				new UdpToolsForOnce.Listener() {

					@Override
					public void onResult(int state, String result) {
						// Replies with a non-zero state are dropped.
						if (state == 0) {
							ReqEntity reqEntity = new Gson().fromJson(result,
									ReqEntity.class);
							String ip = reqEntity.getBody().getIp_addr();
							String devid = reqEntity.getHeader().getSend_to();
							// Builds the colon-separated string that onDiscoverService splits, so
							// UDP replies take the same path as IMdnsCallback discoveries.
							String value = devid + ":00010002:" + ip + ":3301";
							onDiscoverService(value);
						}
					}
				});
	}

	/**
	 * A connectivity change outside an add flow marks every device offline, redraws, and requests
	 * the list again. No 10 s timer is posted here, so only a rejected reply starts the LAN
	 * fallback.
	 */
	private BroadcastReceiver mNetChangeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent
					.getAction()) && !isEnterSmartConfig) {

				// 网络变化后 都先显示不在线
				for (int i = 0; i < cameraList.size(); i++) {
					cameraList.get(i).setIs_online(false);
					MySharedPreference.getInstance().setIntValue(
							cameraList.get(i).getDev_id() + "_status",
							OnlineType.ONLINE_OFF);
				}
				if (cameraAdapter != null) {
					cameraAdapter.notifyDataSetChanged();
					deviceMananger.getDeviceList(DeviceType.TYPE_IPCAMERA,
							false);
				}
			}
		}
	};

	private void cancelConfirmDialog() {
		// Dismisses only a dialog that exists and is showing, so it is harmless to call at any
		// time.
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}

	/**
	 * The OK button's listener is set only when the dialog is first built. Later calls replace
	 * the text and the tag.
	 */
	private void showConfirmDialog(String content, Object tag,
			View.OnClickListener confirmListener) {
		// The dialog is built once with the translucent style and kept in mDialog for later calls.
		if (mDialog == null) {
			mDialog = new Dialog(mContext, R.style.translucent_dialog);
			ViewGroup temView = (ViewGroup) mLayoutInflater.inflate(
					R.layout.dialog_show_msg, null);
			mDialog.setContentView(temView);

			View tvOK = mDialog.findViewById(R.id.tv_dialog_ok);
			tvOK.setOnClickListener(confirmListener);
		}
		// The tag is refreshed on every call, so onClick always gets the device from the most
		// recent call.
		mDialog.findViewById(R.id.tv_dialog_ok).setTag(tag);
		TextView tvContent = (TextView) mDialog
				.findViewById(R.id.tv_dialog_content);
		tvContent.setText(content);
		mDialog.show();
	}

}
