/*
 * Shows one camera's live stream and drives its controls: snapshot, recording, talkback, calling
 * the device, day/night mode, resolution, mirroring and a dated history strip. onCreate reads the
 * DeviceInfo and token, then builds the views and two handlers. surfaceCreated runs initIPCamera;
 * the channel reply on mRecordHandler starts P2PAVClient.initDevice with mHandler as its reply
 * target. Every device answer then arrives as a message on mHandler and updates the shared state
 * fields and views. The mConf*Flag fields let code check radio buttons without sending the change
 * back. Leaving through back or a history item first disconnects on a worker thread, and
 * thisFinish ends the whole process.
 */
package com.meldelin.app.ivycamera.layer2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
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
import com.meldelin.app.ivycamera.entity.device.GetRecordListResult;
import com.meldelin.app.ivycamera.entity.device.P2PChannel;
import com.meldelin.app.ivycamera.entity.device.RecordInfo;
import com.meldelin.app.ivycamera.entity.device.RequestP2PChannelResult;
import com.meldelin.app.ivycamera.layer3.CameraRingSetting;
import com.meldelin.app.ivycamera.manager.IDeviceManager;
import com.meldelin.app.ivycamera.manager.ManagerFactory;
import com.meldelin.app.ivycamera.manager.impl.FunctionConfigManager;
import com.meldelin.app.ivycamera.p2p.P2PAVClient;
import com.meldelin.app.ivycamera.p2p.P2PHelper.HandlerType;
import com.meldelin.app.ivycamera.p2p.P2PHelper.MirrorType;
import com.meldelin.app.ivycamera.p2p.P2PHelper.ModeType;
import com.meldelin.app.ivycamera.p2p.P2PHelper.P2PType;
import com.meldelin.app.ivycamera.p2p.P2PHelper.ResolutionType;
import com.meldelin.app.ivycamera.storage.GlobalConstants;
import com.meldelin.app.ivycamera.storage.GlobalData;
import com.meldelin.app.ivycamera.util.ActivityUtil;
import com.meldelin.app.ivycamera.util.AnalyticsUtil;
import com.meldelin.app.ivycamera.util.BaseActivity;
import com.meldelin.app.ivycamera.util.CheckSDCardCapability;
import com.meldelin.app.ivycamera.util.LocalFileUtil;
import com.meldelin.app.ivycamera.util.VideoJitterBuffer;
import com.meldelin.app.ivycamera.util.WifiUtils;
import com.meldelin.app.ivycamera.util.debug.ConfigDebugModeClickCountListener;
import com.meldelin.app.ivycamera.util.debug.RTPPackageStatics;
import com.meldelin.creative.library.datepicker.DatePicker;
import com.meldelin.creative.library.horizontallistview.HorizontalListView;
import com.meldelin.creative.library.slidingmenu.SlidingMenu;
import com.meldelin.creative.library.slidinguppanel.SlidingUpPanelLayout;
import com.meldelin.creative.library.util.LogUtil;
import com.meldelin.creative.library.util.MyApplication;
import com.meldelin.creative.library.util.ThreadUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

/**
 * The activity is its own listener for clicks, touches, the three radio groups, the sound switch,
 * the check boxes, the date picker, the surface, the sliding-up history panel and the quality
 * popup rows. It also supplies the history strip's rows as ListAdapterDelegate through getCount
 * and getView. One onCheckedChanged(RadioGroup, int) serves the quality, mode and rotate groups,
 * so the checkedId alone decides which command is sent.
 */
