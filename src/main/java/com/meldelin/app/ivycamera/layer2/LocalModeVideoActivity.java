/*
 * Plays a camera's live stream on the local network: a TCPClient to the device's address on port
 * 3301 carries control messages, while an audio UDP server and a video UDP server receive the
 * streams, the video server being handed the SurfaceView's holder. One main-thread Handler drives
 * a fixed startup order: the surface callback asks for the device configuration, that reply starts
 * the video server and asks for audio, the audio acknowledgement asks for video, and the video
 * acknowledgement turns the controls on. The same Handler takes the parsed replies for mode,
 * resolution, mirror and talkback requests, recording status codes and bandwidth figures, so every
 * widget update happens on the main thread. Leaving sends stop requests, waits for both streams to
 * acknowledge or for a timeout, then kills the process.
 */
package com.meldelin.app.ivycamera.layer2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldelin.app.ivycamera.CustomDialog;
import com.meldelin.app.ivycamera.CustomSwitch;
import com.meldelin.app.ivycamera.IPCApplication;
import com.meldelin.app.ivycamera.ListAdapter;
import com.meldelin.app.ivycamera.MyPlayerSharedPreference;
import com.meldelin.app.ivycamera.R;
import com.meldelin.app.ivycamera.Utils;
import com.meldelin.app.ivycamera.common.ModePopupWindow;
import com.meldelin.app.ivycamera.common.ResolutionPopupWindow;
import com.meldelin.app.ivycamera.entity.analytics.AnalyticsEvent;
import com.meldelin.app.ivycamera.entity.device.DeviceInfo;
import com.meldelin.app.ivycamera.entity.device.P2PChannel;
import com.meldelin.app.ivycamera.entity.device.RecordInfo;
import com.meldelin.app.ivycamera.entity.localmode.GetConfMsgResult;
import com.meldelin.app.ivycamera.entity.localmode.LocalModeMsgParser;
import com.meldelin.app.ivycamera.entity.localmode.SetModelMsgResult;
import com.meldelin.app.ivycamera.entity.localmode.SetResolutionMsgResult;
import com.meldelin.app.ivycamera.entity.localmode.SetRotateMsgResult;
import com.meldelin.app.ivycamera.entity.localmode.StartSpeakerMsgResult;
import com.meldelin.app.ivycamera.manager.IDeviceManager;
import com.meldelin.app.ivycamera.manager.ILocalModeManager;
import com.meldelin.app.ivycamera.manager.ManagerFactory;
import com.meldelin.app.ivycamera.manager.impl.FunctionConfigManager;
import com.meldelin.app.ivycamera.socket.AudioUDPServer;
import com.meldelin.app.ivycamera.socket.SocketFactory;
import com.meldelin.app.ivycamera.socket.SpeakerUDPClient;
import com.meldelin.app.ivycamera.socket.TCPClient;
import com.meldelin.app.ivycamera.socket.VideoUDPServer;
import com.meldelin.app.ivycamera.storage.GlobalConstants;
import com.meldelin.app.ivycamera.storage.GlobalData;
import com.meldelin.app.ivycamera.util.ActivityUtil;
import com.meldelin.app.ivycamera.util.AnalyticsUtil;
import com.meldelin.app.ivycamera.util.BaseActivity;
import com.meldelin.app.ivycamera.util.CheckSDCardCapability;
import com.meldelin.app.ivycamera.util.LocalFileUtil;
import com.meldelin.app.ivycamera.util.VideoJitterBuffer;
import com.meldelin.app.ivycamera.util.WifiUtils;
import com.meldelin.creative.library.datepicker.DatePicker;
import com.meldelin.creative.library.horizontallistview.HorizontalListView;
import com.meldelin.creative.library.slidingmenu.SlidingMenu;
import com.meldelin.creative.library.slidinguppanel.SlidingUpPanelLayout;
import com.meldelin.creative.library.util.LogUtil;
import com.meldelin.creative.library.util.MyApplication;
import com.meldelin.creative.library.util.ThreadUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;

import org.json.JSONObject;

/**
 * The activity is itself the listener for its clicks, touches, radio groups, checkboxes, sound
 * switch, date picker, surface, sliding panel and quality popup items, and it supplies the history
 * list rows through ListAdapterDelegate.
 */
public class LocalModeVideoActivity extends BaseActivity implements
		View.OnClickListener, View.OnTouchListener,
		RadioGroup.OnCheckedChangeListener, CompoundButton.OnCheckedChangeListener,
		CustomSwitch.OnChangedListener, ListAdapter.ListAdapterDelegate,
		DatePicker.OnDateChangedListener, SurfaceHolder.Callback,
		SlidingUpPanelLayout.PanelSlideListener, AdapterView.OnItemClickListener {
	private final static String TAG = LocalModeVideoActivity.class.getSimpleName();
	
	/**
	 * Message codes handled by mHandler; its switch also handles bare numeric codes (8, 9 and 91
	 * to 98) and the ILocalModeManager constants, all on the main thread.
	 */
	private final static int MSG_UPDATE_TIME = 100;
	private final static int MSG_UPDATE_STOP_WATCH = 101;
	private final static int MSG_UPDATE_NET_BANDWIDTH = 102;
	private final static int MSG_UPDATE_RECORD_LIST = 103;

	/**
	 * Posted by clickBackBtn as a fallback exit two seconds out; deinitIPCamera removes it before
	 * finishing by itself.
	 */
	private final static int HANDLER_QUIT_PLAY = 104;
	private final static int HANDLER_DISMISS_PANEL = 105;
	private final static int HANDLER_STOP_TALKBACK = 106;
	private final static int HANDLER_START_TALKBACK = 107;
	/**
	 * In this class the handler answers this code by showing the reconnect view, unless the user
	 * is already leaving, and disabling the controls.
	 */
	public final static int HANDLER_CONNECT_ERROR = 900;

	/**
	 * While a flag is FLAG_GET_CONF_OK, the next RadioGroup change is treated as one made by code,
	 * and onCheckedChanged consumes it without sending a request.
	 */
	private final static int FLAG_GET_CONF_NO = 0;
	private final static int FLAG_GET_CONF_OK = 1;
	
	private LayoutInflater mLayoutInflater;

	private SlidingMenu mSlidingMenu;
	private String mDevIp;

	private CustomSwitch mSoundSwitch;

	private CheckBox mShowDate, mShowAlias;
	private RadioGroup mVideoQualityGroup;
	private RadioButton mQualityAuto, mQualityHigh, mQualityMiddle,
			mQualityLow;
	private RadioGroup mModeGroup;
	private RadioButton mModeAuto, mModeNight, mModeDay;
	private RadioGroup mRotateGroup;
	private RadioButton mRotateOriginal, mRotateMirrored, mRotateFlipped,
			mRotateMirroredFlipped;

	private RelativeLayout mTopLayout;
	private RelativeLayout mBottomLayout;
	private Button mBackBtn;
	private ImageView mModeDisplay;
	private ImageView mModeDrag;
	private ImageView mRotateDisplay;
	private TextView mResolutionDisplay;
	private TextView mAlias;
	private ImageView mScreenShot;
	private ImageView mRecord;
	private ImageView mAudioSwitch;
	private ImageView mHistory;
	private ImageView mCallDevice;
	private Button mTalkback;
	private Button mTalkbackLocation;
	private TextView mRecTime, mDate;
	private TextView mP2PVelocity;
	private ImageView mSetting;

	private SlidingUpPanelLayout mSlidingUpLayout;
	private DatePicker mDatePicker;

	private ViewGroup mRefreshView;

	private SurfaceView mSurfaceView;
	private SurfaceHolder mSurfaceHolder;

	private IDeviceManager mDeviceManager;
	private DeviceInfo mDeviceInfo;
	private List<RecordInfo> mHistoryData = new ArrayList<RecordInfo>();

	private String mToken;
	
	private Handler mHandler;
	private Handler mRecordHandler;
	private String mP2Puid = "P2P_UID_PLACEHOLDER";

	private Button mSpeakerBtn;
	private HorizontalListView mHistoryListView;
	private ListAdapter mListAdapter;
	/**
	 * Position of the history item whose play image was tapped, read back from that image's tag;
	 * -1 until a tap.
	 */
	private int mClickedItem = -1;

	/**
	 * Resolution codes as used throughout: 1, 2 and 3 are fixed levels and 4 is automatic; -1
	 * means no configuration reply yet. mNewResolution keeps the code last requested.
	 */
	private int mCurrentResolution = -1;
	private int mNewResolution = -1;
	private int mPreResolution = -1;

	/**
	 * True only between a successful start-speaker reply and the stop-speaker reply; it decides
	 * whether releasing the talk button sends a stop at once or defers it.
	 */
	private boolean mIsTalkbacking = false;

	/**
	 * Day/night mode codes: 1 day, 2 night, 3 automatic; -1 until the configuration reply.
	 */
	private int mCurrentMode = -1;
	
	private Timer mPanelDismissTimer;

	private TextView lanMode;

	private RelativeLayout mToppestLayout;

	private TCPClient mTCPClient;
	private ILocalModeManager mLocalModeManager;
	private int mConfModeFlag;// 收到设置模式应该响应的设置模式标志
	private int mConfResoFlag;// 收到设置分辨率应该响应的设置模式标志
	private int mConfRotateFlag;// 收到设置镜像应该响应的设置模式标志
	private LocalModeMsgParser mMsgParser;
	private AudioUDPServer mAudioServer;
	private SpeakerUDPClient mSpeakerClient;

	private VideoUDPServer mVideoServer;
	private VideoJitterBuffer mVideoJitterBuffer;
	private ImageView mQualityDrag;
	private String[] mQualityArray;
	private String[] mModeArray;

	private ModePopupWindow mModePopupWindow;

	private ResolutionPopupWindow mQualityPopupWindow;

	private boolean isRecording;

	private CheckSDCardCapability mCheckTask;// 检查sd卡存储容量线程

	boolean isBack;

	private LinearLayout mMicVolume;

	private ImageView recordImg;

	private CustomDialog recordeDialog;

	private boolean mIsClickBack;
	private boolean mIsClickHistoryItem;

	private CustomDialog mCustomDialog;

	private boolean mIsConnectSuccess;

	/**
	 * Mirror codes 0 to 3 as reported by the device; clickRotateView overwrites this before the
	 * reply arrives, so the next tap toggles from the requested value.
	 */
	private int mMirrorMode = -1;

	/**
	 * The two owner flags tell the setConfiguration methods whether a change was asked for here,
	 * in which case no "switched by someone else" message is shown.
	 */
	private boolean isMirrorOwnerFlag = false;

	private boolean isModelOwnerFlag = false;

	/**
	 * True while a new talk session may begin; a press sets it false, and it turns true again when
	 * the session stops, the device refuses, or the press was too short.
	 */
	private boolean mIsTalkbackEnd = true;

	/**
	 * Time in milliseconds when the current talk press began; releasing within 1000 ms of it
	 * cancels the pending start.
	 */
	private long lastTouchTime = 0;

	/**
	 * Counts stop-video and stop-audio acknowledgements; deinitIPCamera closes the TCP link once
	 * it reaches 2.
	 */
	private int mReleaseResCount = 0;

	/** The current select position in quality list. */
	private int currentSelectedPosition = 0;

	/** The current select position in mode list. */
	private int currentModePosition = 0;

	/**
	 * Ticker started in createHandler; clickBackBtn stops it.
	 */
	private TimeThread timerControl;

	/**
	 * Caches the three views of a history row so getView skips the findViewById lookups when a row
	 * is reused.
	 */
	private class ViewHolder {
		public ImageView mBgImg,mPlayImg;
		public TextView mName;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AnalyticsUtil.getInstance().startMethodTrace();
		AnalyticsUtil.getInstance().logEventBegin(this,
				AnalyticsEvent.TAG_MODULE_PLAY);

		
		mDeviceInfo = (DeviceInfo) (getIntent().getBundleExtra("data").getSerializable("device"));
		mToken = getIntent().getStringExtra("token");
		mDevIp = getIntent().getBundleExtra("data").getString("ip");
		LogUtil.i(TAG,"mDevIp = "+mDevIp);
		String deviceId = mDeviceInfo.getDev_id();
		if (!TextUtils.isEmpty(deviceId)) {
			GlobalData.currentPlayDeviceId = deviceId;
		}
		GlobalData.autoScreenCaptureFlag = 1;
		FunctionConfigManager.getInstance().updateFunctionConfig(
				deviceId);
		initContent();
	}

	@Override
	protected void onPause() {
		// Writes 0 to the shared tag file before pausing; onResume writes 1, so the file reflects
		// whether this screen is in front.
		setIsplayCamera(0);
		super.onPause();
	}

	@Override
	protected void onResume() {
		setIsplayCamera(1);
		super.onResume();
	}
	
	/**
	 * FileOutputStream.write(int) writes one byte, the low eight bits of tag, and the stream is
	 * not in append mode, so the file always holds just the latest value. A failure is only
	 * printed; the stream is closed in the catch when it was opened.
	 */
	private void setIsplayCamera(int tag) {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(new File(
					GlobalConstants.P2PConstatnt.RECORD_ISPLAY_CAMERA_TAG));
			out.write(tag);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
			if (out != null) {
				try {
					out.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * The last calls run in order: the dialog and saved settings first, then createHandler, which
	 * opens the TCP link and starts the audio server, then the storage folders, and finally every
	 * control is disabled until the video stream is acknowledged.
	 */
	private void initContent() {
		setTheme(R.style.custompickerstyle);
		mLayoutInflater = LayoutInflater.from(this);
		ViewGroup mLayout = (ViewGroup) mLayoutInflater.inflate(
				R.layout.camera_video_page, null);
		this.setContentView(mLayout);
		LogUtil.i(TAG,"Utils.isHasVirtualBar() = "+Utils.isHasVirtualBar(this));

		mSlidingMenu = new SlidingMenu(this);
		mSlidingMenu.setMode(1);
		mSlidingMenu.setTouchModeAbove(2);
		mSlidingMenu.setFadeDegree(0.35f);
		// A different behind offset is used when the device shows a virtual navigation bar, so the
		// drawer leaves room for it.
		if (Utils.isHasVirtualBar(this)) {
			mSlidingMenu.setBehindOffsetRes(R.dimen.drawer_remind_videoplay_width_2);
		} else {
			mSlidingMenu.setBehindOffsetRes(R.dimen.drawer_remind_videoplay_width);
		}
	

		mSlidingMenu.attachToActivity(this, 0);
		mSlidingMenu.setMenu(R.layout.camera_video_drawer_page);
		mSlidingMenu.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {
			@Override
			public void onOpened() {
				mSetting.setSelected(true);
			}
		});
		mSlidingMenu.setOnClosedListener(new SlidingMenu.OnClosedListener() {
			@Override
			public void onClosed() {
				mSetting.setSelected(false);
			}
		});

		mSoundSwitch = (CustomSwitch) this
				.findViewById(R.id.video_play_sound_switch);
		mShowDate = (CheckBox) this.findViewById(R.id.video_play_display_date);
		mShowAlias = (CheckBox) this
				.findViewById(R.id.video_play_display_alias);
		mVideoQualityGroup = (RadioGroup) this
				.findViewById(R.id.video_play_quality_group);
		mQualityAuto = (RadioButton) this
				.findViewById(R.id.video_play_quality_auto);
		mQualityHigh = (RadioButton) this
				.findViewById(R.id.video_play_quality_high);
		mQualityMiddle = (RadioButton) this
				.findViewById(R.id.video_play_quality_middle);
		mQualityLow = (RadioButton) this
				.findViewById(R.id.video_play_quality_low);
		// The automatic-quality radio is hidden, yet setConfigurationResolution still checks it
		// when the device reports code 4.
		mQualityAuto.setVisibility(View.GONE);
		mModeGroup = (RadioGroup) this
				.findViewById(R.id.video_play_mode_group);
		mModeAuto = (RadioButton) this.findViewById(R.id.video_play_mode_auto);
		mModeNight = (RadioButton) this
				.findViewById(R.id.video_play_mode_night);
		mModeDay = (RadioButton) this.findViewById(R.id.video_play_mode_day);
		mRotateGroup = (RadioGroup) this
				.findViewById(R.id.video_play_rotate_group);
		mRotateOriginal = (RadioButton) this
				.findViewById(R.id.video_play_rotate_original);
		mRotateMirrored = (RadioButton) this
				.findViewById(R.id.video_play_rotate_mirrored);
		mRotateFlipped = (RadioButton) this
				.findViewById(R.id.video_play_rotate_flipped);
		mRotateMirroredFlipped = (RadioButton) this
				.findViewById(R.id.video_play_rotate_mirrored_flipped);

		mSoundSwitch.setOnChangedListener(this);
		mShowDate.setOnCheckedChangeListener(this);
		mShowAlias.setOnCheckedChangeListener(this);
		mVideoQualityGroup.setOnCheckedChangeListener(this);
		mModeGroup.setOnCheckedChangeListener(this);
		mRotateGroup.setOnCheckedChangeListener(this);

		
		mTopLayout = (RelativeLayout) mLayout
				.findViewById(R.id.video_play_top_layout);
		mBackBtn = (Button) mLayout.findViewById(R.id.video_play_back_btn);
		mModeDisplay = (ImageView) mLayout
				.findViewById(R.id.video_play_mode_display);
		mModeDisplay.setOnClickListener(this);
		mRotateDisplay = (ImageView) mLayout
				.findViewById(R.id.video_play_rotate_display);
		mRotateDisplay.setOnClickListener(this);
		mResolutionDisplay = (TextView) mLayout
				.findViewById(R.id.video_play_quality_display);
		mResolutionDisplay.setOnClickListener(this);
		mAlias = (TextView) mLayout.findViewById(R.id.video_play_alias);


		mBackBtn.setOnClickListener(this);

		String deviceAlias = mDeviceInfo.getAlias();
		if (TextUtils.isEmpty(deviceAlias)) {
			mAlias.setText(ActivityUtil.getDeviceName(mDeviceInfo.getDev_id()));
		} else {
			mAlias.setText(deviceAlias);
		}

		boolean isShowDevName = MyPlayerSharedPreference.getInstance().getBooleanValue(
				"show_device_name", true);
		MyPlayerSharedPreference.getInstance().getBooleanValue(
				"show_time", true);

		if (isShowDevName) {
			mAlias.setVisibility(View.VISIBLE);
		} else {
			mAlias.setVisibility(View.GONE);
		}

		lanMode = (TextView) mLayout.findViewById(R.id.video_play_local_mode);
		lanMode.setVisibility(View.GONE);
		mBottomLayout = (RelativeLayout) mLayout
				.findViewById(R.id.video_play_bottom_layout);
		mScreenShot = (ImageView) mLayout
				.findViewById(R.id.video_play_screenshot);
		mRecord = (ImageView) mLayout.findViewById(R.id.video_play_videorec);
		mHistory = (ImageView) mLayout.findViewById(R.id.video_play_history);
		mHistory.setVisibility(View.GONE);
		mCallDevice = (ImageView) mLayout
				.findViewById(R.id.video_play_calldevice);
		mCallDevice.setVisibility(View.GONE);
		mTalkback = (Button) mLayout.findViewById(R.id.video_play_talkback);
		mTalkback.setVisibility(View.GONE);
		mTalkbackLocation = (Button) mLayout
				.findViewById(R.id.video_play_talkback_location);
		mTalkbackLocation.setVisibility(View.VISIBLE);
		mRecTime = (TextView) mLayout.findViewById(R.id.video_play_rec_time);
		mP2PVelocity = (TextView) mLayout
				.findViewById(R.id.video_play_p2p_velocity);
		mSetting = (ImageView) mLayout.findViewById(R.id.video_play_setting);
		mSetting.setVisibility(View.GONE);
		mScreenShot.setOnClickListener(this);
		mRecord.setOnClickListener(this);
		// show talkback state in duplex talkback
		if (FunctionConfigManager.getInstance().isDuplexTalkback()) {
			mTalkbackLocation.setText(R.string.click_to_talk);
			mTalkbackLocation.setOnClickListener(this);
		}
		if (FunctionConfigManager.getInstance().isSimplexTalkback()) {
		}
		mTalkbackLocation.setOnTouchListener(this);

		mSurfaceView = (SurfaceView) mLayout.findViewById(R.id.video_play_bg);
		mSurfaceHolder = mSurfaceView.getHolder();
		// Sets the surface pixel format to 32-bit RGBA before the surface is created;
		// surfaceCreated, added as a callback next, is what starts the connection.
		mSurfaceHolder.setFormat(PixelFormat.RGBA_8888);
		mSurfaceHolder.addCallback(this);

		mSlidingUpLayout = (SlidingUpPanelLayout) mLayout
				.findViewById(R.id.sliding_layout);
		// The history icon is the handle that drags the sliding-up panel; expanding and collapsing
		// it land in onPanelExpanded and onPanelCollapsed.
		mSlidingUpLayout.setDragView(mHistory);
		mSlidingUpLayout.setPanelSlideListener(this);

		mDatePicker = (DatePicker) mLayout
				.findViewById(R.id.video_play_date_picker);

		mHistoryListView = (HorizontalListView) mLayout
				.findViewById(R.id.video_play_history_listview);

		mRefreshView = (ViewGroup) mLayout.findViewById(R.id.layout_relink);

		
		mRefreshView.setOnClickListener(this);
		
		mSpeakerBtn = (Button) mLayout.findViewById(R.id.btn_speaker);
		mSpeakerBtn.setOnTouchListener(this);

		mToppestLayout = (RelativeLayout) mLayout
				.findViewById(R.id.toppest_layout);
		mToppestLayout.setOnClickListener(this);
		mQualityDrag = (ImageView) this.findViewById(R.id.iv_quality_brag);
		mQualityDrag.setOnClickListener(this);
		mModeDrag = (ImageView) this.findViewById(R.id.iv_mode_brag);
		mModeDrag.setOnClickListener(this);
		
		mMicVolume = (LinearLayout) this.findViewById(R.id.microphone_volume);
		recordImg = (ImageView) mLayout.findViewById(R.id.iv_record_size);
		
		// The date picker starts at the current day and reports changes to onDateChanged.
		Calendar mCurrentDate = Calendar.getInstance();
		mCurrentDate.setTimeInMillis(System.currentTimeMillis());
		mDatePicker.init(mCurrentDate.get(Calendar.YEAR),
				mCurrentDate.get(Calendar.MONTH),
				mCurrentDate.get(Calendar.DAY_OF_MONTH), this);

		mListAdapter = new ListAdapter(this);
		mHistoryListView.setAdapter(mListAdapter);
		// Ignoring the horizontal history list stops swipes on it from dragging the sliding menu
		// open.
		mSlidingMenu.addIgnoredView(mHistoryListView);

		mAudioSwitch = (ImageView) this
				.findViewById(R.id.video_play_audio_display);
		// The audio icon reflects the saved "video_sound" preference; clickAudioSwitch flips both
		// the preference and the icon.
		if (MyPlayerSharedPreference.getInstance().getBooleanValue(
				"video_sound")) {
			mAudioSwitch.setImageResource(R.drawable.icon_yousheng);
		} else {
			mAudioSwitch.setImageResource(R.drawable.icon_jingyin);
		}
		mAudioSwitch.setOnClickListener(this);

		createCustomDialog();
		initSetting();
		createHandler();
		checkFile();
		this.disableViews();
	}

	@Override
	public void onClick(View v) {
		// mIsSelected is the state being switched to: a selected view yields false, an unselected
		// one true, and the handlers below apply it.
		boolean mIsSelected = true;
		if (v.isSelected()) {
			mIsSelected = false;
		}

		switch (v.getId()) {
		case R.id.video_play_back_btn:
			clickBackBtn();
			break;
		case R.id.video_play_quality_display:
		case R.id.iv_quality_brag:
			 // The popup is built once and its labels once, but it is re-initialised on every open
			 // so it highlights currentSelectedPosition, which the configuration and resolution
			 // replies keep up to date.
			 if(mQualityPopupWindow==null){
			 mQualityPopupWindow = new ResolutionPopupWindow();
			 }
			 if(mQualityArray==null)
			 refreshArrayList();
			 mQualityPopupWindow.init(this, mQualityArray,
			 this,currentSelectedPosition);
			 mQualityPopupWindow.showAsDropDown(mResolutionDisplay,currentSelectedPosition); 
			break;
		case R.id.video_play_mode_display:
		case R.id.iv_mode_brag:
			 clickModeSetItem();
			break;
		case R.id.video_play_rotate_display:
			clickRotateView();
			break;
		case R.id.video_play_audio_display:
			clickAudioSwitch();
			break;
		case R.id.video_play_screenshot:
			clickScreenShot();
			break;
		case R.id.video_play_videorec:
			clickVideoRecord(mIsSelected, false);
			break;
		// show talkback state in duplex talkback
		case R.id.video_play_talkback_location:
			dealDuplexSpeakerEvent(mIsSelected);
			break;

		case R.id.video_play_setting:
			clickSetting(mIsSelected);
			break;
		case R.id.toppest_layout:
			clickBackground();
			break;
		case R.id.layout_relink:
			refreshRequest();
			break;

		default:
			break;
		}
	}
	private void clickRotateView() {
		// Toggles only between code 2 and code 0: any value other than 2, including -1 before
		// configuration, requests 2, and 2 requests 0.
		if (mMirrorMode != 2){
			mMirrorMode = 2;
			showLoadingDialog(getString(R.string.verical_mirror));
			isMirrorOwnerFlag = true;
			mLocalModeManager.sendSetMirror(2);
		} else {
			mMirrorMode = 0;
			showLoadingDialog(getString(R.string.default_mode));
			isMirrorOwnerFlag = true;
			mLocalModeManager.sendSetMirror(0);
		}
	}

	private void clickModeSetItem() {
		if (mModePopupWindow == null) {
			mModePopupWindow = new ModePopupWindow();
		}
		if (mModeArray == null)
			refresh1ArrayList();
		// Popup positions map to mode codes as 0 to 3 (automatic), 1 to 1 (day) and 2 to 2
		// (night), matching currentModePosition = mode % 3 used to highlight the row.
		mModePopupWindow.init(this, mModeArray, new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				switch (position) {
				case 0:
					isModelOwnerFlag = true;
					showLoadingDialog(getString(R.string.set_mode_auto));
					mLocalModeManager
							.sendSetModel(3);
					break;
				case 1:
					isModelOwnerFlag = true;
					showLoadingDialog(getString(R.string.set_mode_day));
					mLocalModeManager.sendSetModel(1);
					break;
				case 2:
					isModelOwnerFlag = true;
					showLoadingDialog(getString(R.string.set_mode_night));
					mLocalModeManager
							.sendSetModel(2);
					break;
				default:
					break;
				}
				mModePopupWindow.dismiss();
			}
		}, currentModePosition);
		mModePopupWindow.showAsDropDown(mModeDisplay,currentModePosition);
	}

	private void refresh1ArrayList() {
		// The order automatic, day, night must stay aligned with mode % 3: code 3 gives 0, code 1
		// gives 1 and code 2 gives 2.
		mModeArray = new String[3];
		mModeArray[0] = getString(R.string.mode_auto_radio);
		mModeArray[1] = getString(R.string.mode_day_radio);
	    mModeArray[2] = getString(R.string.mode_night_radio);
	}

	/**
	 * The preference is the source of truth; the jitter buffer only exists after the configuration
	 * reply, so before then only the preference and icon change.
	 */
	private void clickAudioSwitch() {
		if (MyPlayerSharedPreference.getInstance().getBooleanValue(
				"video_sound")) {
			MyPlayerSharedPreference.getInstance().setBooleanValue(
					"video_sound", false);
			if(mVideoJitterBuffer != null)
				mVideoJitterBuffer.setAudio(false);
			mAudioSwitch.setImageResource(R.drawable.icon_jingyin);
		} else {
			MyPlayerSharedPreference.getInstance().setBooleanValue(
					"video_sound", true);
			if(mVideoJitterBuffer != null)
				mVideoJitterBuffer.setAudio(true);
			mAudioSwitch.setImageResource(R.drawable.icon_yousheng);
		}
	}

	private void refreshArrayList() {
		// Index 0 is automatic and indexes 1 to 3 match resolution codes 1 to 3. On a 1080P device
		// each label moves up one step (1 is HD, 3 is middle); otherwise 1 is high and 3 is low.
		mQualityArray = new String[4];
		mQualityArray[0] = getString(R.string.quality_auto);
		if (FunctionConfigManager.getInstance().is1080PDevice()) {
			mQualityArray[1] = getString(R.string.quality_hd);
			mQualityArray[2] = getString(R.string.quality_high);
			mQualityArray[3] = getString(R.string.quality_middle);
	    	
		} else {
			mQualityArray[1] = getString(R.string.quality_high);
    	    mQualityArray[2] = getString(R.string.quality_middle);
    	    mQualityArray[3] = getString(R.string.quality_low);
		}
	   
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.video_play_history:
			dealHistoryEvent(v, event);
			break;

		case R.id.video_play_talkback_location:
			dealSpeakerEvent(v, event);
			break;

		case R.id.btn_speaker:
			dealSpeakerEvent(v, event);
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Only one flag is consumed per callback, checked in order mode, resolution, rotate. After
		// a configuration reply sets all three, the three programmatic setChecked calls in
		// initConfiguration each clear one, whichever group fired. A group whose check does not
		// change fires no callback, and its flag stays set for the next change.
		if (FLAG_GET_CONF_OK == mConfModeFlag) {
			mConfModeFlag = FLAG_GET_CONF_NO;
		} else if (FLAG_GET_CONF_OK == mConfResoFlag) {
			mConfResoFlag = FLAG_GET_CONF_NO;
		} else if (FLAG_GET_CONF_OK == mConfRotateFlag) {
			mConfRotateFlag = FLAG_GET_CONF_NO;
		} else {
			// Reached for a change made by the user: each radio sends its code (quality 4/1/2/3,
			// mode 3/2/1, mirror 0 to 3) and shows a loading dialog that the matching reply case
			// dismisses.
			switch (checkedId) {
			/** quality */
			case R.id.video_play_quality_auto:
				showLoadingDialog(getString(R.string.set_quality_auto));
				mNewResolution = 4;
				mLocalModeManager
						.sendSetResolution(4);
				break;
			case R.id.video_play_quality_high:
				showLoadingDialog(getString(R.string.set_quality_high));
				mNewResolution = 1;
				mLocalModeManager
						.sendSetResolution(1);
				break;
			case R.id.video_play_quality_middle:
				showLoadingDialog(getString(R.string.set_quality_middle));
				mNewResolution = 2;
				mLocalModeManager
						.sendSetResolution(2);
				break;
			case R.id.video_play_quality_low:
				showLoadingDialog(getString(R.string.set_quality_low));
				mNewResolution = 3;
				mLocalModeManager
						.sendSetResolution(3);
				break;
			/** mode */
			case R.id.video_play_mode_auto:
				isModelOwnerFlag = true;
				showLoadingDialog(getString(R.string.set_mode_auto));
				mLocalModeManager
						.sendSetModel(3);
				break;
			case R.id.video_play_mode_night:
				isModelOwnerFlag = true;
				showLoadingDialog(getString(R.string.set_mode_night));
				mLocalModeManager
						.sendSetModel(2);
				break;
			case R.id.video_play_mode_day:
				isModelOwnerFlag = true;
				showLoadingDialog(getString(R.string.set_mode_day));
				mLocalModeManager.sendSetModel(1);
				break;
			/** rotate */
			case R.id.video_play_rotate_original:
				showLoadingDialog(getString(R.string.default_mode));
				isMirrorOwnerFlag = true;
				mLocalModeManager.sendSetMirror(0);
				break;
			case R.id.video_play_rotate_mirrored:
				showLoadingDialog(getString(R.string.horizontal_mirror));
				isMirrorOwnerFlag = true;
				mLocalModeManager.sendSetMirror(1);
				break;
			case R.id.video_play_rotate_flipped:
				showLoadingDialog(getString(R.string.verical_mirror));
				isMirrorOwnerFlag = true;
				mLocalModeManager.sendSetMirror(2);
				break;
			case R.id.video_play_rotate_mirrored_flipped:
				showLoadingDialog(getString(R.string.all_mirror));
				isMirrorOwnerFlag = true;
				mLocalModeManager
						.sendSetMirror(3);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		int mCheckBoxId = buttonView.getId();
		switch (mCheckBoxId) {
		case R.id.video_play_display_alias:
			if (isChecked) {
				mAlias.setVisibility(View.VISIBLE);
			} else {
				mAlias.setVisibility(View.GONE);
			}
			MyPlayerSharedPreference.getInstance().setBooleanValue(
					"show_device_name", isChecked);
			break;
		case R.id.video_play_display_date:
			MyPlayerSharedPreference.getInstance().setBooleanValue(
					"show_time", isChecked);
			break;

		default:
			break;
		}
	}

	@Override
	public void OnChanged(CustomSwitch customSwitch, boolean checkState,
			boolean upload) {
		if (upload) {
			if (checkState) {
				mAudioServer.openSound();
			} else {
				mAudioServer.closeSound();
			}
			MyPlayerSharedPreference.getInstance().setBooleanValue(
					"video_sound", checkState);
		}
	}

	@Override
	public void onDateChanged(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		String month = "";
		if (monthOfYear + 1 < 10) {
			month = "-0" + (monthOfYear + 1);
		} else {
			month = "-" + (monthOfYear + 1);
		}

		String day = "";
		if (dayOfMonth < 10) {
			day = "-0" + dayOfMonth;
		} else {
			day = "-" + dayOfMonth;
		}
		String requestDate = new StringBuilder().append(year).append(month)
				.append(day).toString();
		mHandler.removeMessages(MSG_UPDATE_RECORD_LIST);
		Message msg = mHandler.obtainMessage();
		msg.what = MSG_UPDATE_RECORD_LIST;
		msg.obj = requestDate;
		mHandler.sendMessageDelayed(msg, 1000);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// 适配HM1S
		if (!Utils.isHM1SW()) {
			showBackground();
		}
		LogUtil.i(TAG, "surfaceCreated");
		mIsClickHistoryItem = false;
		
		if (mRefreshView.isShown()) {
			mRefreshView.setVisibility(View.GONE);
			this.enableViews();
		}
		initIPCamera();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		stopRecordWhenExit(false);
		// The next surface gets a new video server from the 4004 reply, so this one stops here.
		if (null != mVideoServer) {
			mVideoServer.stop();
		}

		if (!mIsClickBack && !mIsClickHistoryItem) {
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mSlidingUpLayout.isPanelExpanded()) {
				mSlidingUpLayout.collapsePanel();
			} else {
				clickBackBtn();
				AnalyticsUtil.getInstance().logEventEnd(this,
						AnalyticsEvent.TAG_MODULE_PLAY);
				AnalyticsUtil.getInstance().endMethodTrace();
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public int getCount() {	
			return mHistoryData.size();
	}

	@Override
	public View getView(int position, View contertView, ViewGroup parent) {
		ViewHolder mHolder = null;
		if(contertView==null){
		contertView = mLayoutInflater.inflate(R.layout.list_item7, null);
		mHolder = new ViewHolder();
		mHolder.mBgImg = (ImageView) contertView.findViewById(R.id.list_bg);
		mHolder.mPlayImg = (ImageView) contertView.findViewById(R.id.list_play);
		mHolder.mName = (TextView) contertView.findViewById(R.id.list_name);
		mHolder.mPlayImg
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						clickHistoryItem(v);
					}
				});
		contertView.setTag(mHolder);
	}
	else
		mHolder =(ViewHolder) contertView.getTag();
		
		RecordInfo recordInfo = mHistoryData.get(position);
		mHolder.mName.setText(recordInfo.getName());
		mHolder.mBgImg.setImageResource(LocalFileUtil
				.getFileIconResByFileName(recordInfo.getFileName()));
		mHolder.mPlayImg.setTag(position);
		return contertView;
	}

	/**
	 * The guard flag makes repeated taps count once until surfaceCreated or onPanelCollapsed
	 * clears it. The tag is the Integer set in getView.
	 */
	private void clickHistoryItem(View clickView) {
		if (!mIsClickHistoryItem) {
			mIsClickHistoryItem = true;
			stopRecordWhenExit(false);
			mClickedItem = (Integer) clickView.getTag();
			
			showLoadingDialog(getString(R.string.disconnect));
			
			ThreadUtil.getInstance().execute(new Runnable() {
				
				@Override
				public void run() {
				}
			});
		}
	}

	/**
	 * Passes the whole history list with the tapped index to RecordPlayActivity, along with the
	 * uid, the device's software version and the token.
	 */
	private void gotoRecordPlayActivity() {
		this.dismissLoadingDialog();

		RecordPlayActivity.startActivityWithData(this, mHistoryData, mClickedItem, mP2Puid, false,
				"", mDeviceInfo.getSoftware_ver_id(), mToken);
		
		
		this.overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);
	}

	/**
	 * isBack is set on every call so a later connect error no longer shows the reconnect view.
	 * mIsClickBack lets only the first call act. When connected, the orderly shutdown runs in the
	 * background with a forced quit two seconds later as fallback; otherwise the process ends at
	 * once.
	 */
	private void clickBackBtn() {
		isBack = true;
		
		if (!mIsClickBack) {
			mIsClickBack = true;
			if(timerControl != null){
				timerControl.stop();
			}
			backStopRecord();
			if (mIsConnectSuccess) {
				mHandler.sendEmptyMessageDelayed(HANDLER_QUIT_PLAY, 2000);
				deinitIPCamera();
			} else {
				thisFinish(); 
			}
		}
	}

	/**
	 * Stops recording on a worker thread; when the stop throws, the partial file is deleted
	 * through the jitter buffer.
	 */
	private void backStopRecord() {
		if (isRecording) {
			enableSwitchQuality();
			ThreadUtil.getInstance().execute(new Runnable() {
				@Override
				public void run() {
					try {
						LocalModeVideoActivity.this.stopRecord(false);
						
					} catch (Exception e) {
						LogUtil.w(TAG,"stop record exception.");
					    mVideoJitterBuffer.deleteRecord();
						e.printStackTrace();
					}
				}
			});
			mRecord.setSelected(false);
		}
	}

	/**
	 * After finish() the shared thread pool is destroyed and the process is killed, so nothing
	 * queued afterwards on any thread still runs.
	 */
	private void thisFinish() {
		this.finish();
		
		LogUtil.d(TAG, "Exit from play!");
		AnalyticsUtil.getInstance().exitApp();

		LogUtil.d(TAG, "ThreadUtil destroy begin.");
		ThreadUtil.getInstance().destroy();
		LogUtil.d(TAG, "ThreadUtil destroy end.");
		int pid = android.os.Process.myPid();
		android.os.Process.killProcess(pid);
	}

	private void clickScreenShot() {
		snapshot();
		showMessage(getString(R.string.picture_sava_to)
				+ IPCApplication.HOME_DIR + "/picture/" + "\n"
				+ getString(R.string.check_the_app));
	}

	/**
	 * isFlag true marks an abnormal stop: it also shows a failure message and sends code 92 to
	 * dismiss the saving dialog. An SD status of 200 shows the insufficient-capacity message and
	 * returns without starting, leaving the button unselected. Quality switching is disabled for
	 * as long as recording runs.
	 */
	private void clickVideoRecord(boolean isSelected, boolean isFlag) {
		if (isSelected) {
			int status = mCheckTask.getSDStatus();
			if (200 == status) {
				showMessage(getString(R.string.sdcard_capability_insufficient));
				return;
			} 
			startRecord();
			// 禁止在录制状态下切换分辨率
			disableSwitchQuality();
		} else {
			LogUtil.i(TAG,"clickVideoRecord ");
			enableSwitchQuality();
			if(isFlag){
				stopRecord(isFlag);
				showMessage(getString(R.string.record_fail));
				mHandler.sendEmptyMessage(92);
			} else {
				stopRecord(isFlag);
				LogUtil.i(TAG,"stopRecord ");
			}
		}
		mRecord.setSelected(isSelected);
	}

	private void clickTalkback(boolean isSelected) {
		mTalkbackLocation.setSelected(isSelected);
	}

	/**
	 * Opening the menu also goes through the listener set in initContent, which keeps the setting
	 * icon's selected state in step.
	 */
	private void clickSetting(boolean isSelected) {
		mSetting.setSelected(isSelected);
		if (isSelected) {
			mSlidingMenu.showMenu();
		} else {
			mSlidingMenu.showContent();
		}
	}

	/**
	 * Same retry as surfaceCreated: asks again for the configuration, hides the reconnect view and
	 * turns the controls back on.
	 */
	private void refreshRequest() {
		initIPCamera();

		mRefreshView.setVisibility(View.GONE);
		this.enableViews();

	}

	// posts MSG_UPDATE_TIME every second until stopped
	private class TimeThread implements Runnable {
		private boolean isRuning = true;
		@Override
		public void run() {
			Message msg;
			try {
				while (isRuning) {
					Thread.sleep(1000);
					msg = mHandler.obtainMessage();
					msg.what = MSG_UPDATE_TIME;
					mHandler.sendMessage(msg);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();

			}
		}

		synchronized void stop() {
			isRuning = false;
		}
	}

	private void createHandler() {

		// Created on the main thread, so every case runs there; components built from it (TCP
		// client, message parser, SD check, video server, speaker client) post their results into
		// this switch.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 8:
					dismissLoadingDialog();
					break;
				case 9:
					// msg.obj is an Integer of bytes; integer division by 1024 gives the label, so
					// 1536 shows as "1KB/S". A value of 0 is taken as a stalled stream: recording
					// stops and the controls are disabled.
					int velocity = (Integer) (msg.obj);
					mP2PVelocity.setText(velocity / 1024 + "KB/S");
					if (velocity == 0) {
						stopRecordWhenExit(false);
						disableViews();
					}
					break;
				case 91:
					mRecTime.setText((String) msg.obj);
					break;
				// Saving timeout: deletes the partial recording, reports failure, then falls
				// through into case 92 to log and dismiss the dialog.
				case 93:
					LogUtil.w(TAG,"HANDLER_STOP_RECORD_DIALOG.");
					dismissLoadingDialog();
					mVideoJitterBuffer.deleteRecord();
					showMessage(getString(R.string.record_fail));
				case 92:
					LogUtil.w(TAG,"HANDLER_STOP_RECORD_DIALOG.");
					dismissLoadingDialog();
					break;
				// End of saving: cancels the pending 93 timeout posted by case 95. arg1 of 1
				// reports where the file went, -1 reports a recording too short, and any other
				// value only closes the dialog.
				case 94:
					LogUtil.w(TAG,"HANDLER_STOP_RECORD_END.");
					removeMessages(93);
					dismissLoadingDialog();
					int flag = msg.arg1;
					if(flag == 1)
					showMessage(getString(R.string.video_save_to)
							+ IPCApplication.HOME_DIR + "/video/" + "\n"
							+ getString(R.string.check_the_app));
					else if(flag == -1){
						showMessage(getString(R.string.record_too_short));
					}
					break;
				// Start of saving: shows the dialog and arms a 10-second timeout (93), which case
				// 94 cancels if saving finishes first.
				case 95:
					LogUtil.w(TAG,"HANDLER_STOP_RECORD_START.");
					showLoadingDialog(getString(R.string.save_record_file));
					mHandler.sendEmptyMessageDelayed(93, 10000);
					break;
				case 96:
					LogUtil.w(TAG,"HANDLER_START_RECORD.");
					mRecTime.setVisibility(View.VISIBLE);
					mCheckTask.startCheck();
					break;
				// Abnormal stop: stopRecordWhenExit(true) reaches clickVideoRecord with isFlag
				// true, which also shows the record-failure message.
				case 98:
					dismissLoadingDialog();
					stopRecordWhenExit(true);
					break;
				case MSG_UPDATE_STOP_WATCH:
					mRecTime.setText((String) msg.obj);
					break;
				case HANDLER_QUIT_PLAY:
					LogUtil.w(TAG,"Quit by unsafe way.");
					thisFinish();
					break;
				case HANDLER_DISMISS_PANEL:
					dismissPanel();
					break;
				// Deferred stop posted 3 seconds after a release that came before the device
				// confirmed the start: a session confirmed by then is stopped, otherwise the talk
				// state is freed.
				case HANDLER_STOP_TALKBACK:
					if (mIsTalkbacking) {
						mLocalModeManager.sendStopSpeakerMsg(); 
					} else {
						mIsTalkbackEnd = true;
					}
					break;
				case HANDLER_START_TALKBACK:
					mLocalModeManager.sendStartSpeakerMsg();
					break;
				// isBack decides whether the reconnect view appears, so an error during exit
				// leaves only the disabled controls.
				case HANDLER_CONNECT_ERROR:
					LogUtil.w(TAG, "HANDLER_CONNECT_ERROR.");
					if (isBack) {
						mRefreshView.setVisibility(View.GONE);
					} else {
						mRefreshView.setVisibility(View.VISIBLE);
					}
					disableViews();
					break;
				// msg.obj is the JSON message received over TCP; the parser was built with this
				// handler, and the typed cases below cast msg.obj to the result classes it
				// produces.
				case ILocalModeManager.HANDLER_RECV_TCP_MSG:
					mMsgParser.parseLocalMsg((JSONObject) msg.obj);
					break;
				case ILocalModeManager.HANDLER_START_VIDEO:
					mIsConnectSuccess = true;
					enableViews();
					break;
				// Audio acknowledged: the video stream is requested for this phone's address and
				// the video server's port.
				case ILocalModeManager.HANDLER_START_AUDIO:
					int portVideo = mVideoServer.getPort();
					mLocalModeManager.sendStartVideoMsg(
							Utils.getLocalIPAddr(), portVideo);
					break;
				case ILocalModeManager.HANDLER_GET_CONF:
					// All three flags are raised before initConfiguration so its programmatic
					// setChecked calls send no requests back to the device.
					mConfModeFlag = FLAG_GET_CONF_OK;
					mConfResoFlag = FLAG_GET_CONF_OK;
					mConfRotateFlag = FLAG_GET_CONF_OK;
					GetConfMsgResult msgResult = (GetConfMsgResult) msg.obj;
					mCurrentMode = msgResult.getModel();
					mCurrentResolution = msgResult.getResolution();
					// Positions for the popups: resolution 4 (automatic) gives 0 and 1 to 3 give
					// themselves; mode 3 (automatic) gives 0, 1 (day) gives 1 and 2 (night) gives
					// 2.
					currentSelectedPosition = mCurrentResolution % 4;
					currentModePosition = mCurrentMode % 3;
					mPreResolution = 0;
					mMirrorMode = msgResult.getRotate();
					initConfiguration(mCurrentMode, mCurrentResolution, mMirrorMode);

					// A new video server and jitter buffer are created on every configuration
					// reply; recording, snapshots and sound toggling all go to this buffer.
					mVideoServer = SocketFactory.createVideoUDPServer(
							30000,mHandler,mSurfaceHolder);
					mVideoServer.start();
					mVideoJitterBuffer = mVideoServer.getJitterBuffer();
					int portAudio = mAudioServer.getPort();
					mLocalModeManager.sendStartAudioMsg(
							Utils.getLocalIPAddr(), portAudio);
					// The audio stream is requested now. The video stream is requested when the
					// device acknowledges it (message 4003), which reads the port of the server
					// started above.
					break;
				// Each stop acknowledgement releases one server and counts toward the two that
				// deinitIPCamera waits for.
				case ILocalModeManager.HANDLER_STOP_VIDEO:
					mVideoServer.stop();
					mReleaseResCount++;
					break;
				case ILocalModeManager.HANDLER_STOP_AUDIO:
					mAudioServer.stop();
					mReleaseResCount++;
					break;
				case ILocalModeManager.HANDLER_START_SPEAKER:
					// Result code "0" means the device accepted: a UDP speaker client is opened to
					// the IP and port in the reply and the phone vibrates for 200 ms. Any other
					// code reports the line busy and frees the talk state; in duplex mode the
					// button label and background are reset as well.
					StartSpeakerMsgResult speakerResult =
						(StartSpeakerMsgResult) msg.obj;
					if ("0".equals(speakerResult.getResultCode())) {
						mIsTalkbacking = true;
						mSpeakerClient = SocketFactory.createSpeakerUDPClient(
								speakerResult.getIP(),speakerResult.getPort());
						mSpeakerClient.setMainHandler(mHandler);
						mSpeakerClient.start();
						showMessage(getString(R.string.talkback_start_success));
						((Vibrator) LocalModeVideoActivity.this.getSystemService(VIBRATOR_SERVICE)).vibrate(200);
					} else {
						showMessage(getString(R.string.talkback_line_busy));
						mIsTalkbackEnd = true;
						if (FunctionConfigManager.getInstance().isDuplexTalkback()) {
							mTalkbackLocation.setText(getResources().getString(R.string.click_to_talk));
							mTalkbackLocation.setBackgroundResource(R.drawable.img_videoplay_talkback2_normal);
							cancelRecordDialog();
						}
					}
					break;
				case ILocalModeManager.HANDLER_STOP_SPEAKER:
					// mSpeakerClient was created by a successful start reply, which is the only
					// case that sets mIsTalkbacking and so leads to a stop request.
					mIsTalkbacking = false;
					mIsTalkbackEnd = true;
					mSpeakerClient.stop();
					showMessage(getString(R.string.talkback_stop_success));
					break;
				case ILocalModeManager.HANDLER_SET_ROTATE:
					// On success only rotate codes 0 and 2 update mMirrorMode and the icon,
					// matching the two states clickRotateView toggles. On failure
					// dealSetMirrorFail gets the current mMirrorMode.
					dismissLoadingDialog();
					SetRotateMsgResult result = (SetRotateMsgResult) msg.obj;
					if ("0".equals(result.getResultCode())) {
						if (result.getRotate() == 0){
							mMirrorMode = 0;
							mRotateDisplay.setImageResource(R.drawable.fanzhuan_zc_bg);
						} else if (result.getRotate() == 2){
							mMirrorMode = 2;
							mRotateDisplay.setImageResource(R.drawable.fanzhuan_cz_bg);
						}
					} else {
						showMessage(getString(R.string.set_fail));
						dealSetMirrorFail(mMirrorMode);
						isMirrorOwnerFlag = false;
					}
					break;
				case ILocalModeManager.HANDLER_SET_MODEL:
					// On success setConfigurationMode updates the radio and icon and shows the
					// "switched by someone else" message when the owner flag is not set.
					dismissLoadingDialog();
					SetModelMsgResult modelResult = (SetModelMsgResult) msg.obj;
					if ("0".equals(modelResult.getResultCode())) {
						mCurrentMode = modelResult.getModel();
						currentModePosition = mCurrentMode%3;
						setConfigurationMode(modelResult.getModel());
					} else {
						showMessage(getString(R.string.set_fail));
					}
					break;
				case ILocalModeManager.HANDLER_SET_RESOLUTION:
					// The jitter buffer's resolution flag is renewed on every reply, accepted or
					// refused. On refusal mCurrentResolution and the labels stay as they were.
					mVideoJitterBuffer.renewResolutionFlag();
					dismissLoadingDialog();
					SetResolutionMsgResult resolutionResult = (SetResolutionMsgResult) msg.obj;
					if ("0".equals(resolutionResult.getResultCode())) {
						mCurrentResolution = resolutionResult.getResolution();
						currentSelectedPosition = mCurrentResolution%4;
						setConfigurationResolution(resolutionResult.getResolution());
					} else {
						showMessage(getString(R.string.refuse_switch_quality));
					}
					break;
				case ILocalModeManager.HANDLER_IPCAM_RECORD_VOLUME:
					// msg.obj is a Double volume level that drives the microphone icon.
					double results=(Double) msg.obj;
					LogUtil.d(TAG, "record--volume---result = "+results);
					showRecordImage(results);

					break;	
				default:
					break;
				}
			}
		};
		// The order matters: the TCP client must exist before the manager wraps it, and the audio
		// server is started here so its port is ready when the configuration reply requests audio.
		timerControl = new TimeThread();
		Thread mTimeThread = new Thread(timerControl);
		mTimeThread.start();
		mCheckTask = new CheckSDCardCapability(mHandler);
		mTCPClient = new TCPClient(mHandler,mDevIp,
				3301);
		mTCPClient.connect();
		mLocalModeManager = ManagerFactory.createLocalModeManager(mTCPClient);
		mMsgParser = new LocalModeMsgParser(mHandler);
		mAudioServer = SocketFactory.createAudioUDPServer();
		mAudioServer.start();
	}

	/**
	 * Raises the rotate flag so setChecked sends nothing, picks the radio and icon for the code,
	 * and shows "set success" when this screen asked for it or the other-switch message naming the
	 * mode otherwise. Both flags are cleared at the end, including for unknown codes.
	 */
	private void setConfigurationRotate(int rotate) {
		mConfRotateFlag = FLAG_GET_CONF_OK;
		switch (rotate) {
		case 1:
			if (isMirrorOwnerFlag) {
				showMessage(getString(R.string.set_success));
			} else {
				showMessage(getString(R.string.other_switch_mode,
						getString(R.string.horizontal_mirror)));
			}
			mRotateMirrored.setChecked(true);
			mRotateDisplay.setImageResource(R.drawable.rotate_mirrored_normal);
			break;
		case 3:
			if (isMirrorOwnerFlag) {
				showMessage(getString(R.string.set_success));
			} else {
				showMessage(getString(R.string.other_switch_mode,
						getString(R.string.all_mirror)));
			}
			mRotateMirroredFlipped.setChecked(true);
			mRotateDisplay
					.setImageResource(R.drawable.rotate_mirrored_flipped_normal);
			break;
		case 2:
			if (isMirrorOwnerFlag) {
				showMessage(getString(R.string.set_success));
			} else {
				showMessage(getString(R.string.other_switch_mode,
						getString(R.string.verical_mirror)));
			}
			mRotateFlipped.setChecked(true);
			mRotateDisplay.setImageResource(R.drawable.fanzhuan_cz_bg);
			break;
		case 0:
			if (isMirrorOwnerFlag) {
				showMessage(getString(R.string.set_success));
			} else {
				showMessage(getString(R.string.other_switch_mode,
						getString(R.string.default_mode)));
			}
			mRotateOriginal.setChecked(true);
			mRotateDisplay.setImageResource(R.drawable.fanzhuan_zc_bg);
			break;
		default:
			break;
		}
		mConfRotateFlag = FLAG_GET_CONF_NO;
		isMirrorOwnerFlag = false;
	}	

	/**
	 * Same pattern for mode codes 3, 2 and 1: the flag wraps setChecked, the other-switch message
	 * appears only when this screen did not request the change, and the owner flag is cleared for
	 * the next request.
	 */
	private void setConfigurationMode(int mode) {
		mConfModeFlag = FLAG_GET_CONF_OK;
		switch (mode) {
		case 3:
			if (!isModelOwnerFlag) {
				showMessage(getString(R.string.other_switch_mode,
						getString(R.string.mode_auto)));
			}
			mModeAuto.setChecked(true);
			mModeDisplay.setImageResource(R.drawable.icon_zidong);
			break;
		case 2:
			if (!isModelOwnerFlag) {
				showMessage(getString(R.string.other_switch_mode,
						getString(R.string.mode_night)));
			}
			mModeNight.setChecked(true);
			mModeDisplay.setImageResource(R.drawable.icon_yewan);
			break;
		case 1:
			if (!isModelOwnerFlag) {
				showMessage(getString(R.string.other_switch_mode,
						getString(R.string.mode_day)));
			}
			mModeDay.setChecked(true);
			mModeDisplay.setImageResource(R.drawable.icon_baitian);
			break;
		default:
			break;
		}
		mConfModeFlag = FLAG_GET_CONF_NO;
		isModelOwnerFlag = false;
	}
	
	/**
	 * Labels follow the 1080P shift used by refreshArrayList: on such a device code 1 is HD and
	 * code 3 middle, otherwise high and low. Code 4 checks the hidden automatic radio.
	 */
	private void setConfigurationResolution(int resolution) {
		mConfResoFlag = FLAG_GET_CONF_OK;
		switch (resolution) {
		case 4:
			mQualityAuto.setChecked(true);
			mResolutionDisplay.setText(R.string.quality_auto);
			break;
		case 1:
			mQualityHigh.setChecked(true);
			if (FunctionConfigManager.getInstance()
					.is1080PDevice()) {
				mResolutionDisplay.setText(R.string.quality_hd);
			} else {
				mResolutionDisplay.setText(R.string.quality_high);
			}
			break;
		case 2:
			mQualityMiddle.setChecked(true);
			if (FunctionConfigManager.getInstance()
					.is1080PDevice()) {
				mResolutionDisplay.setText(R.string.quality_high);
			} else {
				mResolutionDisplay.setText(R.string.quality_middle);
			}
			break;
		case 3:
			mQualityLow.setChecked(true);
			if (FunctionConfigManager.getInstance()
					.is1080PDevice()) {
				mResolutionDisplay.setText(R.string.quality_middle);
			} else {
				mResolutionDisplay.setText(R.string.quality_low);
			}
			break;
		default:
			break;
		}
		mConfResoFlag = FLAG_GET_CONF_NO;
	}
	/**
	 * Raises no flags itself; HANDLER_GET_CONF sets all three before calling, and each
	 * programmatic check consumes one in onCheckedChanged. Unknown codes leave that control as it
	 * was.
	 */
	private void initConfiguration(int mode, int resolution, int mirror) {
		switch (mode) {
		case 3:
			mModeAuto.setChecked(true);
			mModeDisplay.setImageResource(R.drawable.icon_zidong);
			break;
		case 2:
			mModeNight.setChecked(true);
			mModeDisplay.setImageResource(R.drawable.icon_yewan);
			break;
		case 1:
			mModeDay.setChecked(true);
			mModeDisplay.setImageResource(R.drawable.icon_baitian);
			break;
		default:
			break;
		}
		switch (resolution) {
		case 4:
			mQualityAuto.setChecked(true);
			mResolutionDisplay.setText(R.string.quality_auto);
			break;
		case 1:
			mQualityHigh.setChecked(true);
			if (FunctionConfigManager.getInstance()
					.is1080PDevice()) {
				mResolutionDisplay.setText(R.string.quality_hd);
			} else {
				mResolutionDisplay.setText(R.string.quality_high);
			}
			break;
		case 2:
			mQualityMiddle.setChecked(true);
			if (FunctionConfigManager.getInstance()
					.is1080PDevice()) {
				mResolutionDisplay.setText(R.string.quality_high);
			} else {
				mResolutionDisplay.setText(R.string.quality_middle);
			}
			break;
		case 3:
			mQualityLow.setChecked(true);
			if (FunctionConfigManager.getInstance()
					.is1080PDevice()) {
				mResolutionDisplay.setText(R.string.quality_middle);
			} else {
				mResolutionDisplay.setText(R.string.quality_low);
			}
			break;
		default:
			break;
		}
		switch (mirror) {
		case 1:
			mRotateMirrored.setChecked(true);
			mRotateDisplay.setImageResource(R.drawable.rotate_mirrored_normal);
			break;
		case 3:
			mRotateMirroredFlipped.setChecked(true);
			mRotateDisplay
					.setImageResource(R.drawable.rotate_mirrored_flipped_normal);
			break;
		case 2:
			mRotateFlipped.setChecked(true);
			mRotateDisplay.setImageResource(R.drawable.fanzhuan_cz_bg);
			break;
		case 0:
			mRotateOriginal.setChecked(true);
			mRotateDisplay.setImageResource(R.drawable.fanzhuan_zc_bg);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Restores the sound switch, alias and time checkboxes from preferences; the switch's second
	 * argument is false so OnChanged does not act on it.
	 */
	private void initSetting() {
		boolean isOpenSound = MyPlayerSharedPreference.getInstance().getBooleanValue(
				"video_sound", false);
		mSoundSwitch.setChecked(isOpenSound, false);

		boolean isShowDevName = MyPlayerSharedPreference.getInstance().getBooleanValue(
				"show_device_name", true);
		mShowAlias.setChecked(isShowDevName);

		boolean isShowTime = MyPlayerSharedPreference.getInstance().getBooleanValue(
				"show_time", true);
		mShowDate.setChecked(isShowTime);
	}

	/**
	 * First step of the startup chain; the loading dialog stays up until case 8 or a later reply
	 * dismisses it.
	 */
	private void initIPCamera() {
		LogUtil.i(TAG,"initIPCamera");	
		showLoadingDialog(getString(R.string.connect_device));
        mLocalModeManager.sendGetConfMsg();
	}

	/**
	 * Runs on a worker thread: sends both stop requests and polls the acknowledgement count every
	 * 20 ms. thisFinish runs in either outcome after the fallback quit message is removed.
	 */
	private void deinitIPCamera() {
		ThreadUtil.getInstance().execute(new Runnable() {
			
			@Override
			public void run() {
				mLocalModeManager.sendStopVideoMsg();
				mLocalModeManager.sendStopAudioMsg();
				int i = 0;
				int timeout = 1800;
				// Steps go 0, 20, ..., 1780, at most 90 checks or about 1.8 s. A break leaves i
				// below 1800; running out leaves i at exactly 1800, which the timeout branch tests
				// to close the link and stop both servers itself.
				for (i = 0; i < timeout; i+=20) {
					if (2==mReleaseResCount) {
						mTCPClient.close();
						break;
					}
					SystemClock.sleep(20);
				}
				LogUtil.i(TAG,"i = "+i);
				if (timeout == i) {
					// timeout
					mTCPClient.close();
					if (null != mVideoServer) {
						mVideoServer.stop();
					}
					
					if (null != mAudioServer) {
						mAudioServer.stop();
					}
					
				} 
				mHandler.removeMessages(HANDLER_QUIT_PLAY);
				thisFinish();
			}
		});
	}

	private void startRecord() {
		// Does nothing before the configuration reply creates the jitter buffer, although
		// clickVideoRecord still marks the button selected.
		if(mVideoJitterBuffer != null){
			isRecording = true;
			mVideoJitterBuffer.startRecord();
		}
	}

	private boolean stopRecord(boolean flag) {
		boolean isRecordSuccess = false;
		if(mVideoJitterBuffer != null){
			isRecording = false;
			isRecordSuccess = mVideoJitterBuffer.stopRecord(flag);
			// The reset is posted to the view because stopRecord also runs on a worker thread from
			// backStopRecord, and views may only be changed on the main thread.
			mRecTime.post(new Runnable() {

				@Override
				public void run() {
					mRecTime.setVisibility(View.GONE);
					mRecTime.setText("00:00:00");
				}
			});
			mCheckTask.stopCheck();
		}
		return isRecordSuccess;
	}

	private void stopRecordWhenExit(boolean flag) {
        LogUtil.i(TAG,"isRecording = "+isRecording);
		// Routes through clickVideoRecord so the button, quality switching and the failure message
		// follow the same path as a user stop.
		if (isRecording) {
			clickVideoRecord(false, flag);
		}
	}

	private void snapshot() {
		if(mVideoJitterBuffer != null)
			mVideoJitterBuffer.snapshot();
	}

	private void resetLoseFlag() {
		if(mVideoJitterBuffer != null)
		mVideoJitterBuffer.resetLoseFlag();
	}

	/**
	 * Creates the home, video, picture and auto-capture folders if they are absent; mkdirs also
	 * creates missing parents.
	 */
	private void checkFile() {
		File homeFolder = new File(IPCApplication.HOME_DIR);
		if (!homeFolder.exists())
			homeFolder.mkdirs();
		File videoFolder = new File(GlobalConstants.P2PConstatnt.RECORD_LOCAL_PATH);
		if (!videoFolder.exists())
			videoFolder.mkdirs();
		File pictureFolder = new File(GlobalConstants.P2PConstatnt.PICTURE_LOCAL_PATH);
		if (!pictureFolder.exists())
			pictureFolder.mkdirs();

		File autoCaptureFolder = new File(
				GlobalConstants.P2PConstatnt.AUTO_CAPTURE_LOCAL_PATH);
		if (!autoCaptureFolder.exists())
			autoCaptureFolder.mkdirs();
	}
	
	private void handleSetResolutionFail(int result) {
		// Raises the flag so re-checking the last confirmed resolution sends nothing; it is left
		// for onCheckedChanged to consume rather than cleared here.
		mConfResoFlag = FLAG_GET_CONF_OK;
		switch (mCurrentResolution) {
		case 4:
			mQualityAuto.setChecked(true);
			break;
		case 1:
			mQualityHigh.setChecked(true);
			break;
		case 2:
			mQualityMiddle.setChecked(true);
			break;
		case 3:
			mQualityLow.setChecked(true);
			break;
		default:
			break;
		}
	}

	private void dealSetModeFail(int result) {
		LogUtil.i(TAG,"mCurrentMode = " + mCurrentMode);
		LogUtil.i(TAG,"result = " + result);
		dismissLoadingDialog();
		// The flag is cleared right after, since RadioGroup reports the change from inside
		// setChecked. The radio is restored from mCurrentMode; the result value is only logged.
		mConfModeFlag = FLAG_GET_CONF_OK;
		switch (mCurrentMode) {
		case 3:
			mModeAuto.setChecked(true);
			mModeDisplay.setImageResource(R.drawable.icon_zidong);
			break;
		case 2:
			mModeNight.setChecked(true);
			mModeDisplay.setImageResource(R.drawable.icon_yewan);
			break;
		case 1:
			mModeDay.setChecked(true);
			mModeDisplay.setImageResource(R.drawable.icon_baitian);
			break;
		default:
			break;
		}
		mConfModeFlag = FLAG_GET_CONF_NO;
	}
	
	private void dealSetMirrorFail(int result) {
		LogUtil.i(TAG,"mMirrorMode = " + mMirrorMode);
		LogUtil.i(TAG,"result = " + result);
		dismissLoadingDialog();
		// Unlike dealSetModeFail, the radio chosen comes from the parameter, not a field.
		mConfRotateFlag = FLAG_GET_CONF_OK;
		switch (result) {
		case 0:
			mRotateOriginal.setChecked(true);
			mRotateDisplay.setImageResource(R.drawable.fanzhuan_zc_bg);
			break;
		case 2:
			mRotateFlipped.setChecked(true);
			mRotateDisplay.setImageResource(R.drawable.fanzhuan_cz_bg);
			break;
		case 3:
			mRotateMirroredFlipped.setChecked(true);
			mRotateDisplay.setImageResource(R.drawable.rotate_mirrored_flipped_normal);
			break;
		case 1:
			mRotateMirrored.setChecked(true);
			mRotateDisplay.setImageResource(R.drawable.rotate_mirrored_normal);
			break;
		default:
			break;
		}
		mConfRotateFlag = FLAG_GET_CONF_NO;
	}
	
	private void dealHistoryEvent(View v, MotionEvent event) {
		// Only while the panel is closed: pressing the handle stops the auto-dismiss timer and
		// releasing restarts it.
		if (!v.isSelected()) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				stopDismissTimer();
			} else if (MotionEvent.ACTION_UP == event.getAction()) {
				startDismissTimer();
			}
		}
	}

	private void dealSpeakerEvent(View v, MotionEvent event) {
		switch (event.getAction()) {
		// A press starts a session only when none is running or pending; the start request goes
		// out 1000 ms later. Video sound is muted while the button is held, if the preference has
		// it on.
		case MotionEvent.ACTION_DOWN:
			if (!mIsTalkbacking && mIsTalkbackEnd) {
				mTalkbackLocation.setText(getResources().getString(R.string.release_to_send));				
				mTalkbackLocation.setBackgroundResource(R.drawable.img_videoplay_talkback2_selected);
				lastTouchTime = System.currentTimeMillis();
				mIsTalkbackEnd = false;
				mHandler.sendEmptyMessageDelayed(HANDLER_START_TALKBACK,1000);
				showRecordDialog();
			}
			if (MyPlayerSharedPreference.getInstance().getBooleanValue(
					"video_sound")) {
				mVideoJitterBuffer.setAudio(false);
			}
			stopDismissTimer();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (MyPlayerSharedPreference.getInstance().getBooleanValue(
					"video_sound")) {
				mVideoJitterBuffer.setAudio(true);
			}
			mTalkbackLocation.setText(getResources().getString(R.string.press_to_talk));				
			mTalkbackLocation.setBackgroundResource(R.drawable.img_videoplay_talkback2_normal);
			cancelRecordDialog();
			// A release under 1000 ms after the press, say at 600 ms, cancels the start that has
			// not yet gone out and frees the talk state, so no stop is needed.
			if (System.currentTimeMillis()-lastTouchTime<1000) {
				mIsTalkbackEnd = true;
				mHandler.removeMessages(HANDLER_START_TALKBACK);
				startDismissTimer();
				break;
			}
			// A longer press has already sent the start: if the device confirmed, stop now;
			// otherwise defer the stop 3 seconds to give the start reply time to arrive.
			if (mIsTalkbacking) {
				mLocalModeManager.sendStopSpeakerMsg();
			} else {
				Message msg = mHandler.obtainMessage();
				msg.what = HANDLER_STOP_TALKBACK;
				mHandler.sendMessageDelayed(msg, 3000);
			}
			startDismissTimer();
			break;
		default:
			break;
		}
	}
	/**
	 * Toggle version of dealSpeakerEvent for duplex talkback: selecting acts like a press and
	 * deselecting like a release, with the same 1000 ms short-tap cancel and 3-second deferred
	 * stop.
	 */
	private void dealDuplexSpeakerEvent(boolean isSelected) {
		mTalkbackLocation.setSelected(isSelected);
		if (isSelected) {
			if (!mIsTalkbacking && mIsTalkbackEnd) {
				mTalkbackLocation.setText(getResources().getString(R.string.click_to_stop));
				mTalkbackLocation.setBackgroundResource(R.drawable.img_videoplay_talkback2_selected);
				lastTouchTime = System.currentTimeMillis();
				mIsTalkbackEnd = false;
				mHandler.sendEmptyMessageDelayed(HANDLER_START_TALKBACK,1000);
				showRecordDialog();
			}
			stopDismissTimer();
		} else {
			if (MyPlayerSharedPreference.getInstance().getBooleanValue(
					"video_sound")) {
				mVideoJitterBuffer.setAudio(true);
			}
			mTalkbackLocation.setText(getResources().getString(R.string.click_to_talk));
			mTalkbackLocation.setBackgroundResource(R.drawable.img_videoplay_talkback2_normal);
			cancelRecordDialog();
			if (System.currentTimeMillis()-lastTouchTime<1000) {
				mIsTalkbackEnd = true;
				mHandler.removeMessages(HANDLER_START_TALKBACK);
				startDismissTimer();
			} else {
				if (mIsTalkbacking) {
					mLocalModeManager.sendStopSpeakerMsg();
				} else {
					Message msg = mHandler.obtainMessage();
					msg.what = HANDLER_STOP_TALKBACK;
					mHandler.sendMessageDelayed(msg, 3000);
				}
				startDismissTimer();
			}
		}
	}

	/**
	 * Shows the microphone volume layout; showRecordImage updates the level icon inside it.
	 */
	private void showRecordDialog() {
		mMicVolume.setVisibility(View.VISIBLE);
	}
	
	private void cancelRecordDialog() {
		mMicVolume.setVisibility(View.GONE);
	}

	/**
	 * Builds a modal dialog that cannot be cancelled by touch or back, and points recordImg at its
	 * icon, so volume updates then go to the dialog instead of the layout.
	 */
	private CustomDialog getRecordAlertDialog(){
		ViewGroup layout = (ViewGroup) mLayoutInflater.inflate(R.layout.dialog_camera_record, null);
		recordImg = (ImageView) layout.findViewById(R.id.iv_record_size);
		CustomDialog mAlertDialog = new CustomDialog(this, R.style.translucent_dialog);
		mAlertDialog.setContentView(layout);
		mAlertDialog.setCanceledOnTouchOutside(false);
		mAlertDialog.setCancelable(false);
		return mAlertDialog;
	}
	
	/**
	 * Slides both bars in and shows the local-mode label; dismissPanel hides them with INVISIBLE
	 * so the layout keeps its space.
	 */
	private void showPanel() {
		Animation animTop = AnimationUtils.loadAnimation(this,
				R.anim.slide_top_in);
		mTopLayout.setAnimation(animTop);

		Animation animBottom = AnimationUtils.loadAnimation(this,
				R.anim.slide_bottom_in);
		mBottomLayout.setAnimation(animBottom);

		mTopLayout.setVisibility(View.VISIBLE);
		mBottomLayout.setVisibility(View.VISIBLE);
		lanMode.setVisibility(View.VISIBLE);
		startDismissTimer();
	}

	private void dismissPanel() {
		Animation animTop = AnimationUtils.loadAnimation(this,
				R.anim.slide_top_out);
		mTopLayout.setAnimation(animTop);

		Animation animBottom = AnimationUtils.loadAnimation(this,
				R.anim.slide_bottom_out);
		mBottomLayout.setAnimation(animBottom);

		mTopLayout.setVisibility(View.INVISIBLE);
		mBottomLayout.setVisibility(View.INVISIBLE);
		lanMode.setVisibility(View.INVISIBLE);
		stopDismissTimer();
	}

	private void clickBackground() {
		// Toggles only when both bars agree; with one shown and one hidden a tap does nothing.
		if (mTopLayout.isShown() && mBottomLayout.isShown()) {
			dismissPanel();
		} else if (!mTopLayout.isShown() && !mBottomLayout.isShown()) {
			showPanel();
		}
	}

	private void startDismissTimer() {
	}

	private void stopDismissTimer() {
	}

	/**
	 * Called when the video stream is acknowledged or the connection is retried; disableViews is
	 * its exact mirror.
	 */
	private void enableViews() {
		enableSwitchMode();
		enableScreenshot();
		enableRecord();
		enableHistory();
		enableTalkback();
		enableSwitchQuality();
		
		mModeDisplay.setEnabled(true);
		mModeDrag.setEnabled(true);
		mRotateDisplay.setEnabled(true);
		mResolutionDisplay.setEnabled(true);
		mQualityDrag.setEnabled(true);
		mAudioSwitch.setEnabled(true);
	}

	private void disableViews() {
		disableSwitchMode();
		disableScreenshot();
		disableRecord();
		disableHistory();
		disableTalkback();
		disableSwitchQuality();
		
		mModeDisplay.setEnabled(false);
		mModeDrag.setEnabled(false);
		mRotateDisplay.setEnabled(false);
		mResolutionDisplay.setEnabled(false);
		mQualityDrag.setEnabled(false);
		mAudioSwitch.setEnabled(false);
	}
	
	/**
	 * Besides enabled state, the text colour shows whether quality can be changed; recording
	 * disables it for its whole duration.
	 */
	private void enableSwitchQuality() {
		mResolutionDisplay.setEnabled(true);
		mQualityDrag.setEnabled(true);
		mResolutionDisplay.setTextColor(getResources().getColor(R.color.text_white));
	}
	
	private void disableSwitchQuality() {
		mResolutionDisplay.setEnabled(false);
		mQualityDrag.setEnabled(false);
		mResolutionDisplay.setTextColor(getResources().getColor(R.color.bg_gray));
	}

	private void enableSwitchMode() {
		mModeGroup.setEnabled(true);
		mModeAuto.setEnabled(true);
		mModeNight.setEnabled(true);
		mModeDay.setEnabled(true);
	}

	private void disableSwitchMode() {
		mModeGroup.setEnabled(false);
		mModeAuto.setEnabled(false);
		mModeNight.setEnabled(false);
		mModeDay.setEnabled(false);
	}
	
	private void enableScreenshot() {
		mScreenShot.setEnabled(true);
	}

	private void disableScreenshot() {
		mScreenShot.setEnabled(false);
	}

	private void enableRecord() {
		mRecord.setEnabled(true);
	}

	private void disableRecord() {
		mRecord.setEnabled(false);
	}

	private void enableHistory() {
		mHistory.setEnabled(true);
	}

	private void disableHistory() {
		mHistory.setEnabled(false);
	}

	private void enableTalkback() {
		mTalkbackLocation.setEnabled(true);
	}

	private void disableTalkback() {
		mTalkbackLocation.setEnabled(false);
	}

	// draws the last auto-captured picture of the device as background
	private void showBackground() {
		// Looks for the device id followed by "colour.jpg" in the auto-capture folder; when
		// present it is stretched to the full screen size, posted to the surface, and the bitmap
		// is recycled once posted.
		String deviceId = mDeviceInfo.getDev_id();
		if (!TextUtils.isEmpty(deviceId)) {
			String filePath = GlobalConstants.P2PConstatnt.AUTO_CAPTURE_LOCAL_PATH + File.separator
					+ deviceId + "colour.jpg";
			File bgPic = new File(filePath);
			if (bgPic.exists()) {
				Bitmap bitmap = BitmapFactory.decodeFile(filePath);
				Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
				Rect dst = new Rect(0, 0, Utils.sWidth(MyApplication.getInstance()),
						Utils.sHeight(MyApplication.getInstance()));
				Canvas canvas = mSurfaceHolder.lockCanvas();
				canvas.drawBitmap(bitmap, src, dst, null);
				mSurfaceHolder.unlockCanvasAndPost(canvas);
				bitmap.recycle();
			}
		}
	}
	
	private void dealSessionStatus(int status) {
		// -22 logs its own line and then falls through into -23, so both codes mark the session
		// lost, show the reconnect view and disable the controls; a running recording's timer is
		// greyed.
		switch (status) {
		case -22:
			LogUtil.i(TAG,"IOTCAPIs.IOTC_ER_SESSION_CLOSE_BY_REMOTE");
		case -23:
			LogUtil.i(TAG,"IOTCAPIs.IOTC_ER_REMOTE_TIMEOUT_DISCONNECT");
			mIsConnectSuccess = false;
			mRefreshView.setVisibility(View.VISIBLE);
			disableViews();
			disableHistory();
			if (isRecording) {
				mRecTime.setTextColor(Color.GRAY);
			}
			break;
		default:
			break;
		}

	}

	private void createCustomDialog() {
		// OK shows the loading dialog and requests an AV stream channel using the device id, this
		// phone's MAC address and the token; cancel ends the process.
		mCustomDialog = new CustomDialog(this);
		mCustomDialog
				.setOnCustomClickListener(new CustomDialog.OnCustomClickListener() {
					@Override
					public void onCustomClick(int id, boolean ok) {
						if (ok) {
							showLoadingDialog(getString(R.string.connect_device));
							String devId = mDeviceInfo.getDev_id();
							String macAddr = WifiUtils.getInstance().getMacInString();
							mDeviceManager.requestP2PChannel(P2PChannel.TYPE_AV_STREAM,
									devId, macAddr, mToken);
						} else {
							thisFinish();
						}
					}
				});
	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPanelSlide(View panel, float slideOffset) {

	}

	@Override
	public void onPanelCollapsed(View panel) {
		mHistory.setSelected(false);
		startDismissTimer();
		mToppestLayout.setVisibility(View.VISIBLE);
		enableScreenshot();
		enableRecord();
		enableTalkback();
		
		if (mIsClickHistoryItem) {
			mIsClickHistoryItem = false;
		}
	}

	@Override
	public void onPanelExpanded(View panel) {
		mHistory.setSelected(true);
		stopDismissTimer();
		mToppestLayout.setVisibility(View.GONE);
		disableScreenshot();
		disableRecord();
		disableTalkback();

		String year = new StringBuilder().append(mDatePicker.getYear())
				.toString();
		String month = "";
		// getMonth() is zero-based, so testing below 9 matches onDateChanged's month + 1 below 10:
		// index 8 becomes "-09" and index 9 becomes "-10".
		if (mDatePicker.getMonth() < 9) {
			month = "-0" + (mDatePicker.getMonth() + 1);
		} else {
			month = "-" + (mDatePicker.getMonth() + 1);
		}
		String day = "";
		if (mDatePicker.getDayOfMonth() < 10) {
			day = "-0" + mDatePicker.getDayOfMonth();
		} else {
			day = "-" + mDatePicker.getDayOfMonth();
		}
		String requestDate = new StringBuilder().append(year).append(month)
				.append(day).toString();
		Message msg = mHandler.obtainMessage();
		msg.what = MSG_UPDATE_RECORD_LIST;
		msg.obj = requestDate;
		mHandler.removeMessages(MSG_UPDATE_RECORD_LIST);
		mHandler.sendMessageDelayed(msg, 1000);
	}

	@Override
	public void onPanelAnchored(View panel) {

	}

	@Override
	public void onPanelHidden(View panel) {
	}
	private void showRecordImage(double results){
		// The level is the volume divided by 10 and truncated: 35.2 gives 3, 79.9 gives 7, and 80
		// or more uses the last icon. Truncation goes toward zero, so -5 gives 0 while -15 gives
		// -1 and the last icon.
		int v = (int)(results/10.0);
		switch (v) {
		case 0:
			recordImg.setImageResource(R.drawable.icon_huatong);
			break;
		case 1:
			recordImg.setImageResource(R.drawable.icon_huatong_1);
			break;
        case 2:
        	recordImg.setImageResource(R.drawable.icon_huatong_2);
			break;
        case 3:
        	recordImg.setImageResource(R.drawable.icon_huatong_3);
			break;
        case 4:
        	recordImg.setImageResource(R.drawable.icon_huatong_4);
			break;
        case 5:
        	recordImg.setImageResource(R.drawable.icon_huatong_5);
			break;
        case 6:
        	recordImg.setImageResource(R.drawable.icon_huatong_6);
			break;
        case 7:
        	recordImg.setImageResource(R.drawable.icon_huatong_7);
			break;
		default:
			recordImg.setImageResource(R.drawable.icon_huatong_8);
			break;
		}
	}

	// item click of the quality popup window
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Highlights the tapped row first. Position 0 (automatic) only shows the failure message;
		// positions 1 to 3 request the resolution code equal to the position and reset the jitter
		// buffer's loss flag. The popup closes in every case.
		mQualityPopupWindow.setSelectedIndex(position);
		mQualityPopupWindow.getAdapter().notifyDataSetChanged();
		switch (position) {
		case 0:
			showMessage(getString(R.string.set_fail));
			break;
		case 1:
			showLoadingDialog(getString(R.string.set_quality_high));
			mNewResolution = 1;
			mLocalModeManager.sendSetResolution(1);
			mVideoJitterBuffer.resetLoseFlag();
			break;
		case 2:
			showLoadingDialog(getString(R.string.set_quality_middle));
			mNewResolution = 2;
			mLocalModeManager.sendSetResolution(2);
			mVideoJitterBuffer.resetLoseFlag();
			break;
		case 3:
			showLoadingDialog(getString(R.string.set_quality_low));
			mNewResolution = 3;
			mLocalModeManager.sendSetResolution(3);
			mVideoJitterBuffer.resetLoseFlag();
			break;
		default:
			break;
		}
		mQualityPopupWindow.dismiss();
	}
}