public class CameraVideoActivity extends BaseActivity implements
        View.OnClickListener, View.OnTouchListener, RadioGroup.OnCheckedChangeListener,
        CustomSwitch.OnChangedListener,
        CompoundButton.OnCheckedChangeListener, ListAdapter.ListAdapterDelegate,
        DatePicker.OnDateChangedListener, SurfaceHolder.Callback,
        SlidingUpPanelLayout.PanelSlideListener,
        AdapterView.OnItemClickListener {
    private static final String TAG = CameraVideoActivity.class.getSimpleName();

    /**
     * mHandler answers this code only by closing the loading dialog; it is public so code outside
     * this class can refer to it.
     */
    public static final int HANDLER_DISMISS_DIALOG = 99;
    /**
     * Local message codes for mHandler. They share one switch with the HandlerType constants and
     * the bare literals 91, 93 and 98, so any new code has to differ from all of them.
     */
    private static final int MSG_UPDATE_TIME = 100;
    private static final int MSG_UPDATE_STOP_WATCH = 101;
    private static final int MSG_UPDATE_NET_BANDWIDTH = 102;
    private static final int MSG_UPDATE_RECORD_LIST = 103;
    private static final int HANDLER_QUIT_PLAY = 104;
    private static final int HANDLER_DISMISS_PANEL = 105;
    private static final int HANDLER_STOP_TALKBACK = 106;
    private static final int HANDLER_START_TALKBACK = 107;
    private static final int HANDLER_DELAY_ONE_SEC_REQ_CHANNLE = 110;

    /**
     * Values for mConfModeFlag, mConfResoFlag and mConfRotateFlag: OK means the next radio change
     * comes from code and must not be sent to the device.
     */
    private static final int FLAG_GET_CONF_NO = 0;
    private static final int FLAG_GET_CONF_OK = 1;

    /**
     * mRecordHandler answers this code by asking the device manager for the AV stream channel
     * again.
     */
    private static final int REQUEST_AV_CHANNEL_RETRY = 999;

    private Button mBackBtn;
    private TextView mAlias;
    private TextView mP2PVelocity;
    private TextView mRecTime;
    private ImageView mAudioSwitch;

    private ImageView mModeDisplay;
    private RadioGroup mModeGroup;
    private RadioButton mModeAuto;
    private RadioButton mModeDay;
    private RadioButton mModeNight;

    private RadioGroup mRotateGroup;
    private RadioButton mRotateOriginal;
    private RadioButton mRotateMirrored;
    private RadioButton mRotateFlipped;
    private RadioButton mRotateMirroredFlipped;

    private TextView mResolutionDisplay;

    private RelativeLayout mTopLayout;
    private RelativeLayout mBottomLayout;

    private ImageView mModeDrag;
    private ImageView mRotateDisplay;
    private ImageView mQualityDrag;

    private RelativeLayout mRLMode;
    private RelativeLayout mRLResolution;

    private CustomSwitch mSoundSwitch;
    private CheckBox mShowDate;
    private CheckBox mShowAlias;

    private ImageView mScreenShot;
    private ImageView mRecord;

    private ImageView mCallDevice;

    /**
     * Recording notices handled on mHandler. HANDLER_STOP_RECORD_START arms message 93 ten seconds
     * ahead and HANDLER_STOP_RECORD_END removes it, so 93 runs only when the end notice is late.
     */
    private static final int HANDLER_START_RECORD = 96;
    private static final int HANDLER_STOP_RECORD_DIALOG = 92;
    private static final int HANDLER_STOP_RECORD_START = 95;
    private static final int HANDLER_STOP_RECORD_END = 94;

    /**
     * Both are handled on mHandler, which is the handler given to mCheckTask. The first stops a
     * running recording without the failure message; the second only warns about low space.
     */
    private static final int HANDLER_CHECK_SDCARD_STOPRECORD = 200;
    private static final int HANDLER_CHECK_SDCARD_CAPABILITY = 201;

    /**
     * clickHistoryItem posts this directly when there is no connection to close; mHandler then
     * opens playback if a history item was chosen.
     */
    private static final int HANDLER_DISCONNECT_DEVICE = 17;

    private ImageView mHistory;
    private SlidingUpPanelLayout mSlidingUpLayout;
    private DatePicker mDatePicker;
    private HorizontalListView mHistoryListView;

    private Button mTalkback;
    private Button mSpeakerBtn;

    private ImageView mSetting;
    private SlidingMenu mSlidingMenu;
    private RelativeLayout mToppestLayout;

    /**
     * Assigned from P2PAVClient.getInstance() only after the AV stream channel is granted. Until
     * then it is null, which is why the mode, resolution, mirror and call senders check it first.
     */
    private P2PAVClient mP2PAVClient;
    private SurfaceView mSurfaceView;
    private SurfaceHolder mSurfaceHolder;

    /**
     * Taken from mP2PAVClient on HANDLER_VIDEO_READY and null before that; startRecord,
     * stopRecord, pauseRecord, continueRecord, snapshot and resetLoseFlag check it first.
     */
    private VideoJitterBuffer mVideoJitterBuffer;

    private CameraRingSetting mCameraRingSetting;

    private ViewGroup mRefreshView;
    private LayoutInflater mLayoutInflater;

    private CustomDialog mCustomDialog;
    private CheckSDCardCapability mCheckTask;

    private Timer mPanelDismissTimer;

    private ListAdapter mListAdapter;
    /**
     * Rows of the history strip. While more pages exist, its last element is a synthetic
     * RecordInfo with file name "next". getView draws that row as an arrow, and clickHistoryItem
     * treats it as a request for the next page.
     */
    private List<RecordInfo> mHistoryData = new ArrayList<RecordInfo>();

    private RadioGroup mVideoQualityGroup;
    private RadioButton mQualityAuto;
    private RadioButton mQualityHigh;
    private RadioButton mQualityMiddle;
    private RadioButton mQualityLow;

    private LinearLayout mMicVolume;
    private ImageView recordImg;

    private Handler mHandler;
    private Handler mRecordHandler;

    private DeviceInfo mDeviceInfo;

    private IDeviceManager mDeviceManager;

    /**
     * The most recent page returned by getRecordList; on each reply its content is appended to
     * mHistoryData.
     */
    private List<RecordInfo> mHistoryDataCache = new ArrayList<RecordInfo>();
    /**
     * Set when a history row is played. It blocks further taps, keeps clickBackBtn and
     * surfaceDestroyed from tearing down a second time, and makes HANDLER_DISCONNECT_DEVICE open
     * RecordPlayActivity. surfaceCreated, onKeyDown and onPanelCollapsed clear it.
     */
    private boolean mIsClickHistoryItem;
    /**
     * Set once by clickBackBtn so a second back press cannot start another teardown;
     * surfaceDestroyed reads it to skip its own disconnect.
     */
    private boolean mIsClickBack;
    private String mToken;
    /**
     * onCreate replaces this with the device uid when that is non-empty; it is the id given to
     * initDevice and to RecordPlayActivity.
     */
    private String mP2Puid = "P2P_UID_PLACEHOLDER";
    /**
     * Index into mHistoryData of the row handed to RecordPlayActivity.
     */
    private int mClickedItem = -1;

    /**
     * True after HANDLER_CONNECT_DEVICE reports 1, and false after a failed connect or a lost
     * session; it decides whether leaving must first call deinitDevice.
     */
    private boolean mIsConnectSuccess;

    /**
     * Resolution codes are 1 high, 2 middle, 3 low and 4 auto, with -1 meaning not yet known.
     * mNewResolution is the code last requested, mCurrentResolution the one the device confirmed,
     * and mPreResolution the one before it.
     */
    private int mCurrentResolution = -1;
    private int mNewResolution = -1;
    private int mPreResolution = -1;
    /**
     * mIsTalkbacking is true from the accepted speaker start until a successful stop.
     * mIsTalkbackEnd is false from a press or tap until that cycle finishes or fails, so a new
     * cycle cannot begin on top of it.
     */
    private boolean mIsTalkbacking = false;
    private boolean mIsTalkbackEnd = true;
    /**
     * Time of the press or tap that began the talkback cycle; a release less than 1000 ms later
     * cancels the pending start.
     */
    private long lastTouchTime = 0L;
    /**
     * Mode codes are 1 day, 2 night and 3 auto, with -1 until the device configuration arrives.
     */
    private int mCurrentMode = -1;
    /**
     * Mirror codes are 0 original, 1 horizontal mirror, 2 vertical flip and 3 both. The value is
     * set as soon as a request is sent, before the device replies.
     */
    private int mMirrorMode = -1;

    /**
     * True from startRecord until stopRecord; the exit paths read it to stop a running recording.
     */
    private boolean isRecording;
    private ConfigDebugModeClickCountListener clickDisplayDateListener;
    /**
     * True from the call request until the call ends, fails or times out; clickCallDevice ignores
     * taps while it is set.
     */
    private boolean isCalling;
    private TimeThread timerControl;

    private static final int MSG_RECEIVE_DEVICE_CALL_RESPOND = 30;// 接收设备应答
    private static final int MSG_RECEIVE_STOP_DEVICE_CALL_RESPOND = 31;// 接收停止呼叫设备应答
    private static final int MSG_WAIT_DEVICE_CALL_RESPOND_TIMEOUT = 34;// 等待设备应答超时
    private static final int MSG_WAIT_SHUTDOWN_DEVICE_RING_TIMEOUT = 35;// 等待关闭设备铃声超时
    private static final int MSG_RECEIVE_DEVICE_CALL_REQUEST = 32;// 接收设备请求
    private static final int MSG_RECEIVE_DEVICE_CALL_ANSWER = 33;// 接收设备响应

    /**
     * Each flag is set to FLAG_GET_CONF_OK just before code calls setChecked on a radio button.
     * onCheckedChanged then swallows that one change instead of sending it back to the device.
     */
    private int mConfModeFlag;
    private int mConfResoFlag;
    private int mConfRotateFlag;

    /**
     * Popup row labels, built on first use by refreshArrayList and refresh1ArrayList.
     */
    private String mQualityArray[];
    private String mModeArray[];

    /**
     * A code's popup row is the resolution code % 4 or the mode code % 3. Auto resolution 4 gives
     * row 0 and high 1 gives row 1. Auto mode 3 gives row 0, day 1 gives row 1 and night 2 gives
     * row 2, matching the row order of both arrays.
     */
    private int currentSelectedPosition = 0;
    private int currentModePosition = 0;
    private ResolutionPopupWindow mQualityPopupWindow;
    private ModePopupWindow mModePopupWindow;

    /**
     * Paging cursor for the record list: the fs_id of the last record received, or 0 for the first
     * page of a date.
     */
    private int mFirstIdFlag = 0;
    /**
     * True while the server total exceeds the rows loaded, which means mHistoryData ends with the
     * "next" row.
     */
    private boolean mHaveMoreFlag = false;

    /**
     * The day whose records are listed. onDateChanged builds it as the year followed by "-MM" and
     * "-dd", each zero padded.
     */
    private String requestDate = "";

    private TextView tvCancel;
    private ImageView donghuaImg;
    private AnimationDrawable animationDrawable;
    private CustomDialog recordeDialog;

    /**
     * Built once by showCallDialog through getAlertDialog and then reused.
     */
    private CustomDialog callDeviceDialog;

    @Override
    protected void onResume() {
        LogUtil.d(TAG, "=======onResume=========");
        // Hides the microphone level bar and resets the talkback button to its idle label and
        // background for whichever talkback style the device uses.
        cancelRecordDialog();
        if (FunctionConfigManager.getInstance().isSimplexTalkback()) {
            mTalkback
                    .setText(getResources().getString(R.string.press_to_talk));
        }
        if (FunctionConfigManager.getInstance().isDuplexTalkback()) {
            mTalkback
                    .setText(getResources().getString(R.string.click_to_talk));
        }
        mTalkback
                .setBackgroundResource(R.drawable.img_videoplay_talkback2_normal);

        // Orientation 0 is ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, so the screen stays in
        // landscape.
        int orientation = 0;
        setRequestedOrientation(orientation);

        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.d(TAG, "CameraVideoActivity--this.toString: " + toString());
        AnalyticsUtil.getInstance().startMethodTrace();
        AnalyticsUtil.getInstance().logEventBegin(this, AnalyticsEvent.TAG_MODULE_PLAY);
        // The intent must carry a "data" bundle holding a DeviceInfo under "device"; without it
        // these lines throw before any view exists. The "token" extra is passed on to every device
        // manager call.
        Bundle data = getIntent().getBundleExtra("data");
        mDeviceInfo = (DeviceInfo) data.getSerializable("device");
        mToken = getIntent().getStringExtra("token");
        String uid = mDeviceInfo.getUid();
        String deviceId = mDeviceInfo.getDev_id();
        if (!TextUtils.isEmpty(deviceId)) {
            GlobalData.currentPlayDeviceId = deviceId;
        }
        GlobalData.autoScreenCaptureFlag = 1;
        LogUtil.d(TAG, "CameraVideoActivity onCreate, uid: " + uid);
        LogUtil.i(TAG, "devid = " + mDeviceInfo.getDev_id());
        if (!TextUtils.isEmpty(uid)) {
            mP2Puid = uid;
        }
        // Runs before initContent, which asks FunctionConfigManager whether the talkback button is
        // wired as press-and-hold or as a toggle.
        FunctionConfigManager.getInstance().updateFunctionConfig(deviceId);
        LogUtil.i(TAG, "onCreate()");
        initContent();
    }

    /**
     * Builds the screen, then creates the dialogs, applies saved settings, creates the handlers,
     * makes the folders and disables the controls, in that order. The controls stay disabled until
     * a connection succeeds, and the connection itself starts later in surfaceCreated.
     */
    private void initContent() {
        // The theme is set before the layout is inflated, so the picker style applies to the new
        // views.
        setTheme(R.style.custompickerstyle);
        mLayoutInflater = LayoutInflater.from(this);
        ViewGroup mLayout = (ViewGroup) mLayoutInflater.inflate(
                R.layout.camera_video_page, null);
        setContentView(mLayout);

        LogUtil.i(TAG, "Utils.isHasVirtualBar() = " + Utils.isHasVirtualBar(this));
        // The sliding menu holds the drawer page. Its behind offset depends on whether the device
        // has a virtual navigation bar.
        mSlidingMenu = new SlidingMenu(this);
        mSlidingMenu.setMode(1);
        mSlidingMenu.setTouchModeAbove(2);
        mSlidingMenu.setFadeDegree(0f);
        if (Utils.isHasVirtualBar(this)) {
            mSlidingMenu.setBehindOffsetRes(R.dimen.drawer_remind_videoplay_width_2);
        } else {
            mSlidingMenu.setBehindOffsetRes(R.dimen.drawer_remind_videoplay_width);
        }
        mSlidingMenu.attachToActivity(this, 0);
        mSlidingMenu.setMenu(R.layout.camera_video_drawer_page);
        // These keep mSetting's selected state in step with the menu when it is opened or closed
        // by a swipe, because onClick chooses between showMenu and showContent from that state.
        mSlidingMenu.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {
            @Override
            public void onOpened() {
                LogUtil.d(TAG, "onOpen(");
                mSetting.setSelected(true);
            }
        });
        mSlidingMenu.setOnClosedListener(new SlidingMenu.OnClosedListener() {
            @Override
            public void onClosed() {
                LogUtil.d(TAG, "onClose(");
                mSetting.setSelected(false);
            }
        });

        mSoundSwitch = (CustomSwitch) findViewById(R.id.video_play_sound_switch);
        mShowDate = (CheckBox) findViewById(R.id.video_play_display_date);
        mShowAlias = (CheckBox) findViewById(R.id.video_play_display_alias);
        mVideoQualityGroup = (RadioGroup) findViewById(R.id.video_play_quality_group);

        mQualityAuto = (RadioButton) findViewById(R.id.video_play_quality_auto);
        mQualityHigh = (RadioButton) findViewById(R.id.video_play_quality_high);
        mQualityMiddle = (RadioButton) findViewById(R.id.video_play_quality_middle);
        mQualityLow = (RadioButton) findViewById(R.id.video_play_quality_low);

        mModeGroup = (RadioGroup) findViewById(R.id.video_play_mode_group);
        mModeAuto = (RadioButton) findViewById(R.id.video_play_mode_auto);
        mModeNight = (RadioButton) findViewById(R.id.video_play_mode_night);
        mModeDay = (RadioButton) findViewById(R.id.video_play_mode_day);
        mRotateGroup = (RadioGroup) findViewById(R.id.video_play_rotate_group);

        mRotateOriginal = (RadioButton) findViewById(R.id.video_play_rotate_original);
        mRotateMirrored = (RadioButton) findViewById(R.id.video_play_rotate_mirrored);
        mRotateFlipped = (RadioButton) findViewById(R.id.video_play_rotate_flipped);
        mRotateMirroredFlipped = (RadioButton) findViewById(R.id.video_play_rotate_mirrored_flipped);

        // Listeners are attached before initSetting applies the saved values, so those check box
        // setChecked calls pass through onCheckedChanged and write the same preferences back.
        mSoundSwitch.setOnChangedListener(this);
        mShowDate.setOnCheckedChangeListener(this);
        mShowAlias.setOnCheckedChangeListener(this);
        mVideoQualityGroup.setOnCheckedChangeListener(this);
        mModeGroup.setOnCheckedChangeListener(this);
        mRotateGroup.setOnCheckedChangeListener(this);

        mAudioSwitch = (ImageView) findViewById(R.id.video_play_audio_display);
        mAudioSwitch.setOnClickListener(this);
        // The speaker icon follows the "video_sound" preference, read here without a default.
        if (MyPlayerSharedPreference.getInstance().getBooleanValue(
                "video_sound")) {
            mAudioSwitch.setImageResource(R.drawable.icon_yousheng);
        } else {
            mAudioSwitch.setImageResource(R.drawable.icon_jingyin);
        }
        mTopLayout = (RelativeLayout) mLayout
                .findViewById(R.id.video_play_top_layout);
        mBackBtn = (Button) mLayout.findViewById(R.id.video_play_back_btn);
        mModeDisplay = (ImageView) mLayout
                .findViewById(R.id.video_play_mode_display);
        mModeDisplay.setOnClickListener(this);

        mModeDrag = (ImageView) findViewById(R.id.iv_mode_brag);
        mModeDrag.setOnClickListener(this);

        mRotateDisplay = (ImageView) mLayout
                .findViewById(R.id.video_play_rotate_display);
        mRotateDisplay.setOnClickListener(this);
        mResolutionDisplay = (TextView) mLayout
                .findViewById(R.id.video_play_quality_display);
        mResolutionDisplay.setOnClickListener(this);
        mQualityDrag = (ImageView) findViewById(R.id.iv_quality_brag);
        mQualityDrag.setOnClickListener(this);

        mRLResolution = (RelativeLayout) mLayout.findViewById(R.id.rl_resolution);
        mRLResolution.setOnClickListener(this);
        mRLMode = (RelativeLayout) mLayout.findViewById(R.id.rl_mode);
        mRLMode.setOnClickListener(this);
        mAlias = (TextView) mLayout.findViewById(R.id.video_play_alias);
        mAlias.setOnClickListener(this);

        clickDisplayDateListener = new ConfigDebugModeClickCountListener();
        mBackBtn.setOnClickListener(this);

        // When the alias is empty, the label falls back to a name derived from the device id.
        String deviceAlias = mDeviceInfo.getAlias();
        if (TextUtils.isEmpty(deviceAlias)) {
            mAlias.setText(ActivityUtil.getDeviceName(mDeviceInfo.getDev_id()));
        } else {
            mAlias.setText(deviceAlias);
        }

        boolean isShowDevName = MyPlayerSharedPreference.getInstance()
                .getBooleanValue("show_device_name", true);
        MyPlayerSharedPreference.getInstance()
                .getBooleanValue("show_time", true);
        if (isShowDevName) {
            mAlias.setVisibility(View.VISIBLE);
        } else {
            mAlias.setVisibility(View.GONE);
        }

        mBottomLayout = (RelativeLayout) mLayout
                .findViewById(R.id.video_play_bottom_layout);
        mScreenShot = (ImageView) mLayout
                .findViewById(R.id.video_play_screenshot);
        mRecord = (ImageView) mLayout.findViewById(R.id.video_play_videorec);
        mHistory = (ImageView) mLayout.findViewById(R.id.video_play_history);
        mTalkback = (Button) mLayout.findViewById(R.id.video_play_talkback);

        mRecTime = (TextView) mLayout.findViewById(R.id.video_play_rec_time);
        mP2PVelocity = (TextView) mLayout
                .findViewById(R.id.video_play_p2p_velocity);
        mSetting = (ImageView) mLayout.findViewById(R.id.video_play_setting);

        mCallDevice = (ImageView) mLayout.findViewById(R.id.video_play_calldevice);
        mCallDevice.setOnClickListener(this);

        mScreenShot.setOnClickListener(this);
        mRecord.setOnClickListener(this);

        // Simplex devices get press-and-hold through onTouch and dealSpeakerEvent; duplex devices
        // get tap-to-toggle through onClick and clickTalkback.
        if (FunctionConfigManager.getInstance().isSimplexTalkback()) {
            mTalkback.setOnTouchListener(this);
        }
        if (FunctionConfigManager.getInstance().isDuplexTalkback()) {
            mTalkback.setOnClickListener(this);
        }

        mSetting.setOnClickListener(this);
        // The history icon is also the panel's drag view; onTouch returns false so the panel still
        // receives the drag.
        mHistory.setOnTouchListener(this);

        mSurfaceView = (SurfaceView) mLayout.findViewById(R.id.video_play_bg);
        mSurfaceHolder = mSurfaceView.getHolder();

        // surfaceCreated, reached through this callback, draws the last captured frame and starts
        // the connection.
        mSurfaceHolder.setFormat(PixelFormat.RGBA_8888);
        mSurfaceHolder.addCallback(this);

        mSlidingUpLayout = (SlidingUpPanelLayout) mLayout
                .findViewById(R.id.sliding_layout);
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

        // Starts the picker on the current day with this activity as its listener.
        Calendar mCurrentDate = Calendar.getInstance();
        mCurrentDate.setTimeInMillis(System.currentTimeMillis());
        mDatePicker.init(mCurrentDate.get(Calendar.YEAR),
                mCurrentDate.get(Calendar.MONTH),
                mCurrentDate.get(Calendar.DAY_OF_MONTH), this);

        mListAdapter = new ListAdapter(this);
        mHistoryListView.setAdapter(mListAdapter);

        // Keeps swipes on the history strip from opening the sliding menu.
        mSlidingMenu.addIgnoredView(mHistoryListView);

        mCameraRingSetting = new CameraRingSetting();

        mMicVolume = (LinearLayout)mLayout.findViewById(R.id.microphone_volume);
        recordImg = (ImageView)mLayout.findViewById(R.id.iv_record_size);

        // createHandler must run before anything uses mDeviceManager or mHandler. disableViews
        // runs last so no control works before the connection reports success.
        createCustomDialog();
        initSetting();
        createHandler();
        checkFile();
        disableViews();
    }

    @Override
    public void onClick(View v) {
        // mIsSelected is the inverse of the tapped view's selected state. For the record, talkback
        // and setting buttons, a tap on an unselected button means start or open, and a tap on a
        // selected one means stop or close.
        boolean mIsSelected = true;
        if (v.isSelected()) {
            mIsSelected = false;
        }
        switch (v.getId()) {
            case R.id.video_play_back_btn:
                clickBackBtn();
                break;
            case R.id.video_play_alias:
                // Tapping the device name feeds a tap counter; the message appears once count()
                // returns true.
                boolean isOK = clickDisplayDateListener.count();
                if (isOK) {
                    showMessage("Deverloper mode already.");
                }
                break;
            case R.id.rl_resolution:
            case R.id.video_play_quality_display:
            case R.id.iv_quality_brag:
                // The quality popup and its labels are each built once. This activity is the
                // popup's row listener, so row taps arrive in onItemClick(AdapterView...).
                if (mQualityPopupWindow == null) {
                    mQualityPopupWindow = new ResolutionPopupWindow();
                }
                if (mQualityArray == null) {
                    refreshArrayList();
                }
                mQualityPopupWindow.init(this, mQualityArray, this, currentSelectedPosition);
                mQualityPopupWindow.showAsDropDown(mResolutionDisplay,
                        currentSelectedPosition);
                break;
            case R.id.rl_mode:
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
            case R.id.video_play_calldevice:
                clickCallDevice();
                break;
            case R.id.video_play_talkback:
                clickTalkback(mIsSelected);
                break;
            case R.id.video_play_setting:
                clickSetting(mIsSelected);
                break;
            case R.id.toppest_layout:
                clickBackground();
                break;
            // The cancel button inside the call dialog, wired in getAlertDialog; the stop reply
            // arrives as MSG_RECEIVE_STOP_DEVICE_CALL_RESPOND.
            case R.id.tv_cancel_call:
                cancelCallDialog();
                showLoadingDialog(getString(R.string.call_device_stoping));
                if (isCalling) {
                    stopCallDevice();
                }
                break;
            // The relink overlay shown after a failed or lost connection.
            case R.id.layout_relink:
                refreshRequest();
                break;
        }
    }

    /**
     * Mode popup rows 0, 1 and 2 are auto, day and night, the order of mModeArray. Each row shows
     * a loading dialog and sends the mode request, whose reply is HANDLER_SET_MODE.
     * currentModePosition marks the current row.
     */
    private void clickModeSetItem() {
        if (mModePopupWindow == null) {
            mModePopupWindow = new ModePopupWindow();
        }
        if (mModeArray == null) {
            refresh1ArrayList();
        }
        mModePopupWindow.init(this, mModeArray, new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                    long arg3) {
                switch (arg2) {
                    case 0:
                        showLoadingDialog(getString(R.string.set_mode_auto));
                        if (mP2PAVClient != null) {
                            mP2PAVClient.sendIOCtrl(HandlerType.HANDLER_SET_MODE, P2PType.IOTYPE_USER_IPCAM_MODEL_SET_REQ, ModeType.MODEL_SET_AUTO, false);
                        } else {
                            LogUtil.e(TAG,
                                    "video_mode_auto---mP2PAVClient is null");
                        }
                        break;

                    case 1:
                        showLoadingDialog(getString(R.string.set_mode_day));
                        if (mP2PAVClient != null) {
                            mP2PAVClient.sendIOCtrl(HandlerType.HANDLER_SET_MODE, P2PType.IOTYPE_USER_IPCAM_MODEL_SET_REQ, ModeType.MODEL_SET_DAY, false);
                        } else {
                            LogUtil.e(TAG,
                                    "video_mode_day---mP2PAVClient is null");
                        }
                        break;
                    case 2:
                        showLoadingDialog(getString(R.string.set_mode_night));
                        if (mP2PAVClient != null) {
                            mP2PAVClient.sendIOCtrl(HandlerType.HANDLER_SET_MODE, P2PType.IOTYPE_USER_IPCAM_MODEL_SET_REQ, ModeType.MODEL_SET_NIGHT, false);
                        } else {
                            LogUtil.e(TAG,
                                    "video_mode_night---mP2PAVClient is null");
                        }
                        break;
                    default:
                        break;
                }
                mModePopupWindow.dismiss();
            }
        }, currentModePosition);
        mModePopupWindow.showAsDropDown(mModeDisplay, currentModePosition);

    }

    private void refresh1ArrayList() {
        mModeArray = new String[3];
        mModeArray[0] = getString(R.string.mode_auto_radio);
        mModeArray[1] = getString(R.string.mode_day_radio);
        mModeArray[2] = getString(R.string.mode_night_radio);
    }

    /**
     * Row 0 is always auto, and rows 1 to 3 map to resolution codes 1 to 3. On 1080P devices the
     * labels shift up one step, so code 1 reads HD, code 2 high and code 3 middle.
     * initConfiguration and handleSetResolution use the same shift.
     */
    private void refreshArrayList() {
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

    // toggles between vertical mirror and the default orientation
    private void clickRotateView() {
        // Any state other than 2, including 1, 3 and the initial -1, goes to vertical. mMirrorMode
        // changes before the reply, so a second tap already toggles back.
        if (mMirrorMode != 2) {
            showLoadingDialog(getString(R.string.verical_mirror));
            mMirrorMode = 2;
            if (mP2PAVClient != null) {
                mP2PAVClient.sendIOCtrl(HandlerType.HANDLER_SET_MIRROR, P2PType.IOTYPE_USER_IPCAM_ROTATE_SET_REQ, MirrorType.MIRROR_VERTICAL, false);
            } else {
                LogUtil.e(TAG, "mP2PAVClient is null");
            }
        } else {
            showLoadingDialog(getString(R.string.default_mode));
            mMirrorMode = 0;
            if (mP2PAVClient != null) {
                mP2PAVClient.sendIOCtrl(HandlerType.HANDLER_SET_MIRROR, P2PType.IOTYPE_USER_IPCAM_ROTATE_SET_REQ, MirrorType.MIRROR_ORIGINAL, false);
            } else {
                LogUtil.e(TAG, "mP2PAVClient is null");
            }
        }
    }

    /**
     * Does nothing until a client exists. It flips the "video_sound" preference together with the
     * jitter buffer's audio and the toolbar icon; the drawer's mSoundSwitch is not changed.
     */
    private void clickAudioSwitch() {
        if (mP2PAVClient != null) {
            boolean videoSound = MyPlayerSharedPreference.getInstance()
                    .getBooleanValue("video_sound");
            if (videoSound == true) {
                mVideoJitterBuffer.setAudio(false);
                MyPlayerSharedPreference.getInstance().setBooleanValue(
                        "video_sound", false);
                mAudioSwitch.setImageResource(R.drawable.icon_jingyin);
            } else {
                mVideoJitterBuffer.setAudio(true);
                MyPlayerSharedPreference.getInstance().setBooleanValue(
                        "video_sound", true);
                mAudioSwitch.setImageResource(R.drawable.icon_yousheng);
            }
        }
    }

    /**
     * The send result of the request returns as MSG_RECEIVE_DEVICE_CALL_RESPOND. A later
     * MSG_RECEIVE_DEVICE_CALL_REQUEST says whether the device rings, and
     * MSG_RECEIVE_DEVICE_CALL_ANSWER ends the ringing, with 30- and 35-second timeouts between
     * them. The loading dialog appears even while a call is under way.
     */
    private void clickCallDevice() {
        showLoadingDialog(getString(R.string.call_device_waitting));
        if (mP2PAVClient != null) {
            if (!isCalling) {
                isCalling = true;
                mCallDevice.setImageResource(R.drawable.img_videoplay_calldevice_selected);
                mP2PAVClient.sendIOCtrl(MSG_RECEIVE_DEVICE_CALL_RESPOND, P2PType.IOTYPE_USER_IPCAM_CALLDEVICE_REQ);
            }
        } else {
            LogUtil.e(TAG, "click_call_device---mP2PAVClient is null");
        }
    }

    /**
     * Acts only while a call is under way, and the reply arrives as
     * MSG_RECEIVE_STOP_DEVICE_CALL_RESPOND. It is called from the cancel button, clickBackBtn and
     * surfaceDestroyed.
     */
    private void stopCallDevice() {
        if (isCalling) {
            isCalling = false;
            mCallDevice.setImageResource(R.drawable.img_videoplay_calldevice_normal);
            mP2PAVClient.sendIOCtrl(MSG_RECEIVE_STOP_DEVICE_CALL_RESPOND, P2PType.IOTYPE_USER_IPCAM_CALLDEVICE_STOP_REQ);
        }
    }

    /**
     * Neither back nor an outside touch dismisses the dialog, so only its cancel button, a reply
     * or a timeout closes it. It also stores tvCancel and animationDrawable, which showCallDialog
     * and cancelCallDialog reuse.
     */
    private CustomDialog getAlertDialog() {
        ViewGroup layout = (ViewGroup) mLayoutInflater.inflate(
                R.layout.dialog_call_device, null);
        tvCancel = (TextView) layout.findViewById(R.id.tv_cancel_call);
        donghuaImg = (ImageView) layout.findViewById(R.id.image_donghua);
        CustomDialog mAlertDialog = new CustomDialog(this,
                R.style.translucent_dialog);

        mAlertDialog.setContentView(layout);

        mAlertDialog.setCanceledOnTouchOutside(false);
        mAlertDialog.setCancelable(false);
        tvCancel.setOnClickListener(this);
        donghuaImg.setImageResource(R.anim.anim_call_device);
        animationDrawable = (AnimationDrawable) donghuaImg.getDrawable();
        animationDrawable.start();
        return mAlertDialog;
    }

    private void cancelCallDialog() {
        // animationDrawable is assigned in the same getAlertDialog call as callDeviceDialog, so it
        // is set whenever this branch runs.
        if (callDeviceDialog != null) {
            animationDrawable.stop();
            callDeviceDialog.cancel();
        }
    }

    private void showCallDialog() {
        if (callDeviceDialog == null) {
            callDeviceDialog = getAlertDialog();
        }
        callDeviceDialog.show();
        animationDrawable.start();
    }

    /**
     * The microphone level bar is an inline layout, not a dialog; showRecordImage sets its icon.
     */
    private void showRecordDialog() {
        mMicVolume.setVisibility(View.VISIBLE);
    }

    private void cancelRecordDialog() {
        mMicVolume.setVisibility(View.GONE);
    }

    private CustomDialog getRecordAlertDialog() {
        ViewGroup layout = (ViewGroup) mLayoutInflater.inflate(
                R.layout.dialog_camera_record, null);
        recordImg = (ImageView) layout.findViewById(R.id.iv_record_size);
        CustomDialog mAlertDialog = new CustomDialog(this,
                R.style.translucent_dialog);

        mAlertDialog.setContentView(layout);

        mAlertDialog.setCanceledOnTouchOutside(false);
        mAlertDialog.setCancelable(false);
        return mAlertDialog;
    }

    /**
     * Duplex toggle. A first tap shows "click to stop" and schedules HANDLER_START_TALKBACK 1000
     * ms later. A second tap within that second removes the pending start. A later second tap
     * sends the stop at once if the start was accepted; otherwise it schedules
     * HANDLER_STOP_TALKBACK 3000 ms later, which stops only if the start has been accepted by
     * then.
     */
    private void clickTalkback(boolean isSelected) {
        mTalkback.setSelected(isSelected);
        if (isSelected) {
            if (!mIsTalkbacking && mIsTalkbackEnd) {
                mTalkback.setText(getResources().getString(
                        R.string.click_to_stop));
                mTalkback
                        .setBackgroundResource(R.drawable.img_videoplay_talkback2_selected);
                lastTouchTime = System.currentTimeMillis();
                mIsTalkbackEnd = false;
                mHandler.sendEmptyMessageDelayed(HANDLER_START_TALKBACK,
                        1000);
                showRecordDialog();
            }
        } else {
            mTalkback.setText(getResources().getString(R.string.click_to_talk));
            mTalkback
                    .setBackgroundResource(R.drawable.img_videoplay_talkback2_normal);
            cancelRecordDialog();

            // Example: taps 600 ms apart remove the start message before it fires, so the device
            // hears nothing; taps 1500 ms apart find the start already sent.
            if (System.currentTimeMillis() - lastTouchTime < 1000) {
                mIsTalkbackEnd = true;
                mHandler.removeMessages(HANDLER_START_TALKBACK);
                startDismissTimer();
            } else {
                if (mIsTalkbacking) {
                    mP2PAVClient.sendIOCtrl(HandlerType.HANDLER_TALKBACK_STOP, P2PType.IOTYPE_USER_IPCAM_SPEAKERSTOP, 2, true);
                } else {
                    Message msg = mHandler.obtainMessage();
                    msg.what = HANDLER_STOP_TALKBACK;
                    mHandler.sendMessageDelayed(msg, 3000);
                }
            }
        }
    }

    private void clickSetting(boolean isSelected) {
        mSetting.setSelected(isSelected);
        if (isSelected) {
            mSlidingMenu.showMenu();
        } else {
            mSlidingMenu.showContent();
        }
    }

    /**
     * Tapping the relink overlay starts a new connection and enables the controls at once; a
     * failed connect disables them again in HANDLER_CONNECT_DEVICE.
     */
    private void refreshRequest() {
        initIPCamera();
        mRefreshView.setVisibility(View.GONE);
        enableViews();
    }

    /**
     * Both handlers are created on the main thread in onCreate, so every message runs on the UI
     * thread, even one sent from a network or worker thread. mHandler receives device and timer
     * events; mRecordHandler receives device manager results.
     */
    private void createHandler() {
        mHandler = new Handler() {
            // Holds the integer result of the message being handled and is shared by all the cases
            // below.
            int result;

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case HANDLER_DISMISS_DIALOG:
                        dismissLoadingDialog();
                        break;
                    // Literal 98 closes the loading dialog and, while recording, stops it with the
                    // failure flag, which shows record_fail.
                    case 98:
                        dismissLoadingDialog();
                        stopRecordWhenExit(true);
                        break;
                    // Both codes carry the timer text as a String in msg.obj.
                    case 91:
                        mRecTime.setText((String) msg.obj);
                        break;
                    case MSG_UPDATE_STOP_WATCH:
                        mRecTime.setText((String) msg.obj);
                        break;
                    // msg.obj is 1 on success. Success marks the camera as playing, shows a
                    // caching dialog that HANDLER_VIDEO_READY closes, and enables the controls
                    // unless the history panel is open. It also resumes a recording with a red
                    // timer and starts automatic resolution. Failure shows the relink overlay and
                    // releases the device on a worker thread, as every deinitDevice call in this
                    // class does.
                    case HandlerType.HANDLER_CONNECT_DEVICE:
                        result = (Integer) msg.obj;
                        if (result == 1) {
                            Utils.setIsplayCamera(1);
                            showLoadingDialog(getString(R.string.cache_data));
                            mIsConnectSuccess = true;
                            if (!mSlidingUpLayout.isPanelExpanded()) {
                                enableViews();
                            }
                            if (isRecording) {
                                mRecTime.setTextColor(Color.RED);
                                continueRecord();
                            }
                            mP2PAVClient.getSessionCheckStatus();
                            mP2PAVClient.startAutoResolution();
                            analyticsP2pmodel();

                        } else {
                            mIsConnectSuccess = false;
                            dismissLoadingDialog();
                            showMessage(getString(R.string.link_fail));
                            mRefreshView.setVisibility(View.VISIBLE);
                            disableViews();
                            ThreadUtil.getInstance().execute(new Runnable() {

                                @Override
                                public void run() {
                                    mP2PAVClient.deinitDevice();
                                }
                            });
                        }
                        break;
                    // msg.obj is the confirmed mode 1, 2 or 3, and the popup row is result % 3, so
                    // auto 3 gives row 0. Any other value is a failure: the previous mode's radio
                    // is rechecked with mConfModeFlag set, so the recheck is not sent again. The
                    // toolbar icon is set by dealSetMode, not here.
                    case HandlerType.HANDLER_SET_MODE:
                        dismissLoadingDialog();
                        result = (Integer) msg.obj;
                        currentModePosition = result % 3;
                        if (result == 1) {
                            mCurrentMode = 1;
                        } else if (result == 2) {
                            mCurrentMode = 2;
                        } else if (result == 3) {
                            mCurrentMode = 3;
                        } else {
                            showMessage(getString(R.string.set_fail));
                            mConfModeFlag = FLAG_GET_CONF_OK;
                            switch (mCurrentMode) {
                                case 1:
                                    mModeDay.setChecked(true);
                                    break;
                                case 2:
                                    mModeNight.setChecked(true);
                                    break;
                                case 3:
                                    mModeAuto.setChecked(true);
                                    break;
                            }
                        }
                        break;
                    // Codes 1 to 4 mean success and set the popup row to result % 4;
                    // handleSetResolution updates the label. Any other value resets the jitter
                    // buffer's resolution flag and rechecks the previous radio with mConfResoFlag
                    // set.
                    case HandlerType.HANDLER_SET_RESOLUTION:
                        dismissLoadingDialog();
                        result = (Integer) msg.obj;
                        currentSelectedPosition = result % 4;
                        if (result != 1 && result != 2 && result != 3
                                && result != 4) {
                            mVideoJitterBuffer.renewResolutionFlag();
                            dismissLoadingDialog();
                            showMessage(getString(R.string.set_fail));
                            mConfResoFlag = FLAG_GET_CONF_OK;
                            switch (mCurrentResolution) {
                                case 1:
                                    mQualityHigh.setChecked(true);
                                    break;
                                case 2:
                                    mQualityMiddle.setChecked(true);
                                    break;
                                case 3:
                                    mQualityLow.setChecked(true);
                                    break;
                                case 4:
                                    mQualityAuto.setChecked(true);
                                    break;
                            }
                        }
                        break;
                    // Reports the outcome of the snapshot that clickScreenShot already announced.
                    case HandlerType.HANDLER_SNAP:
                        result = (Integer) msg.obj;
                        if (result == 1) {
                            showMessage(getString(R.string.snap_success));
                        } else {
                            showMessage(getString(R.string.snap_fail));
                        }
                        break;
                    // obj 1 shows the timer; a failure hides and zeroes the timer if it was shown.
                    case HandlerType.HANDLER_REC_START:
                        result = (Integer) msg.obj;
                        if (result == 1) {
                            showMessage(getString(R.string.record_start_success));
                            mRecTime.setVisibility(View.VISIBLE);
                        } else {
                            showMessage(getString(R.string.record_start_fail));
                            if (mRecTime.getVisibility() == View.VISIBLE) {
                                mRecTime.setVisibility(View.GONE);
                                mRecTime.setText("00:00:00");
                            }
                        }
                        break;
                    // Only a successful stop hides and zeroes the timer; after a failed stop it
                    // stays as it was.
                    case HandlerType.HANDLER_REC_STOP:
                        result = (Integer) msg.obj;
                        if (result == 1) {
                            showMessage(getString(R.string.record_stop_success));
                            mRecTime.setVisibility(View.GONE);
                            mRecTime.setText("00:00:00");
                        } else {
                            showMessage(getString(R.string.record_stop_fail));
                        }
                        break;
                    // The device's answer to SPEAKERSTART. A result other than 1 ends the cycle so
                    // the button can start again; audio itself starts only in
                    // HANDLER_SPEAKERSTART_REQ.
                    case HandlerType.HANDLER_TALKBACK_START:
                        result = (Integer) msg.obj;
                        if (result != 1) {
                            mIsTalkbackEnd = true;
                            showMessage(getString(R.string.talkback_start_fail));
                        }
                        break;
                    // A failed stop is sent again at once, so this repeats until the device
                    // reports 1.
                    case HandlerType.HANDLER_TALKBACK_STOP:
                        result = (Integer) msg.obj;
                        if (result == 1) {
                            showMessage(getString(R.string.talkback_stop_success));
                            mIsTalkbackEnd = true;
                            mIsTalkbacking = false;
                            mP2PAVClient.stopTalkback();
                        } else {
                            mP2PAVClient.sendIOCtrl(HandlerType.HANDLER_TALKBACK_STOP, P2PType.IOTYPE_USER_IPCAM_SPEAKERSTOP, 2, true);
                        }
                        break;
                    // The jitter buffer exists only from here on, and recording, snapshots and the
                    // audio switch depend on it.
                    case HandlerType.HANDLER_VIDEO_READY:
                        dismissLoadingDialog();
                        mVideoJitterBuffer = mP2PAVClient.getVideoJitterBuf();
                        break;
                    // msg.obj is divided by 1024 with integer division, so 3000 shows as "2KB/S".
                    // A speed of 0 triggers a session status check, which may tear the connection
                    // down.
                    case HandlerType.HANDLER_UPDATE_P2P_SPEED:
                        int mP2PVel = (Integer) msg.obj;
                        if (mP2PVel == 0) {
                            int sessionStatus = mP2PAVClient
                                    .getSessionCheckStatus();
                            dealSessionStatus(sessionStatus);
                        }
                        mP2PVelocity.setText(mP2PVel / 1024 + "KB/S");
                        break;
                    // arg1 is the mode, arg2 the resolution, obj the previous resolution, and the
                    // bundle's "MIRROR_MODE" the mirror code. All three flags are set before
                    // initConfiguration checks the radios, so those changes are not echoed to the
                    // device. Example: mode 3 and resolution 2 give popup rows 0 and 2.
                    case HandlerType.HANDLER_GET_DEVICE_CONF:
                        mConfModeFlag = FLAG_GET_CONF_OK;
                        mConfResoFlag = FLAG_GET_CONF_OK;
                        mConfRotateFlag = FLAG_GET_CONF_OK;

                        mCurrentMode = msg.arg1;
                        mCurrentResolution = msg.arg2;
                        mPreResolution = (Integer) msg.obj;
                        currentSelectedPosition = mCurrentResolution % 4;
                        currentModePosition = mCurrentMode % 3;

                        mMirrorMode = msg.getData().getInt("MIRROR_MODE");
                        initConfiguration(msg.arg1, msg.arg2, mMirrorMode);
                        break;
                    // The jitter buffer's resolution flag is reset before the device's verdict in
                    // arg1 is applied.
                    case HandlerType.HANDLER_SET_RESOLUTION_REQ:
                        mVideoJitterBuffer.renewResolutionFlag();
                        handleSetResolution(msg.arg1);
                        break;
                    // Disconnected; after a history item was tapped its playback opens.
                    case HANDLER_DISCONNECT_DEVICE:
                        LogUtil.d(TAG, "HANDLER_DISCONNECT_DEVICE");
                        if (mIsClickHistoryItem) {
                            gotoRecordPlayActivity();
                        }
                        break;
                    // obj 0 means accepted: the phone vibrates for 200 ms, talkback is marked
                    // running and audio sending starts. obj 1 means busy: the cycle ends and a
                    // duplex button returns to idle. Other values change nothing.
                    case HandlerType.HANDLER_SPEAKERSTART_REQ:
                        result = (Integer) msg.obj;
                        if (result == 0) {
                            showMessage(getString(R.string.talkback_start_success));
                            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                            vibrator.vibrate(200);

                            mIsTalkbacking = true;
                            mP2PAVClient.startTalkback();
                        } else if (1 == result) {
                            mIsTalkbackEnd = true;
                            showMessage(getString(R.string.talkback_line_busy));
                            if (FunctionConfigManager.getInstance()
                                    .isDuplexTalkback()) {
                                mTalkback.setText(R.string.click_to_talk);
                                cancelRecordDialog();
                                mTalkback
                                        .setBackgroundResource(R.drawable.img_videoplay_talkback2_normal);
                            }
                        }
                        break;
                    case HandlerType.HANDLER_SET_MODE_REQ:
                        dealSetMode(msg.arg1);
                        break;
                    case HandlerType.HANDLER_SET_MIRROR_REQ:
                        dealSetMirror(msg.arg1);
                        break;
                    // Reply to a mirror command. Only 0 (original) and 2 (vertical) get an icon
                    // here, which are the two states clickRotateView toggles between; 1 and 3 (the
                    // drawer radios) get theirs from the device report, case 24. Any other value
                    // shows a failure.
                    case HandlerType.HANDLER_SET_MIRROR:
                        dismissLoadingDialog();
                        result = (Integer) msg.obj;
                        if (result == 0) {
                            mMirrorMode = 0;
                            mRotateDisplay
                                    .setImageResource(R.drawable.fanzhuan_zc_bg);
                        } else if (result == 2) {
                            mMirrorMode = 2;
                            mRotateDisplay
                                    .setImageResource(R.drawable.fanzhuan_cz_bg);
                        } else if (result != 1 && result != 3) {
                            showMessage(getString(R.string.set_fail));
                        }
                        break;
                    // Stops through clickVideoRecord(false, false), which unlocks quality
                    // switching and deselects the record button without the failure message.
                    case HANDLER_CHECK_SDCARD_STOPRECORD:
                        clickVideoRecord(false, false);
                        break;
                    case HANDLER_CHECK_SDCARD_CAPABILITY:
                        showMessage(getString(R.string.sdcard_capability_low));
                        break;
                    // The timer becomes visible and SD card checks begin; stopRecord ends them.
                    case HANDLER_START_RECORD:
                        LogUtil.w(TAG, "HANDLER_START_RECORD.");
                        mRecTime.setVisibility(View.VISIBLE);
                        mCheckTask.startCheck();
                        break;
                    // Shows the saving dialog and arms message 93 ten seconds later.
                    case HANDLER_STOP_RECORD_START:
                        LogUtil.w(TAG, "HANDLER_STOP_RECORD_START.");
                        showLoadingDialog(getString(R.string.save_record_file));
                        mHandler.sendEmptyMessageDelayed(93, 10000);
                        break;
                    // arg1 1 shows the save folder, and -1 says the clip was too short; any other
                    // value only closes the dialog.
                    case HANDLER_STOP_RECORD_END:
                        LogUtil.w(TAG, "HANDLER_STOP_RECORD_END.");
                        mHandler.removeMessages(93);
                        dismissLoadingDialog();
                        int flag = msg.arg1;
                        if (flag == 1) {
                            showMessage(getString(R.string.video_save_to)
                                    + IPCApplication.HOME_DIR
                                    + "/video/"
                                    + "\n"
                                    + getString(R.string.check_the_app));
                        } else if (flag == -1) {
                            showMessage(getString(R.string.record_too_short));
                        }
                        break;
                    // Armed by HANDLER_STOP_RECORD_START and removed by HANDLER_STOP_RECORD_END;
                    // it deletes the buffer's recording and reports the failure.
                    case 93:
                        // the record file was not saved in time; continues into the dialog dismissal below
                        LogUtil.w(TAG, "HANDLER_STOP_RECORD_DIALOG.");
                        dismissLoadingDialog();
                        mVideoJitterBuffer.deleteRecord();
                        showMessage(getString(R.string.record_fail));
                    case HANDLER_STOP_RECORD_DIALOG:
                        LogUtil.w(TAG, "HANDLER_STOP_RECORD_DIALOG.");
                        dismissLoadingDialog();
                        break;
                    // Forwards arg1 to the device through sendIOCtrl2.
                    case MSG_UPDATE_NET_BANDWIDTH:
                        int velocity = msg.arg1;
                        mP2PAVClient.sendIOCtrl2(P2PType.IOTYPE_USER_IPCAM_NETSATE_APP, velocity);
                        break;
                    // Sent by onDateChanged one second after the last date change. It asks for
                    // records mFirstIdFlag to mFirstIdFlag + 10 and empties both lists at once, so
                    // the strip stays blank until mRecordHandler gets the 1039 reply.
                    case MSG_UPDATE_RECORD_LIST:
                        requestDate = (String) msg.obj;
                        mDeviceManager.getRecordList(mDeviceInfo.getDev_id(),
                                requestDate, mFirstIdFlag,
                                mFirstIdFlag + 10, mToken);
                        showLoadingDialog(getString(R.string.get_record_list));
                        if (!mHistoryDataCache.isEmpty()) {
                            mHistoryDataCache.clear();
                        }
                        if (!mHistoryData.isEmpty()) {
                            mHistoryData.clear();
                        }
                        mListAdapter.notifyDataSetChanged();
                        break;
                    // Sent one second after clickBackBtn starts deinitIPCamera. The worker removes
                    // it once deinit returns, so it fires only if deinit takes longer than that.
                    case HANDLER_QUIT_PLAY:
                        LogUtil.w(TAG, "Quit by unsafe way.");
                        thisFinish();
                        break;
                    case HANDLER_DISMISS_PANEL:
                        dismissPanel();
                        break;
                    // The delayed stop from a talkback cycle; it is sent only if the start has
                    // been accepted by now.
                    case HANDLER_STOP_TALKBACK:
                        if (mIsTalkbacking) {
                            mP2PAVClient.sendIOCtrl(HandlerType.HANDLER_TALKBACK_STOP, P2PType.IOTYPE_USER_IPCAM_SPEAKERSTOP, 2, true);
                        }
                        break;
                    // Fires 1000 ms after a press or tap unless a quick release removed it.
                    case HANDLER_START_TALKBACK:
                        mP2PAVClient.sendIOCtrl(HandlerType.HANDLER_TALKBACK_START, P2PType.IOTYPE_USER_IPCAM_SPEAKERSTART, 2, true);
                        break;
                    // Sent by onKeyDown one second after returning from a history item, to request
                    // the AV stream channel again.
                    case HANDLER_DELAY_ONE_SEC_REQ_CHANNLE:
                        String devId = mDeviceInfo.getDev_id();
                        String macAddr = WifiUtils.getInstance().getMacInString();
                        mDeviceManager.requestP2PChannel(
                                P2PChannel.TYPE_AV_STREAM, devId, macAddr,
                                mToken);
                        break;
                    // msg.obj is a Double level; showRecordImage turns it into one of nine icons.
                    case HandlerType.HANDLER_IPCAM_RECORD_VOLUME:
                        double dV = (Double)msg.obj;
                        LogUtil.d(TAG, "record--volume---result = " + dV);
                        showRecordImage(dV);
                        break;
                    // An obj below 0 means the call request could not be sent, and the call button
                    // resets. Otherwise the device has 30 seconds to answer with
                    // MSG_RECEIVE_DEVICE_CALL_REQUEST before the timeout case resets it.
                    case MSG_RECEIVE_DEVICE_CALL_RESPOND:
                        result = (Integer)msg.obj;
                        LogUtil.d(TAG, "click_call_device---result = " + result);
                        if (result < 0) {
                            dismissLoadingDialog();
                            isCalling = false;
                            mCallDevice.setImageResource(R.drawable.img_videoplay_calldevice_normal);
                            showMessage(getString(R.string.call_device_send_command_failed));
                        } else {
                            mHandler.sendEmptyMessageDelayed(
                                    MSG_WAIT_DEVICE_CALL_RESPOND_TIMEOUT, 30000);
                        }
                        break;
                    // A negative obj keeps the call state and only reports failure. Otherwise the
                    // ring timeout is cancelled, and the dialog and the local ring stop.
                    case MSG_RECEIVE_STOP_DEVICE_CALL_RESPOND:
                        LogUtil.d(TAG, "click_stop_call_device---result = " + result);
                        dismissLoadingDialog();
                        result = (Integer)msg.obj;
                        if (result < 0) {
                            showMessage(getString(R.string.call_device_stop_failed));
                        } else {
                            mHandler.removeMessages(MSG_WAIT_SHUTDOWN_DEVICE_RING_TIMEOUT);
                            cancelCallDialog();
                            isCalling = false;
                            mCallDevice.setImageResource(R.drawable.img_videoplay_calldevice_normal);
                            mCameraRingSetting.stopRingPlay();
                        }
                        break;
                    // Cancels the 30-second wait. arg1 0 means the device refused; arg1 1 opens
                    // the call dialog, plays the ring type from arg2 and arms a 35-second limit on
                    // ringing.
                    case MSG_RECEIVE_DEVICE_CALL_REQUEST:
                        mHandler.removeMessages(MSG_WAIT_DEVICE_CALL_RESPOND_TIMEOUT);
                        dismissLoadingDialog();
                        result = msg.arg1;
                        LogUtil.d(TAG, "click_call_device_req---result = " + result);
                        if (result == 0) {
                            showMessage(getString(R.string.call_device_respond_failed));
                            isCalling = false;
                            mCallDevice.setImageResource(R.drawable.img_videoplay_calldevice_normal);
                        } else if (result == 1) {
                            int iRingType = msg.arg2;
                            showCallDialog();
                            mCameraRingSetting.ringPlayer(iRingType, false);
                            mHandler.sendEmptyMessageDelayed(
                                    MSG_WAIT_SHUTDOWN_DEVICE_RING_TIMEOUT, 35000);
                        }
                        break;
                    // arg1 0 reports a timeout and 1 a pickup; either way the call state ends
                    // here.
                    case MSG_RECEIVE_DEVICE_CALL_ANSWER:
                        mHandler.removeMessages(MSG_WAIT_SHUTDOWN_DEVICE_RING_TIMEOUT);
                        cancelCallDialog();
                        result = msg.arg1;
                        LogUtil.d(TAG, "click_call_device_answer---result = " + result);
                        if (result == 0) {
                            mCameraRingSetting.stopRingPlay();
                            showMessage(getString(R.string.device_call_timeout));
                        } else if (result == 1) {
                            mCameraRingSetting.stopRingPlay();
                            showMessage(getString(R.string.call_device_receiver_success));
                        }
                        isCalling = false;
                        mCallDevice.setImageResource(R.drawable.img_videoplay_calldevice_normal);
                        break;
                    // Fires when no call request arrives within 30 seconds of a successful send.
                    case MSG_WAIT_DEVICE_CALL_RESPOND_TIMEOUT:
                        dismissLoadingDialog();
                        showMessage(getString(R.string.call_device_respond_failed));
                        isCalling = false;
                        mCallDevice.setImageResource(R.drawable.img_videoplay_calldevice_normal);
                        break;
                    // Fires when ringing lasts 35 seconds without an answer or a stop.
                    case MSG_WAIT_SHUTDOWN_DEVICE_RING_TIMEOUT:
                        cancelCallDialog();
                        mCameraRingSetting.stopRingPlay();
                        isCalling = false;
                        mCallDevice.setImageResource(R.drawable.img_videoplay_calldevice_normal);
                        showMessage(getString(R.string.device_call_timeout));
                        break;
                }
                super.handleMessage(msg);
            }
        };

        // Receives device manager results, with what 1039 for a record list and 1049 for a channel
        // request, plus REQUEST_AV_CHANNEL_RETRY.
        mRecordHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                int what = msg.what;
                if (1039 == what) {
                    dismissLoadingDialog();
                    // responseMsgAndShowError decides whether the reply succeeded; when it returns
                    // false, the list is left as it was.
                    if (!responseMsgAndShowError(msg)) {
                        return;
                    }
                    Object resultObject = msg.obj;
                    if (resultObject instanceof GetRecordListResult) {
                        GetRecordListResult recordResult = (GetRecordListResult) resultObject;
                        // Paging example: with a total of "25" and ten rows per page, the strip
                        // gets 10 rows plus "next". Each later page first removes the trailing
                        // "next" row, then appends, and adds "next" back while the count is short
                        // of 25.
                        if (!mHistoryDataCache.isEmpty()) {
                            mHistoryDataCache.clear();
                        }
                        if (recordResult.getRecordList() != null) {
                            mHistoryDataCache = recordResult.getRecordList();
                        }
                        // An empty page removes a trailing "next" row and ends paging.
                        if (mHistoryDataCache.isEmpty()) {
                            if (!mHistoryData.isEmpty()) {
                                mHistoryData.remove((mHistoryData.size() - 1));
                                mHaveMoreFlag = false;
                            }
                            mHaveMoreFlag = false;
                            showMessage(getString(R.string.no_data_please_retry));
                        } else {
                            // The cursor moves to the fs_id of the page's last record;
                            // clickHistoryItem asks for the next page starting one past it.
                            mFirstIdFlag = mHistoryDataCache.get(
                                    mHistoryDataCache.size() - 1)
                                    .getFs_id();
                            if ((!mHistoryData.isEmpty()) && mHistoryData.size() > 0) {
                                mHistoryData.remove((mHistoryData.size() - 1));
                            }
                            mHistoryData.addAll(mHistoryDataCache);
                            // getTotal must be a decimal string; anything else makes parseInt
                            // throw on the main thread.
                            int totalSize = Integer.parseInt(recordResult.getTotal());
                            if (totalSize != mHistoryData.size()) {
                                RecordInfo recordInfo = new RecordInfo();
                                recordInfo.setName(getString(R.string.xlistview_header_hint_normal));
                                recordInfo.setFileName("next");
                                mHistoryData.add(recordInfo);
                                mHaveMoreFlag = true;
                            } else {
                                mHaveMoreFlag = false;
                            }
                        }
                        mListAdapter.notifyDataSetChanged();
                    }

                } else if (REQUEST_AV_CHANNEL_RETRY == what) {
                    // Repeats the same channel request that initIPCamera makes.
                    String devId = mDeviceInfo.getDev_id();
                    String macAddr = WifiUtils.getInstance().getMacInString();
                    mDeviceManager.requestP2PChannel(
                            P2PChannel.TYPE_AV_STREAM, devId, macAddr,
                            mToken);
                } else if (1049 == what) {
                    // A failed channel reply shows the relink overlay and disables the controls;
                    // the result codes are only logged.
                    Object obj = msg.obj;
                    if (!responseMsgAndShowError(msg, true)) {
                        dismissLoadingDialog();
                        if (obj instanceof RequestP2PChannelResult) {
                            RequestP2PChannelResult result = (RequestP2PChannelResult) obj;
                            if (P2PChannel.TYPE_AV_STREAM.toString().equals(result.getType())
                                    && "30220139".equals(result
                                    .getResultCode())) {
                                String resultCode = result
                                            .getResultCode();
                                    if ("30220139"
                                            .equals(resultCode)) {
                                        LogUtil.w(TAG,
                                                "RequestP2PChannelResult AV stream fail, retry after 1000.");
                                    } else if ("30220145"
                                            .equals(resultCode)) {
                                        LogUtil.w(TAG,
                                        "RequestP2PChannelResult exceed maximum num");
                                    }
                            }
                        }
                        mRefreshView.setVisibility(View.VISIBLE);
                        disableViews();
                        return;
                    }
                    if (obj instanceof RequestP2PChannelResult) {
                        RequestP2PChannelResult result = (RequestP2PChannelResult) obj;
                        // Only a successful AV stream result starts the connection, and initDevice
                        // reports back on mHandler under HANDLER_CONNECT_DEVICE.
                        if (result.isOK()
                                && P2PChannel.TYPE_AV_STREAM.toString().equals(result
                                .getType())) {
                            showLoadingDialog(getString(R.string.loading));
                            mP2PAVClient = P2PAVClient.getInstance();
                            Log.e("ceshi", "mP2PAVClient.initDevice");
                            mP2PAVClient.initDevice(mP2Puid, 3,
                                    mSurfaceHolder, mHandler, HandlerType.HANDLER_CONNECT_DEVICE);

                        }
                    }
                }
                super.handleMessage(msg);
            }
        };
        // mCheckTask reports on mHandler and mDeviceManager on mRecordHandler, so both handlers
        // must exist before these are built.
        mCheckTask = new CheckSDCardCapability(mHandler);
        mDeviceManager = ManagerFactory.createDeviceManager(mRecordHandler);
    }

    /**
     * Maps the transport mode byte 0, 1 or 2 to "p2p", "Relay" or "Lan", and any other value to
     * "unknow". The result is logged once per successful connect.
     */
    private void analyticsP2pmodel() {
        byte p2pMode = RTPPackageStatics.getInstance().getP2pMode();
        String mode = "unknow";
        switch (p2pMode) {
            case 0:
                mode = "p2p";
                break;
            case 1:
                mode = "Relay";
                break;
            case 2:
                mode = "Lan";
                break;
            default:
                break;
        }

        Map<String, String> map = new HashMap<String, String>();
        map.put("p2pMode", mode);
        AnalyticsUtil.getInstance().logEvent(this, AnalyticsEvent.TAG_MODULE_PLAY_P2PMODEL, map);
    }

    /**
     * Applies the configuration the device reported: mode 1 day, 2 night, 3 auto; resolution 1 to
     * 4 with the 1080P label shift of refreshArrayList; mirror 0 to 3. Values outside these ranges
     * leave the matching views unchanged. Callers must set the mConf flags first, because
     * setChecked reaches onCheckedChanged.
     */
    private void initConfiguration(int mode, int resolution, int mirror) {
        switch (mode) {
            case 1:
                mModeDay.setChecked(true);
                mModeDisplay.setImageResource(R.drawable.icon_baitian);
                break;
            case 2:
                mModeNight.setChecked(true);
                mModeDisplay.setImageResource(R.drawable.icon_yewan);
                break;
            case 3:
                mModeAuto.setChecked(true);
                mModeDisplay.setImageResource(R.drawable.icon_zidong);
                break;
        }
        switch (resolution) {
            case 1:
                mQualityHigh.setChecked(true);
                if (FunctionConfigManager.getInstance().is1080PDevice()) {
                    mResolutionDisplay.setText(R.string.quality_hd);
                } else {
                    mResolutionDisplay.setText(R.string.quality_high);
                }
                break;
            case 2:
                mQualityMiddle.setChecked(true);
                if (FunctionConfigManager.getInstance().is1080PDevice()) {
                    mResolutionDisplay.setText(R.string.quality_high);
                } else {
                    mResolutionDisplay.setText(R.string.quality_middle);
                }
                break;
            case 3:
                mQualityLow.setChecked(true);
                if (FunctionConfigManager.getInstance().is1080PDevice()) {
                    mResolutionDisplay.setText(R.string.quality_middle);
                } else {
                    mResolutionDisplay.setText(R.string.quality_low);
                }
                break;
            case 4:
                mQualityAuto.setChecked(true);
                mResolutionDisplay.setText(R.string.quality_auto);
                break;
        }
        switch (mirror) {
            case 0:
                mRotateOriginal.setChecked(true);
                mRotateDisplay.setImageResource(R.drawable.fanzhuan_zc_bg);
                break;
            case 1:
                mRotateMirrored.setChecked(true);
                mRotateDisplay.setImageResource(R.drawable.rotate_mirrored_normal);
                break;
    
            case 2:
                mRotateFlipped.setChecked(true);
                mRotateDisplay.setImageResource(R.drawable.fanzhuan_cz_bg);
                break;
            case 3:
                mRotateMirroredFlipped.setChecked(true);
                mRotateDisplay.setImageResource(R.drawable.rotate_mirrored_flipped_normal);
                break;
        }
    }

    /**
     * Defaults are sound off, device name shown and time shown.
     */
    private void initSetting() {
        boolean isOpenSound = MyPlayerSharedPreference.getInstance()
                .getBooleanValue("video_sound", false);
        mSoundSwitch.setChecked(isOpenSound, false);
        boolean isShowDevName = MyPlayerSharedPreference.getInstance()
                .getBooleanValue("show_device_name", true);
        mShowAlias.setChecked(isShowDevName);
        boolean isShowTime = MyPlayerSharedPreference.getInstance()
                .getBooleanValue("show_time", true);
        mShowDate.setChecked(isShowTime);
    }

    /**
     * With no network, dialog 1 opens; on mobile data, dialog 2 opens. The dialog's OK requests
     * the channel anyway, and its cancel ends the process. On other networks the request goes out
     * at once, and its reply arrives on mRecordHandler as 1049.
     */
    private void initIPCamera() {
        if (!WifiUtils.getInstance().isNetworkConnected()) {
            mCustomDialog.show(1, getString(R.string.network_prompt),
                    getString(R.string.no_network_prompt));
        } else if (WifiUtils.getInstance().isMobileConnected()) {
            mCustomDialog.show(2, getString(R.string.network_prompt),
                    getString(R.string.mobile_network_prompt));
        } else {
            showLoadingDialog(getString(R.string.connect_device));
            String devId = mDeviceInfo.getDev_id();
            String macAddr = WifiUtils.getInstance().getMacInString();
            mDeviceManager.requestP2PChannel(
                    P2PChannel.TYPE_AV_STREAM, devId, macAddr,
                    mToken);
        }
    }

    /**
     * On a worker thread: stops automatic resolution, releases the device, removes the
     * HANDLER_QUIT_PLAY message, then finishes.
     */
    private void deinitIPCamera() {

        ThreadUtil.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                mP2PAVClient.stopAutoResolution();
                mP2PAVClient.deinitDevice();
                mHandler.removeMessages(HANDLER_QUIT_PLAY);
                thisFinish();
            }
        });
    }

    /**
     * isRecording becomes true only when a jitter buffer exists to record into.
     */
    private void startRecord() {
        if (mVideoJitterBuffer != null) {
            isRecording = true;
            mVideoJitterBuffer.startRecord();
        }
    }

    /**
     * flag goes to the jitter buffer, and its result is returned. The timer reset is posted to
     * mRecTime because backStopRecord calls this from a worker thread, where views must not be
     * touched.
     */
    private boolean stopRecord(boolean flag) {
        boolean isRecordSuccess = false;
        if (mVideoJitterBuffer != null) {
            isRecording = false;
            isRecordSuccess = mVideoJitterBuffer.stopRecord(flag);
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

    /**
     * Called from dealSessionStatus when the session is lost; the connect success case calls
     * continueRecord while isRecording is true.
     */
    private void pauseRecord() {
        if (mVideoJitterBuffer != null) {
            mVideoJitterBuffer.pauseRecord();
        }
    }

    private void continueRecord() {
        if (mVideoJitterBuffer != null) {
            mVideoJitterBuffer.continueRecord();
        }
    }

    /**
     * flag true stops as a failed recording with the record_fail message; false stops without it.
     */
    private void stopRecordWhenExit(boolean flag) {
        LogUtil.i(TAG, "isRecording = " + isRecording);
        if (isRecording) {
            clickVideoRecord(false, flag);
        }
    }

    private void snapshot() {
        if (mVideoJitterBuffer != null) {
            mVideoJitterBuffer.snapshot();
        }
    }

    private void resetLoseFlag() {
        if (mVideoJitterBuffer != null) {
            mVideoJitterBuffer.resetLoseFlag();
        }
    }

    /**
     * Creates the home, video, picture and auto-capture folders when they are absent.
     */
    private void checkFile() {
        File homeFolder = new File(IPCApplication.HOME_DIR);
        if (!homeFolder.exists()) {
            homeFolder.mkdirs();
        }

        File videoFolder = new File(
                GlobalConstants.P2PConstatnt.RECORD_LOCAL_PATH);
        if (!videoFolder.exists()) {
            videoFolder.mkdirs();
        }

        File pictureFolder = new File(
                GlobalConstants.P2PConstatnt.PICTURE_LOCAL_PATH);// 照片文件夹路径
        if (!pictureFolder.exists()) {
            pictureFolder.mkdirs();
        }

        File autoCaptureFolder = new File(
                GlobalConstants.P2PConstatnt.AUTO_CAPTURE_LOCAL_PATH);
        if (!autoCaptureFolder.exists()) {
            autoCaptureFolder.mkdirs();
        }
    }

    /**
     * Example: the current code is 2 and the user picks row 1, so mNewResolution is 1. Result 1
     * moves 2 to mPreResolution, sets mCurrentResolution to 1 and shows HD on a 1080P device. A
     * refusal restores the current code's row and radio with mConfResoFlag set. When auto was
     * requested, or nothing yet, and the current code is already 4, nothing changes.
     */
    private void handleSetResolution(int result) {
        if ((-1 == mNewResolution || 4 == mNewResolution) && 4 == mCurrentResolution) {
            LogUtil.i(TAG, "-1 == mNewResolution");
        } else {
            if (1 == result) {
                mPreResolution = mCurrentResolution;
                mCurrentResolution = mNewResolution;

                switch (mNewResolution) {
                    case 1:
                        dismissLoadingDialog();
                        if (FunctionConfigManager.getInstance().is1080PDevice()) {
                            mResolutionDisplay.setText(R.string.quality_hd);
                        } else {
                            mResolutionDisplay.setText(R.string.quality_high);
                        }
                        break;
                    case 2:
                        dismissLoadingDialog();
                        if (FunctionConfigManager.getInstance().is1080PDevice()) {
                            mResolutionDisplay.setText(R.string.quality_high);
                        } else {
                            mResolutionDisplay.setText(R.string.quality_middle);
                        }
                        break;
                    case 3:
                        dismissLoadingDialog();
                        if (FunctionConfigManager.getInstance().is1080PDevice()) {
                            mResolutionDisplay.setText(R.string.quality_middle);
                        } else {
                            mResolutionDisplay.setText(R.string.quality_low);
                        }
                        break;
                    case 4:
                        dismissLoadingDialog();
                        mResolutionDisplay.setText(R.string.quality_auto);
                        break;
                }
            } else {
                currentSelectedPosition = mCurrentResolution % 4;
                showMessage(getString(R.string.refuse_switch_quality));
                dismissLoadingDialog();
                mConfResoFlag = FLAG_GET_CONF_OK;
                switch (mCurrentResolution) {
                    case 1:
                        mQualityHigh.setChecked(true);
                        if (FunctionConfigManager.getInstance().is1080PDevice()) {
                            mResolutionDisplay.setText(R.string.quality_hd);
                        } else {
                            mResolutionDisplay.setText(R.string.quality_high);
                        }
                        break;
                    case 2:
                        mQualityMiddle.setChecked(true);
                        if (FunctionConfigManager.getInstance().is1080PDevice()) {
                            mResolutionDisplay.setText(R.string.quality_high);
                        } else {
                            mResolutionDisplay.setText(R.string.quality_middle);
                        }
                        break;
                    case 3:
                        mQualityLow.setChecked(true);
                        if (FunctionConfigManager.getInstance().is1080PDevice()) {
                            mResolutionDisplay.setText(R.string.quality_middle);
                        } else {
                            mResolutionDisplay.setText(R.string.quality_low);
                        }
                        break;
                    case 4:
                        mQualityAuto.setChecked(true);
                        mResolutionDisplay.setText(R.string.quality_auto);
                        break;
                }
            }
        }
    }

    /**
     * A result equal to mCurrentMode means the device applied the recorded mode, so only the icon
     * is refreshed. A different value means the mode changed elsewhere: the user is told, and the
     * radio, icon and popup row follow, with mConfModeFlag set so the radio change is not sent
     * back.
     */
    private void dealSetMode(int result) {
        LogUtil.i(TAG, "mCurrentMode = " + mCurrentMode);
        LogUtil.i(TAG, "result = " + result);
        dismissLoadingDialog();
        if (mCurrentMode == result) {
            switch (mCurrentMode) {
                case 1:
                    mModeDisplay.setImageResource(R.drawable.icon_baitian);
                    break;
                case 2:
                    mModeDisplay.setImageResource(R.drawable.icon_yewan);
                    break;
                case 3:
                    mModeDisplay.setImageResource(R.drawable.icon_zidong);
                    break;
            }
        } else {
            mCurrentMode = result;
            mConfModeFlag = FLAG_GET_CONF_OK;
            switch (mCurrentMode) {
                case 1:
                    showMessage(getString(R.string.other_switch_mode,
                            getString(R.string.mode_day)));
                    mModeDay.setChecked(true);
                    mModeDisplay.setImageResource(R.drawable.icon_baitian);
                    currentModePosition = 1;
                    break;
                case 2:
                    showMessage(getString(R.string.other_switch_mode,
                            getString(R.string.mode_night)));
                    mModeNight.setChecked(true);
                    mModeDisplay.setImageResource(R.drawable.icon_yewan);
                    currentModePosition = 2;
                    break;
                case 3:
                    showMessage(getString(R.string.other_switch_mode,
                            getString(R.string.mode_auto)));
                    mModeAuto.setChecked(true);
                    mModeDisplay.setImageResource(R.drawable.icon_zidong);
                    currentModePosition = 0;
                    break;
            }
        }
    }

    /**
     * mMirrorMode is set when a request is sent, so a matching report only redraws the icon. Any
     * other value is announced as a change made elsewhere and becomes the new state; the rotate
     * radios are not touched here.
     */
    private void dealSetMirror(int result) {
        LogUtil.i(TAG, "result = " + result);
        dismissLoadingDialog();
        if (mMirrorMode == result) {
            switch (mMirrorMode) {
                case 0:
                    mRotateDisplay.setImageResource(R.drawable.fanzhuan_zc_bg);
                    break;
                case 1:
                    mRotateDisplay.setImageResource(R.drawable.rotate_mirrored_normal);
                    break;
        
                case 2:
                    mRotateDisplay.setImageResource(R.drawable.fanzhuan_cz_bg);
                    break;
                case 3:
                    mRotateDisplay.setImageResource(R.drawable.rotate_mirrored_flipped_normal);
                    break;
            }
        } else {
            mMirrorMode = result;
            switch (mMirrorMode) {
                case 0:
                    showMessage(getString(R.string.other_switch_mode,
                            getString(R.string.default_mode)));
                    mRotateDisplay.setImageResource(R.drawable.fanzhuan_zc_bg);
                    break;
                case 1:
                    showMessage(getString(R.string.other_switch_mode,
                            getString(R.string.horizontal_mirror)));
                    mRotateDisplay.setImageResource(R.drawable.rotate_mirrored_normal);
                    break;
        
                case 2:
                    showMessage(getString(R.string.other_switch_mode,
                            getString(R.string.verical_mirror)));
                    mRotateDisplay.setImageResource(R.drawable.fanzhuan_cz_bg);
                    break;
                case 3:
                    showMessage(getString(R.string.other_switch_mode,
                            getString(R.string.all_mirror)));
                    mRotateDisplay.setImageResource(R.drawable.rotate_mirrored_flipped_normal);
                    break;
            }
        }
    }

    /**
     * The row tag is the position getView set. The last row, while more pages exist, loads the
     * next records and clears the flag again. Any other row stops recording, stores the index and
     * disconnects. With a live connection, deinitDevice runs on a worker thread; otherwise
     * HANDLER_DISCONNECT_DEVICE is posted at once, so playback opens without a disconnect.
     */
    private void clickHistoryItem(View clickView) {
        if (!mIsClickHistoryItem) {
            mIsClickHistoryItem = true;
            int index = (Integer) clickView.getTag();
            if ((index == (mHistoryData.size() - 1)) && mHaveMoreFlag) {
                // get_more
                showLoadingDialog(getString(R.string.submitting));
                mIsClickHistoryItem = false;
                mDeviceManager.getRecordList(
                        mDeviceInfo.getDev_id(), requestDate, mFirstIdFlag + 1,
                        mFirstIdFlag + 10, mToken);
            } else {
                // do play
                stopRecordWhenExit(false);
                mClickedItem = (Integer) clickView.getTag();
                showLoadingDialog(getString(R.string.disconnect));
                if (mIsConnectSuccess) {
                    ThreadUtil.getInstance().execute(new Runnable() {

                        @Override
                        public void run() {
                            mP2PAVClient.deinitDevice();
                        }
                    });
                } else {
                    mHandler.sendEmptyMessage(HANDLER_DISCONNECT_DEVICE);
                }
            }
        }
    }

    /**
     * Any touch on the history handle resets the paging cursor, so the next list request starts
     * from the first page.
     */
    private void dealHistoryEvent(View v, MotionEvent event) {
        mFirstIdFlag = 0;
        if (!v.isSelected()) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                stopDismissTimer();
            } else if (MotionEvent.ACTION_UP == event.getAction()) {
                startDismissTimer();
            }
        }
    }

    float x = 0;

    /**
     * Simplex press-and-hold. Holding 600 ms and releasing removes the pending start, so the
     * device hears nothing. Holding 1500 ms sends the start at 1000 ms; on release the stop goes
     * out at once if the start was accepted, otherwise 3000 ms later. While the button is held,
     * playback audio is muted when the "video_sound" preference is on, and it is restored on
     * release.
     */
    private void dealSpeakerEvent(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 触屏操作,上一次是松开的,那这一次要开始动作
                if (!mIsTalkbacking && mIsTalkbackEnd) {
                    mTalkback.setText(getResources().getString(
                            R.string.release_to_send));
                    mTalkback
                            .setBackgroundResource(R.drawable.img_videoplay_talkback2_selected);
                    lastTouchTime = System.currentTimeMillis();
                    mIsTalkbackEnd = false;
                    x = event.getRawX();
                    mHandler.sendEmptyMessageDelayed(HANDLER_START_TALKBACK,
                            1000);
                    showRecordDialog();
                }
                if (MyPlayerSharedPreference.getInstance().getBooleanValue(
                        "video_sound")) {
                    mVideoJitterBuffer.setAudio(false);
                }
                stopDismissTimer();
                break;
            case MotionEvent.ACTION_UP:
                if (MyPlayerSharedPreference.getInstance().getBooleanValue(
                        "video_sound")) {
                    mVideoJitterBuffer.setAudio(true);
                }
                mTalkback.setText(getResources().getString(
                        R.string.press_to_talk));
                mTalkback
                        .setBackgroundResource(R.drawable.img_videoplay_talkback2_normal);
                cancelRecordDialog();

                if (System.currentTimeMillis() - lastTouchTime < 1000) {
                    mIsTalkbackEnd = true;
                    mHandler.removeMessages(HANDLER_START_TALKBACK);
                    startDismissTimer();
                } else {
                    if (mIsTalkbacking) {
                        mP2PAVClient.sendIOCtrl(HandlerType.HANDLER_TALKBACK_STOP, P2PType.IOTYPE_USER_IPCAM_SPEAKERSTOP, 2, true);
                    } else {
                        Message msg = mHandler.obtainMessage();
                        msg.what = HANDLER_STOP_TALKBACK;
                        mHandler.sendMessageDelayed(msg, 3000);
                    }
                    startDismissTimer();
                }
                break;
        }
    }

    /**
     * Slides the top and bottom bars in; dismissPanel, also reached through HANDLER_DISMISS_PANEL,
     * slides them out.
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
        stopDismissTimer();
    }

    /**
     * Toggles only when both bars share a state; if only one is shown, the tap does nothing.
     */
    private void clickBackground() {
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
     * Passes the whole mHistoryData, including a trailing "next" row, together with mHaveMoreFlag,
     * which tells whether that row exists.
     */
    private void gotoRecordPlayActivity() {
        dismissLoadingDialog();
        RecordPlayActivity.startActivityWithData(CameraVideoActivity.this,
                mHistoryData, mClickedItem, mP2Puid, mHaveMoreFlag, mDeviceInfo.getDev_id(),
                mDeviceInfo.getSoftware_ver_id(), mToken);
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }

    /**
     * Runs once: both flags must be clear, and mIsClickBack is set at once. The call, timer and
     * recording stop first. With a live connection, deinit then runs on a worker thread and
     * HANDLER_QUIT_PLAY follows one second later; without one, the process ends at once.
     */
    private void clickBackBtn() {
        LogUtil.d(TAG, "clickBackBtn.");
        Utils.setIsplayCamera(0);
        if (!mIsClickHistoryItem && !mIsClickBack) {
            mIsClickBack = true;
            if (isCalling) {
                stopCallDevice();
            }
            if (timerControl != null) {
                timerControl.stop();
            }
            LogUtil.i(TAG, "clickVideoRecord ");
            backStopRecord();
            if (mIsConnectSuccess) {
                mHandler.sendEmptyMessageDelayed(HANDLER_QUIT_PLAY, 1000);
                deinitIPCamera();
            } else {
                thisFinish();
            }
        }
    }

    /**
     * The stop runs on a worker thread, and if it throws, the buffer's recording is deleted. The
     * record button is deselected and quality switching unlocked without waiting for it.
     */
    private void backStopRecord() {
        if (isRecording) {
            enableSwitchQuality();
            ThreadUtil.getInstance().execute(new Runnable() {

                @Override
                public void run() {
                    try {
                        stopRecord(false);
                    } catch (Exception e) {
                        LogUtil.w(TAG, "stop record exception.");
                        mVideoJitterBuffer.deleteRecord();
                        e.printStackTrace();
                    }
                }
            });
            mRecord.setSelected(false);
        }
    }
    
    /**
     * Besides finishing the activity, it destroys the shared ThreadUtil pool and kills the app's
     * own process, so every screen and thread of the app ends with it.
     */
    private void thisFinish(){
        finish();
        LogUtil.d(TAG, "ThreadUtil destroy begin.");
        ThreadUtil.getInstance().destroy();
        LogUtil.d(TAG, "ThreadUtil destroy end.");
        LogUtil.d(TAG, "Exit from play!");

        AnalyticsUtil.getInstance().exitApp();
        int pid = android.os.Process.myPid();
        android.os.Process.killProcess(pid);
    }

    /**
     * The save-path message appears right away; whether the snapshot worked arrives later as
     * HANDLER_SNAP.
     */
    private void clickScreenShot() {
        snapshot();
        showMessage(getString(R.string.picture_sava_to)
                + IPCApplication.HOME_DIR
                + "/picture/" + "\n"
                + getString(R.string.check_the_app));
    }

    /**
     * isSelected true starts recording. A mCheckTask status of 200 refuses with the
     * insufficient-space message and leaves the button unselected; otherwise recording starts and
     * quality switching is locked. false stops and unlocks; with flag true it also reports failure
     * and posts HANDLER_STOP_RECORD_DIALOG to close the loading dialog.
     */
    private void clickVideoRecord(boolean isSelected, boolean flag) {
        if (isSelected) {
            int status = mCheckTask.getSDStatus();
            if (200 == status) {
                showMessage(getString(R.string.sdcard_capability_insufficient));
                return;
            } else {
                startRecord();
                disableSwitchQuality();
            }
        } else {
            LogUtil.i(TAG, "clickVideoRecord ");
            enableSwitchQuality();
            if (flag) {
                stopRecord(flag);
                showMessage(getString(R.string.record_fail));
                mHandler.sendEmptyMessage(HANDLER_STOP_RECORD_DIALOG);
            } else {
                stopRecord(flag);
                LogUtil.i(TAG, "stopRecord ");
            }
        }
        mRecord.setSelected(isSelected);
    }

    /**
     * Enables every control group and the toolbar triggers; disableViews below mirrors it.
     */
    private void enableViews() {
        enableSwitchMode();
        enableScreenshot();
        enableRecord();
        enableHistory();
        enableTalkback();
        enableSwitchQuality();
        enableSwitchRotate();
        enableCall();
        mModeDisplay.setEnabled(true);
        mModeDrag.setEnabled(true);
        mRotateDisplay.setEnabled(true);
        mResolutionDisplay.setEnabled(true);
        mQualityDrag.setEnabled(true);
        mAudioSwitch.setEnabled(true);
        mRLMode.setEnabled(true);
        mRLResolution.setEnabled(true);
    }

    private void disableViews() {
        disableSwitchMode();
        disableScreenshot();
        disableRecord();
        disableHistory();
        disableTalkback();
        disableSwitchQuality();
        disableSwitchRotate();
        disEnableCall();
        mModeDisplay.setEnabled(false);
        mModeDrag.setEnabled(false);
        mRotateDisplay.setEnabled(false);
        mResolutionDisplay.setEnabled(false);
        mQualityDrag.setEnabled(false);
        mAudioSwitch.setEnabled(false);
        mRLResolution.setEnabled(false);
        mRLMode.setEnabled(false);
    }

    private void enableSwitchQuality() {
        mRLResolution.setEnabled(true);
        mResolutionDisplay.setEnabled(true);
        mQualityDrag.setEnabled(true);
        mResolutionDisplay.setTextColor(getResources().getColor(
                R.color.text_white));
    }

    /**
     * Quality switching is locked while recording, shown by gray label text.
     */
    private void disableSwitchQuality() {
        mRLResolution.setEnabled(false);
        mResolutionDisplay.setEnabled(false);
        mQualityDrag.setEnabled(false);
        mResolutionDisplay.setTextColor(getResources().getColor(
                R.color.bg_gray));
    }

    private void enableCall() {
        mCallDevice.setEnabled(true);
    }

    private void disEnableCall() {
        mCallDevice.setEnabled(false);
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

    private void enableSwitchRotate() {
        mRotateGroup.setEnabled(true);
        mRotateOriginal.setEnabled(true);
        mRotateMirrored.setEnabled(true);
        mRotateFlipped.setEnabled(true);
        mRotateMirroredFlipped.setEnabled(true);
    }

    private void disableSwitchRotate() {
        mRotateGroup.setEnabled(false);
        mRotateOriginal.setEnabled(false);
        mRotateMirrored.setEnabled(false);
        mRotateFlipped.setEnabled(false);
        mRotateMirroredFlipped.setEnabled(false);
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
        mTalkback.setEnabled(true);
    }

    private void disableTalkback() {
        mTalkback.setEnabled(false);
    }

    /**
     * Draws the last auto-captured frame, AUTO_CAPTURE_LOCAL_PATH/<dev_id>colour.jpg, stretched to
     * the screen size from Utils.sWidth and sHeight; the bitmap is recycled after posting. Nothing
     * is drawn when the id is empty, the file is absent or decoding returns null.
     */
    private void showBackground() {
        String deviceId = mDeviceInfo.getDev_id();
        if (!TextUtils.isEmpty(deviceId)) {
            String filePath = GlobalConstants.P2PConstatnt.AUTO_CAPTURE_LOCAL_PATH
                    + File.separator + deviceId + "colour" + ".jpg";
            LogUtil.d(TAG, "filePath = " + filePath);
            File bgPic = new File(filePath);
            if (bgPic.exists()) {
                Bitmap bitmap = BitmapFactory.decodeFile(filePath);
                if (bitmap != null) {
                    Rect src = new Rect(0, 0, bitmap.getWidth(),
                            bitmap.getHeight());
                    Rect dst = new Rect(0, 0, Utils.sWidth(MyApplication
                            .getInstance()), Utils.sHeight(MyApplication
                            .getInstance()));
                    Canvas canvas = mSurfaceHolder.lockCanvas();
                    canvas.drawBitmap(bitmap, src, dst, null);
                    mSurfaceHolder.unlockCanvasAndPost(canvas);
                    bitmap.recycle();
                }
            }
        }
    }

    /**
     * Returns false so click listeners and the panel drag still receive the same events. Both the
     * talkback button and btn_speaker use the press-and-hold path.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.video_play_history:
                dealHistoryEvent(v, event);
                break;
            case R.id.video_play_talkback:
                dealSpeakerEvent(v, event);
                break;
            case R.id.btn_speaker:
                dealSpeakerEvent(v, event);
                break;
        }
        return false;
    }

    /**
     * Each change made by code consumes one OK flag, checked in the order mode, resolution,
     * rotate, whichever group fired. Example: after HANDLER_GET_DEVICE_CONF sets all three,
     * initConfiguration's three setChecked calls clear them one by one. Only with all three clear
     * does a change count as the user's and send a command.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (FLAG_GET_CONF_OK == mConfModeFlag) {
            mConfModeFlag = FLAG_GET_CONF_NO;
        } else if (FLAG_GET_CONF_OK == mConfResoFlag) {
            mConfResoFlag = FLAG_GET_CONF_NO;
        } else if (FLAG_GET_CONF_OK == mConfRotateFlag) {
            mConfRotateFlag = FLAG_GET_CONF_NO;
        } else {
            switch (checkedId) {
                case R.id.video_play_quality_auto:
                    showLoadingDialog(getString(R.string.set_quality_auto));
                    mNewResolution = 4;
                    if (mP2PAVClient != null) {
                        mP2PAVClient.sendIOCtrl(HandlerType.HANDLER_SET_RESOLUTION, P2PType.IOTYPE_USER_IPCAM_RESOLUTION_SET_REQ, ResolutionType.RESOLUTION_SET_AUTO, 0);
                    } else {
                        LogUtil.e(TAG,
                                "video_play_quality_auto---mP2PAVClient is null");
                    }
                    break;
                case R.id.video_play_quality_high:
                    showLoadingDialog(getString(R.string.set_quality_high));
                    mNewResolution = 1;
                    if (mP2PAVClient != null) {
                        mP2PAVClient.sendIOCtrl(HandlerType.HANDLER_SET_RESOLUTION, P2PType.IOTYPE_USER_IPCAM_RESOLUTION_SET_REQ, ResolutionType.RESOLUTION_SET_HIGH, false);
                        resetLoseFlag();
                    } else {
                        LogUtil.e(TAG,
                                "video_play_quality_high---mP2PAVClient is null");
                    }
                    break;
                case R.id.video_play_quality_middle:
                    showLoadingDialog(getString(R.string.set_quality_middle));
                    mNewResolution = 2;
                    if (mP2PAVClient != null) {
                        mP2PAVClient.sendIOCtrl(HandlerType.HANDLER_SET_RESOLUTION, P2PType.IOTYPE_USER_IPCAM_RESOLUTION_SET_REQ, ResolutionType.RESOLUTION_SET_MIDDLE, false);
                        resetLoseFlag();
                    } else {
                        LogUtil.e(TAG,
                                "video_play_quality_middle---mP2PAVClient is null");
                    }
                    break;
                case R.id.video_play_quality_low:
                    showLoadingDialog(getString(R.string.set_quality_low));
                    mNewResolution = 3;
                    if (mP2PAVClient != null) {
                        mP2PAVClient.sendIOCtrl(HandlerType.HANDLER_SET_RESOLUTION, P2PType.IOTYPE_USER_IPCAM_RESOLUTION_SET_REQ, ResolutionType.RESOLUTION_SET_LOW, false);
                        resetLoseFlag();
                    } else {
                        LogUtil.e(TAG,
                                "video_play_quality_low---mP2PAVClient is null");
                    }
                    break;
                case R.id.video_play_mode_auto:
                    showLoadingDialog(getString(R.string.set_mode_auto));
                    if (mP2PAVClient != null) {
                        mP2PAVClient.sendIOCtrl(HandlerType.HANDLER_SET_MODE, P2PType.IOTYPE_USER_IPCAM_MODEL_SET_REQ, ModeType.MODEL_SET_AUTO, false);
                    } else {
                        LogUtil.e(TAG,
                                "video_mode_auto---mP2PAVClient is null");
                    }
                    break;
                case R.id.video_play_mode_night:
                    showLoadingDialog(getString(R.string.set_mode_night));
                    if (mP2PAVClient != null) {
                        mP2PAVClient.sendIOCtrl(HandlerType.HANDLER_SET_MODE, P2PType.IOTYPE_USER_IPCAM_MODEL_SET_REQ, ModeType.MODEL_SET_NIGHT, false);
                    } else {
                        LogUtil.e(TAG,
                                "video_mode_night---mP2PAVClient is null");
                    }
                    break;
                case R.id.video_play_mode_day:
                    showLoadingDialog(getString(R.string.set_mode_day));
                    if (mP2PAVClient != null) {
                        mP2PAVClient.sendIOCtrl(HandlerType.HANDLER_SET_MODE, P2PType.IOTYPE_USER_IPCAM_MODEL_SET_REQ, ModeType.MODEL_SET_DAY, false);
                    } else {
                        LogUtil.e(TAG,
                                "video_mode_day---mP2PAVClient is null");
                    }
                    break;
                // The mirror radios set mMirrorMode before sending, as clickRotateView does.
                case R.id.video_play_rotate_original:
                    showLoadingDialog(getString(R.string.default_mode));
                    mMirrorMode = 0;
                    if (mP2PAVClient != null) {
                        mP2PAVClient.sendIOCtrl(HandlerType.HANDLER_SET_MIRROR, P2PType.IOTYPE_USER_IPCAM_ROTATE_SET_REQ, MirrorType.MIRROR_ORIGINAL, false);
                    } else {
                        LogUtil.e(TAG,
                                "mP2PAVClient is null");
                    }
                    break;
                case R.id.video_play_rotate_mirrored:
                    showLoadingDialog(getString(R.string.horizontal_mirror));
                    mMirrorMode = 1;
                    if (mP2PAVClient != null) {
                        mP2PAVClient.sendIOCtrl(HandlerType.HANDLER_SET_MIRROR, P2PType.IOTYPE_USER_IPCAM_ROTATE_SET_REQ, MirrorType.MIRROR_HORIZONTAL, false);
                    } else {
                        LogUtil.e(TAG,
                                "mP2PAVClient is null");
                    }
                    break;
    
                case R.id.video_play_rotate_flipped:
                    showLoadingDialog(getString(R.string.verical_mirror));
                    mMirrorMode = 2;
                    if (mP2PAVClient != null) {
                        mP2PAVClient.sendIOCtrl(HandlerType.HANDLER_SET_MIRROR, P2PType.IOTYPE_USER_IPCAM_ROTATE_SET_REQ, MirrorType.MIRROR_VERTICAL, false);
                    } else {
                        LogUtil.e(TAG,
                                "mP2PAVClient is null");
                    }
                    break;
                case R.id.video_play_rotate_mirrored_flipped:
                    showLoadingDialog(getString(R.string.all_mirror));
                    mMirrorMode = 3;
                    if (mP2PAVClient != null) {
                        mP2PAVClient.sendIOCtrl(HandlerType.HANDLER_SET_MIRROR, P2PType.IOTYPE_USER_IPCAM_ROTATE_SET_REQ, MirrorType.MIRROR_ALL, false);
                    } else {
                        LogUtil.e(TAG,
                                "mP2PAVClient is null");
                    }
                    break;
            }
        }
    }

    /**
     * The alias check box shows or hides the name and saves "show_device_name"; the date box only
     * saves "show_time".
     */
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
        }
    }

    /**
     * Saves the sound preference and, once a client exists, switches its audio; the toolbar icon
     * is not updated here.
     */
    @Override
    public void OnChanged(CustomSwitch customSwitch, boolean checkState,
            boolean upload) {
        MyPlayerSharedPreference.getInstance().setBooleanValue(
                "video_sound", checkState);
        if (mP2PAVClient != null) {
            mP2PAVClient.setAudio(checkState);
            LogUtil.d("mP2PAVClient",
                "mP2PAVClient.setAudio(checkState):" + checkState);
        }
        LogUtil.d("mP2PAVClient", "mP2PAVClient.setAudio(checkState)}:"
                + checkState);
    }

    /**
     * The picker's month is zero-based, so month index 8 becomes "-09", and day 12 becomes "-12".
     * Any pending request is removed and a new one is posted 1000 ms later, so rapid scrolling
     * sends only the last date. Paging restarts at 0, and the adapter refreshes only when the
     * delayed request runs.
     */
    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear,
            int dayOfMonth) {
        String month = "", day = "";
        if (monthOfYear + 1 < 10) {
            month = "-0" + (monthOfYear + 1);
        } else {
            month = "-" + (monthOfYear + 1);
        }
        if (dayOfMonth < 10) {
            day = "-0" + dayOfMonth;
        } else {
            day = "-" + dayOfMonth;
        }
        requestDate = year + month + day;
        mHandler.removeMessages(MSG_UPDATE_RECORD_LIST);
        Message msg = mHandler.obtainMessage();
        msg.what = MSG_UPDATE_RECORD_LIST;
        msg.obj = requestDate;
        mHandler.sendMessageDelayed(msg, 1000);
        mFirstIdFlag = 0;
        mHistoryData.clear();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
            int height) {

    }

    /**
     * Runs on first display and whenever the surface is recreated, such as on return from
     * RecordPlayActivity. It re-arms history taps, hides the relink overlay and starts a new
     * connection.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mFirstIdFlag = 0;
        LogUtil.d(TAG, "surfaceCreated(");
        mIsClickHistoryItem = false;
        if (mRefreshView.isShown()) {
            mRefreshView.setVisibility(View.GONE);
            enableViews();
        }
        showBackground();
        initIPCamera();
    }

    /**
     * Stops recording and any call. The device is released on a worker thread only when connected
     * and when neither back nor a history item is already releasing it.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        LogUtil.d(TAG, "===surfaceDestroyed===");

        Utils.setIsplayCamera(0);
        stopRecordWhenExit(false);
        stopCallDevice();
        if (!mIsClickBack && !mIsClickHistoryItem) {
            if (mIsConnectSuccess) {
                LogUtil.d(TAG, "surfaceDestroyed--deinitDevice");
                ThreadUtil.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        mP2PAVClient.deinitDevice();
                    }
                });
            }

        }
        
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.d(TAG, "=======onDestroy=========");
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtil.d(TAG, "=======onPause=========");
    }

    /**
     * Back first resumes after a history selection: it re-arms taps and, on Wi-Fi, requests the
     * channel one second later through HANDLER_DELAY_ONE_SEC_REQ_CHANNLE. It then collapses an
     * open history panel, or else runs the back button path and ends the analytics trace. The back
     * key is always consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isKeyDown = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mIsClickHistoryItem) {
                mFirstIdFlag = 0;
                LogUtil.d(TAG, "surfaceCreated(");
                mIsClickHistoryItem = false;
                if (mRefreshView.isShown()) {
                    mRefreshView.setVisibility(View.GONE);
                    enableViews();
                }
                if (!WifiUtils.getInstance().isNetworkConnected()) {
                    mCustomDialog.show(1,
                            getString(R.string.network_prompt),
                            getString(R.string.no_network_prompt));
                } else if (WifiUtils.getInstance().isMobileConnected()) {
                    mCustomDialog.show(2,
                            getString(R.string.network_prompt),
                            getString(R.string.mobile_network_prompt));
                } else {
                    showLoadingDialog(getString(R.string.connect_device));
                    mHandler.sendEmptyMessageDelayed(
                            HANDLER_DELAY_ONE_SEC_REQ_CHANNLE, 1000);
                }
                showBackground();
            }
            if (mSlidingUpLayout.isPanelExpanded()) {
                mSlidingUpLayout.collapsePanel();
            } else {
                clickBackBtn();
                AnalyticsUtil.getInstance().logEventEnd(this, AnalyticsEvent.TAG_MODULE_PLAY);
                AnalyticsUtil.getInstance().endMethodTrace();
            }
            isKeyDown = true;
        } else {
            isKeyDown = super.onKeyDown(keyCode, event);
        }
        return isKeyDown;
    }

    /**
     * Row count for the history strip, including any "next" row.
     */
    @Override
    public int getCount() {
        return mHistoryData.size();
    }

    /**
     * Reuses rows through ViewHolder. The play image carries the position as its tag for
     * clickHistoryItem. The last row, while more pages exist, shows an arrow and no thumbnail;
     * other rows show an icon chosen from the file name.
     */
    @Override
    public View getView(int position, View contertView, ViewGroup parent) {
        ViewHolder mHolder = null;
        if (contertView == null) {
            contertView = mLayoutInflater.inflate(R.layout.list_item7, null);
            mHolder = new ViewHolder();
            mHolder.mBgImg = (ImageView) contertView.findViewById(R.id.list_bg);
            mHolder.mPlayImg = (ImageView) contertView
                    .findViewById(R.id.list_play);
            mHolder.mName = (TextView) contertView.findViewById(R.id.list_name);
            mHolder.mPlayImg.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    clickHistoryItem(arg0);
                }
            });
            contertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) contertView.getTag();
        }
        RecordInfo recordInfo = mHistoryData.get(position);
        if (position == (getCount() - 1) && mHaveMoreFlag) {
            mHolder.mPlayImg.setImageResource(R.drawable.img_arrow);
        } else {
            mHolder.mPlayImg.setImageResource(R.drawable.image_play_style);
        }
        mHolder.mName.setText(recordInfo.getName());
        if (position == (getCount() - 1) && mHaveMoreFlag) {
            mHolder.mBgImg.setVisibility(View.GONE);
        } else {
            mHolder.mBgImg.setVisibility(View.VISIBLE);
            mHolder.mBgImg.setImageResource(LocalFileUtil
                    .getFileIconResByFileName(recordInfo.getFileName()));
        }
        mHolder.mPlayImg.setTag(position);
        return contertView;
    }

    /**
     * Caches one row's thumbnail, play button and name so reused rows skip findViewById.
     */
    private class ViewHolder {
        public ImageView mBgImg;
        public ImageView mPlayImg;
        public TextView mName;
    }

    private void dealSessionStatus(int sessionStatus) {
        // Only the two codes below are acted on; any other status leaves the connection alone.
        switch (sessionStatus) {
            case -22:
                LogUtil.i(TAG, "IOTCAPIs.IOTC_ER_SESSION_CLOSE_BY_REMOTE");
                // handled the same way as a remote timeout
            case -23:
                // Marks the connection lost, shows the relink overlay, disables the controls,
                // stops any recording and releases the device on a worker thread.
                dismissLoadingDialog();
                LogUtil.i(TAG, "IOTCAPIs.IOTC_ER_REMOTE_TIMEOUT_DISCONNECT");
                mIsConnectSuccess = false;
                mRefreshView.setVisibility(View.VISIBLE);
                disableViews();
                stopRecordWhenExit(false);
                ThreadUtil.getInstance().execute(new Runnable() {

                    @Override
                    public void run() {
                        mP2PAVClient.deinitDevice();
                    }
                });

                if (isRecording) {
                    mRecTime.setTextColor(Color.GRAY);
                    pauseRecord();
                }

                break;
        }
    }

    /**
     * The OK button connects despite the network warning; the other choice ends the process
     * through thisFinish.
     */
    private void createCustomDialog() {
        mCustomDialog = new CustomDialog(this);
        mCustomDialog
        .setOnCustomClickListener(new CustomDialog.OnCustomClickListener() {

            @Override
            public void onCustomClick(int id, boolean ok) {
                if (ok) {
                    showLoadingDialog(getString(R.string.connect_device));
                    String devId = mDeviceInfo.getDev_id();
                    String macAddr = WifiUtils.getInstance()
                            .getMacInString();
                    mDeviceManager.requestP2PChannel(
                            P2PChannel.TYPE_AV_STREAM, devId, macAddr,
                            mToken);
                } else {
                    thisFinish();
                }
            }
        });
    }

    @Override
    public void onPanelSlide(View panel, float slideOffset) {
    }

    /**
     * Collapsing the history panel shows the top layer again and re-arms history taps.
     */
    @Override
    public void onPanelCollapsed(View panel) {
        mToppestLayout.setVisibility(View.VISIBLE);

        if (mIsClickHistoryItem) {
            mIsClickHistoryItem = false;
        }
    }

    @Override
    public void onPanelExpanded(View panel) {
    }

    @Override
    public void onPanelAnchored(View panel) {
    }

    @Override
    public void onPanelHidden(View panel) {
    }

    private class TimeThread implements Runnable {

        private boolean isRuning = true;

        synchronized void stop() {
            isRuning = false;
        }

        @Override
        public void run() {
            try {
                while (isRuning) {
                    Thread.sleep(1000);
                    Message msg = mHandler.obtainMessage();
                    msg.what = MSG_UPDATE_TIME;
                    mHandler.sendMessage(msg);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Quality popup rows map to resolution codes as 0→4, 1→1, 2→2 and 3→3. The row is highlighted
     * before the device replies; after a refusal, the next opening uses the restored
     * currentSelectedPosition. Non-auto requests also reset the jitter buffer's lose flag, and the
     * loading text follows the 1080P label shift.
     */
    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

        mQualityPopupWindow.setSelectedIndex(arg2);
        mQualityPopupWindow.getAdapter().notifyDataSetChanged();
        switch (arg2) {
            case 0:
                showLoadingDialog(getString(R.string.set_quality_auto));
                mNewResolution = 4;
                if (mP2PAVClient != null) {
                    mP2PAVClient
                            .sendIOCtrl(HandlerType.HANDLER_SET_RESOLUTION, P2PType.IOTYPE_USER_IPCAM_RESOLUTION_SET_REQ, ResolutionType.RESOLUTION_SET_AUTO, 0);
                } else {
                    LogUtil.e(TAG,
                            "video_play_quality_auto---mP2PAVClient is null");
                }
                break;

            case 1:
                if (FunctionConfigManager.getInstance().is1080PDevice()) {
                    showLoadingDialog(getString(R.string.set_quality_hd));
                } else {
                    showLoadingDialog(getString(R.string.set_quality_high));
                }
                mNewResolution = 1;
                if (mP2PAVClient != null) {
                    mP2PAVClient.sendIOCtrl(HandlerType.HANDLER_SET_RESOLUTION, P2PType.IOTYPE_USER_IPCAM_RESOLUTION_SET_REQ, ResolutionType.RESOLUTION_SET_HIGH, false);
                    resetLoseFlag();
                } else {
                    LogUtil.e(TAG,
                            "video_play_quality_high---mP2PAVClient is null");
                }
                break;
            case 2:
                if (FunctionConfigManager.getInstance().is1080PDevice()) {
                    showLoadingDialog(getString(R.string.set_quality_high));
                } else {
                    showLoadingDialog(getString(R.string.set_quality_middle));
                }
                mNewResolution = 2;
                if (mP2PAVClient != null) {
                    mP2PAVClient.sendIOCtrl(HandlerType.HANDLER_SET_RESOLUTION, P2PType.IOTYPE_USER_IPCAM_RESOLUTION_SET_REQ, ResolutionType.RESOLUTION_SET_MIDDLE, false);
                    resetLoseFlag();
                } else {
                    LogUtil.e(TAG,
                            "video_play_quality_middle---mP2PAVClient is null");
                }
                break;
            case 3:
                if (FunctionConfigManager.getInstance().is1080PDevice()) {
                    showLoadingDialog(getString(R.string.set_quality_middle));
                } else {
                    showLoadingDialog(getString(R.string.set_quality_low));
                }

                mNewResolution = 3;
                if (mP2PAVClient != null) {
                    mP2PAVClient.sendIOCtrl(HandlerType.HANDLER_SET_RESOLUTION, P2PType.IOTYPE_USER_IPCAM_RESOLUTION_SET_REQ, ResolutionType.RESOLUTION_SET_LOW, false);
                    resetLoseFlag();
                } else {
                    LogUtil.e(TAG,
                            "video_play_quality_low---mP2PAVClient is null");
                }
                break;
            default:
                break;
        }
        mQualityPopupWindow.dismiss();

    }
    
    
    /**
     * The level is divided by 10 and truncated toward zero: 35 gives icon 3, 79 gives icon 7, and
     * anything from 80 up gives icon 8. Values down to -9.9 give icon 0, while -10 or less fall to
     * the default icon 8.
     */
    private void showRecordImage(double v) {
        int volume = (int)(v/10);
        switch (volume) {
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
    
}
