/*
 * Plays a recording from a camera over a P2P session and lets the user pick other recordings of a
 * day through a calendar and a strip of five slots. surfaceCreated asks the device manager for an
 * AV-stream channel, the handler's 1049 branch then calls connectDevice, and
 * HANDLER_CONNECT_DEVICE and HANDLER_VIDEO_READY mark the session and playback as live. Switching
 * records sends a stop control and stores the cause in mCurKeyDown, and dealStopEvent starts the
 * next stream when the stop is reported. Quitting or going to the background stops the stream,
 * then a chain of 2 s timeouts disconnects and, for a quit only, finishes. mHandler carries every
 * async result, and it shares mRecordList, the id1..id5 slot indices and the state flags with the
 * click handlers.
 */
package com.meldelin.app.ivycamera.layer2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.meldelin.app.ivycamera.CustomDialog;
import com.meldelin.app.ivycamera.R;
import com.meldelin.app.ivycamera.entity.device.GetRecordDayResult;
import com.meldelin.app.ivycamera.entity.device.GetRecordListResult;
import com.meldelin.app.ivycamera.entity.device.P2PChannel;
import com.meldelin.app.ivycamera.entity.device.RecordInfo;
import com.meldelin.app.ivycamera.entity.device.RequestP2PChannelResult;
import com.meldelin.app.ivycamera.manager.IDeviceManager;
import com.meldelin.app.ivycamera.manager.ManagerFactory;
import com.meldelin.app.ivycamera.manager.impl.FunctionConfigManager;
import com.meldelin.app.ivycamera.p2p.P2PAVClient;
import com.meldelin.app.ivycamera.p2p.P2PHelper.HandlerType;
import com.meldelin.app.ivycamera.p2p.P2PHelper.P2PType;
import com.meldelin.app.ivycamera.p2p.P2PHelper.RecPlayControl;
import com.meldelin.app.ivycamera.ui.CustomSeekBar;
import com.meldelin.app.ivycamera.ui.MyCalenarView;
import com.meldelin.app.ivycamera.util.BaseActivity;
import com.meldelin.app.ivycamera.util.WifiUtils;
import com.meldelin.creative.library.util.LogUtil;
import com.meldelin.creative.library.util.ThreadUtil;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * 录像播放
 */
public class RecordPlayActivity extends BaseActivity implements View.OnClickListener,
		SeekBar.OnSeekBarChangeListener, SurfaceHolder.Callback {
	private static final String TAG = RecordPlayActivity.class.getSimpleName();
	
	/**
	 * Bundle keys that startActivityWithData writes and onCreate reads back.
	 */
	private static final String INTENT_DEVICE_UUID = "device_uuid";
	private static final String INTENT_RECORD_LIST = "record_list";
	private static final String INTENT_CURRENT_INDEX = "current_index";
	private static final String INTENT_HAVE_MORE_FLAG = "have_more_flag";
	
	/**
	 * Message codes this activity posts to its own handler: the first forces a disconnect when no
	 * stop reply comes within 2 s, and the second ends the 2 s disconnect wait by sending
	 * HANDLER_DISCONNECT_DEVICE.
	 */
	private static final int STOP_RECORD_TIMEOUT = 101;
	private static final int DISCONNECT_P2P_TIMEOUT = 102;
	
	/**
	 * Values 0 to 3 and 6 to 10 share mCurKeyDown, so the two groups must not overlap;
	 * dealStopEvent picks its action from whichever one is set.
	 */
	private static final int KEY_DOWN_LAST = 0;
	private static final int KEY_DOWN_NEXT = 1;
	private static final int KEY_DOWN_QUIT = 2;
	private static final int KEY_DOWN_HOME = 3;
	
	/**
	 * Set when the user picks strip slot one to five; dealStopEvent then starts the record at id1
	 * to id5 respectively.
	 */
	private static final int KEY_FRIST_VIDEO=6;
	private static final int KEY_TWO_VIDEO=7;
	private static final int KEY_THREE_VIDEO=8;
	private static final int KEY_FOUR_VIDEO=9;
	private static final int KEY_FIVE_VIDEO=10;
	
	/**
	 * States held in mPlayPauseFlag: PLAY while a stream runs and the button shows the pause icon,
	 * PAUSE while the button shows the play icon, and REPLAY once HANDLER_RECORD_END has been
	 * received.
	 */
	private static final int KEY_STATUS_PLAY = 0;
	private static final int KEY_STATUS_PAUSE = 1;
	private static final int KEY_STATUS_REPLAY = 2;
	/**
	 * Device id from the intent extras, sent with every device-manager request and the
	 * feature-config update.
	 */
	private String mDevIdString;
	
	/**
	 * Record being played; its path bytes go with every stream start and play control, and
	 * nextRecord and lastRecord find their position from it with indexOf.
	 */
	private RecordInfo mCurrentRecord;
	
	/**
	 * Set on a previous or next press and cleared by HANDLER_RECORD_IS_SWITCHING three seconds
	 * later.
	 */
	private boolean mIsSwitching;//控制上下切换录像的频率
	
	/**
	 * Set when the device reports the file missing, so that refreshRequest restarts the stream
	 * instead of reopening the session; HANDLER_REMOTE_TIMEOUT clears it.
	 */
	private boolean isFileNotFound = false;
	
	/**
	 * quitRecord and gotoBackground pick their exit path from this flag and mIsPlaySuccess: stop
	 * then disconnect, disconnect only, or finish at once.
	 */
	private boolean mIsConnectSuccess;
	private boolean mIsPlaySuccess;
	/**
	 * Makes gotoBackground run once per surface; surfaceCreated clears it.
	 */
	private boolean mIsClickHome;
	/**
	 * Makes quitRecord run once, and keeps surfaceDestroyed from also running gotoBackground
	 * during a quit.
	 */
	private boolean mIsClickQuit;
	/**
	 * Set when STOP_RECORD_TIMEOUT has already disconnected, so dealStopEvent does not disconnect
	 * a second time.
	 */
	private boolean mIsDisconnect;
	
	/**
	 * Records why the last stop control was sent; dealStopEvent and HANDLER_DISCONNECT_DEVICE
	 * branch on it.
	 */
	private int mCurKeyDown;
	
	private SurfaceHolder mSurfaceHolder;

	private SurfaceView mSurfaceView;
	private LinearLayout mOperationPanel;

	/**
	 * Progress is a percentage from 0 to 100 of the record's bytes, set by updateTimeAndProgress
	 * and sent to the device as a seek target.
	 */
	private CustomSeekBar mTimeSeekBar;

	private TextView mPlayTime;
	private TextView mTotalTime;

	private Button mLastBtn;
	private Button mPlayPauseBtn;
	
	private int mPlayPauseFlag = 0;//为0播放，为1暂停，为2重播
	private Button mNextBtn;
	
	/**
	 * Reload overlay, shown on a failed connect, a timeout or a missing file; clicking it calls
	 * refreshRequest.
	 */
	private ViewGroup mRefreshView;
	
	private TextView mExit;

	private IDeviceManager mDeviceManager;

	/**
	 * User token from the intent, sent with each device-manager request.
	 */
	private String mToken;
	
	/**
	 * Network prompt; its confirm callback requests the P2P channel the same way surfaceCreated
	 * does.
	 */
	private CustomDialog mCustomDialog;
	
	/**
	 * Single handler for device-manager replies, P2P client events and this activity's own delayed
	 * messages; createHandler builds it only once.
	 */
	private Handler mHandler;
	
	/**
	 * Records listed for the current day; onCreate takes it from the intent, the calendar and the
	 * month arrows clear it, and the 1039 reply replaces or extends it one page at a time.
	 */
	private List<RecordInfo> mRecordList;
	
	private int mCurIndex;

	/**
	 * P2P id passed to initDevice when the session is opened.
	 */
	private String mUuid;
	/**
	 * Progress at the start of a drag, restored by the seek handler when the seek fails.
	 */
	private int startSeekProgressValue = 0;
	
	private LayoutInflater mLayoutInflater;
	/**
	 * True while the server may still hold records past the loaded ones, so iv_right requests
	 * another page instead of only paging through what is loaded.
	 */
	private boolean mHaveMoreVideoFlag = true;
	private boolean mHaveLeftVideoFlag = false;
	
	/**
	 * fs_id of the last record received; the next page request starts at this value plus one.
	 */
	private int mLastVideoIndex = 0;
	private ImageView mBackBtn, mSearchBtn,mIVImage1,mIVImage2,mIVImage3,mIVImage4,mIVImage5,mIVLeft,mIVRight;
	private TextView mTimeTextView,mTVImage1,mTVImage2,mTVImage3,mTVImage4,mTVImage5;
	private RelativeLayout mFrameLayout,mLLayout,mRlRoot,mRlCover;
	private ImageView mIvLine,mBtnLeft,mBtnRight;
	private Date mCurrentDate;
	/**
	 * Day string in yyyy-MM-dd form that iv_right uses to request further pages.
	 */
	private String mCurrentDay;
	private MyCalenarView calenarView;
	/**
	 * Indices into mRecordList of the records shown in strip slots one to five; id2 to id5
	 * normally follow id1 one by one.
	 */
	private int id1=0,id2=0,id3=0,id4=0,id5=0;
	/**
	 * Toggled by a tap on the video to hide or show the controls and the top bar.
	 */
	private boolean showFlag=true;
	/**
	 * True while the calendar cover is closed; iv_search opens the cover when it is true and
	 * closes it when it is false.
	 */
	Boolean flagBoolean=true;
	
	
	
	/**
	 * While true, updateTimeAndProgress leaves the bar and time text alone; it is set during a
	 * drag and when playback ends.
	 */
	private boolean mSeekBarDragFlag = false;
	
	
	/**
	 * The list must be Serializable because of the cast. onCreate reads the element at currentIndex
	 * as the current record, so the index must lie in the list. Keys "dev_id" and "user_token" are read back under
	 * those literal names.
	 */
	public static void startActivityWithData(Context context, List<RecordInfo> list, int currentIndex, String uuid, boolean haveMoreData, String devId, String appId, String token) {
		Intent intent = new Intent(context, RecordPlayActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable(INTENT_RECORD_LIST, (Serializable) list);
		bundle.putInt(INTENT_CURRENT_INDEX, currentIndex);
		bundle.putString(INTENT_DEVICE_UUID, uuid);
		bundle.putBoolean(INTENT_HAVE_MORE_FLAG, haveMoreData);
		bundle.putString("dev_id", devId);
		bundle.putString("software_id", appId);
		bundle.putString("user_token", token);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.record_play_page);

		mLayoutInflater = LayoutInflater.from(this);
		
		mCustomDialog = new CustomDialog(this);
		
		// The handler must exist before the manager is built, because the manager is handed it to
		// post its replies to.
		createHandler();
		mDeviceManager = ManagerFactory.createDeviceManager(mHandler);
		
		// Extras must be present, as startActivityWithData supplies them; without them the
		// getString call throws NullPointerException.
		Bundle bundle = getIntent().getExtras();		
		mToken = bundle.getString("user_token");

		// Either network prompt (no network or mobile data) requests the channel when confirmed;
		// declining leaves the screen with no connection attempt.
		mCustomDialog.setOnCustomClickListener(new CustomDialog.OnCustomClickListener() {			
			@Override
			public void onCustomClick(int seq, boolean which) {
				if (which) {
					showLoadingDialog(getString(R.string.connect_device));
					String macAddr = WifiUtils.getInstance().getMacInString();
					mDeviceManager.requestP2PChannel(P2PChannel.TYPE_AV_STREAM, mDevIdString, macAddr, mToken);
				}				
			}
		});
		
		mSurfaceView = (SurfaceView) findViewById(R.id.record_surfaceview);
		mSurfaceView.setOnClickListener(this);
		mSurfaceHolder = mSurfaceView.getHolder();
		mSurfaceHolder.addCallback(this);

		mOperationPanel = (LinearLayout) findViewById(R.id.record_operation_panel);

		mTimeSeekBar = (CustomSeekBar) mOperationPanel.findViewById(R.id.record_seekbar);
		mPlayTime = (TextView) mOperationPanel.findViewById(R.id.record_play_time);
		mTotalTime = (TextView) mOperationPanel.findViewById(R.id.record_total_time);

		mLastBtn = (Button) mOperationPanel.findViewById(R.id.record_last);
		mPlayPauseBtn = (Button) mOperationPanel.findViewById(R.id.record_play);
		mNextBtn = (Button) mOperationPanel.findViewById(R.id.record_next);
				
		mExit = (TextView) mOperationPanel.findViewById(R.id.record_exit);

		mTimeSeekBar.setOnSeekBarChangeListener(this);

		mLastBtn.setOnClickListener(this);
		mPlayPauseBtn.setOnClickListener(this);
		mNextBtn.setOnClickListener(this);

		mExit.setOnClickListener(this);
		
		mRefreshView = (ViewGroup) findViewById(R.id.layout_relink);				
		mRefreshView.setOnClickListener(this);
		// The cast requires the stored list to be an ArrayList, and the list is later cleared and
		// appended to, so it must also accept changes.
		mRecordList = (ArrayList<RecordInfo>) bundle.getSerializable(INTENT_RECORD_LIST);
		mCurIndex = bundle.getInt(INTENT_CURRENT_INDEX);
		// An index outside the list throws here, before the screen is built.
		mCurrentRecord = mRecordList.get(mCurIndex);
		mUuid = bundle.getString(INTENT_DEVICE_UUID);
		mDevIdString = bundle.getString("dev_id");
		
		mTimeTextView = (TextView) findViewById(R.id.tv_time);
		mTimeTextView.setOnClickListener(this);
		mTimeTextView.setText(mCurrentRecord.getFileName());
		mBackBtn = (ImageView) findViewById(R.id.iv_back);
		mBackBtn.setOnClickListener(this);
		mSearchBtn = (ImageView) findViewById(R.id.iv_search);
		mSearchBtn.setOnClickListener(this);
		
		
		mFrameLayout = (RelativeLayout) findViewById(R.id.rl_frame);

		FunctionConfigManager.getInstance().updateFunctionConfig(mDevIdString);
		
		mPlayTime.setText("00:00");
		int time = mCurrentRecord.getTime();
		mTotalTime.setText(timeFormat(time));
		// The controls stay off until HANDLER_CONNECT_DEVICE reports a successful connect.
		disableOperatePanel();

		isFileNotFound = false;
		mIsSwitching = false;
		
		
		calenarView = (MyCalenarView) findViewById(R.id.cv_rili);
		// The file name is split on dashes, so a name of the form year-month-day-rest gives the
		// year and month for the calendar; a name without numeric first two fields makes parseInt
		// throw.
		if(!TextUtils.isEmpty(mCurrentRecord.getFileName()))
		{
			String [] times=mCurrentRecord.getFileName().split("-");
			calenarView.setYear(Integer.parseInt(times[0]));
			calenarView.setMonth(Integer.parseInt(times[1]));
		}
		// Picking a day restarts paging: the cursor and slot indices are reset, the list is
		// emptied, and the first page for that day (positions 0 to 4) is requested; the 1039 reply
		// refills the strip.
		calenarView.setOnItemClickListener(new MyCalenarView.OnItemclickListener() {

			@Override
			public void onItemClickListener(Date date) {
				mLastVideoIndex=0;
				id1=0;id2=0;id3=0;id4=0;id5=0;
				mHaveLeftVideoFlag=false;
				mHaveMoreVideoFlag=true;
				mRecordList.clear();
				mCurrentDate=date;
				LogUtil.d("log", date.toGMTString());
				SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
				// The picked date goes through getTimeToGMT before formatting, so the request uses
				// the GMT calendar day of that moment.
				String time=sdf.format(getTimeToGMT(date));
				mCurrentDay=time;
				LogUtil.d("log",time);
				mDeviceManager.getRecordList(mDevIdString, time, 0, 0+4, mToken);
				showLoadingDialog(getString(R.string.get_record_list));
			}
		});
		mIvLine = (ImageView) findViewById(R.id.iv_line);
		
	
		mLLayout = (RelativeLayout) findViewById(R.id.ll_rili);
		mBtnLeft = (ImageView) findViewById(R.id.btn_left);
		// Moves the calendar back one month, hides the strip, clears the marks and the list, then
		// asks for that month's marked days and the first page of records for the calendar's
		// selected day.
		mBtnLeft.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				mLastVideoIndex=0;
				id1=0;id2=0;id3=0;id4=0;id5=0;
				mIVImage1.setVisibility(View.GONE);
				mIVImage2.setVisibility(View.GONE);
				mIVImage3.setVisibility(View.GONE);
				mIVImage4.setVisibility(View.GONE);
				mIVImage5.setVisibility(View.GONE);
				mTVImage1.setVisibility(View.GONE);
				mTVImage2.setVisibility(View.GONE);
				mTVImage3.setVisibility(View.GONE);
				mTVImage4.setVisibility(View.GONE);
				mTVImage5.setVisibility(View.GONE);
				mHaveLeftVideoFlag=false;
				mHaveMoreVideoFlag=true;
				calenarView.cancelAllMark();
				calenarView.previous();
				String year = calenarView.getmYear()+"";
				String month;
				String day;
				// Zero padding builds yyyy-MM and yyyy-MM-dd strings; month 3 becomes "-03", while
				// day 12 stays "-12".
				if(calenarView.getmMonth()<10){
					month = "-0"+calenarView.getmMonth();
				}else{
					month = "-"+calenarView.getmMonth();
				}
				if(calenarView.getmDay()<10){
					day = "-0"+calenarView.getmDay();
				}else{
					day = "-"+calenarView.getmDay();
				}
				mRecordList.clear();
				mCurrentDay=year+month+day;
				showLoadingDialog(getString(R.string.refresh_data));
				mDeviceManager.getRecordDayList(mToken, mDevIdString, year+month);
				mDeviceManager.getRecordList(mDevIdString, year+month+day,0,4, mToken);
			}
		});
		
		mBtnRight = (ImageView) findViewById(R.id.btn_right);
		// Same steps as the left arrow, but the calendar moves one month forward.
		mBtnRight.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				mLastVideoIndex=0;
				id1=0;id2=0;id3=0;id4=0;id5=0;
				mTVImage1.setVisibility(View.GONE);
				mTVImage2.setVisibility(View.GONE);
				mTVImage3.setVisibility(View.GONE);
				mTVImage4.setVisibility(View.GONE);
				mTVImage5.setVisibility(View.GONE);
				mIVImage1.setVisibility(View.GONE);
				mIVImage2.setVisibility(View.GONE);
				mIVImage3.setVisibility(View.GONE);
				mIVImage4.setVisibility(View.GONE);
				mIVImage5.setVisibility(View.GONE);
				mHaveLeftVideoFlag=false;
				mHaveMoreVideoFlag=true;
				calenarView.cancelAllMark();
				calenarView.next();
				String year = calenarView.getmYear()+"";
				String month;
				String day;
				if(calenarView.getmMonth()<10){
					month = "-0"+calenarView.getmMonth();
				}else{
					month = "-"+calenarView.getmMonth();
				}
				if(calenarView.getmDay()<10){
					day = "-0"+calenarView.getmDay();
				}else{
					day = "-"+calenarView.getmDay();
				}
				mRecordList.clear();
				showLoadingDialog(getString(R.string.refresh_data));
				mDeviceManager.getRecordDayList(mToken, mDevIdString, year+month);
				mCurrentDay=year+month+day;
				mDeviceManager.getRecordList(mDevIdString, year+month+day,0,4, mToken);
			}
		});
		mRlRoot = (RelativeLayout) findViewById(R.id.rl_root);
		mRlCover = (RelativeLayout) findViewById(R.id.rl_cover);
		mIVImage1 = (ImageView) findViewById(R.id.iv_image1);
		mIVImage2 = (ImageView) findViewById(R.id.iv_image2);
		mIVImage3 = (ImageView) findViewById(R.id.iv_image3);
		mIVImage4 = (ImageView) findViewById(R.id.iv_image4);
		mIVImage5 = (ImageView) findViewById(R.id.iv_image5);
		mTVImage1 = (TextView) findViewById(R.id.tv_image1);
		mTVImage2 = (TextView) findViewById(R.id.tv_image2);
		mTVImage3 = (TextView) findViewById(R.id.tv_image3);
		mTVImage4 = (TextView) findViewById(R.id.tv_image4);
		mTVImage5 = (TextView) findViewById(R.id.tv_image5);
		mIVLeft = (ImageView) findViewById(R.id.iv_left);
		mIVRight = (ImageView) findViewById(R.id.iv_right);
		// The five slots and the strip arrows are all handled in onClick.
		mIVImage1.setOnClickListener(this);
		mIVImage2.setOnClickListener(this);
		mIVImage3.setOnClickListener(this);
		mIVImage4.setOnClickListener(this);
		mIVImage5.setOnClickListener(this);
		mIVLeft.setOnClickListener(this);
		mIVRight.setOnClickListener(this);
	}
	
	/**
	 * Returns a Date whose fields, read in the default zone, show the GMT wall clock of d: d is
	 * formatted in GMT and that text is parsed back in the local zone. In a zone eight hours
	 * ahead, a moment at local 10:00 becomes a Date reading 02:00. Returns null when the parse
	 * fails.
	 */
	public static Date getTimeToGMT(Date d) {
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
		DateFormat gmt = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
		gmt.setTimeZone(TimeZone.getTimeZone("GMT"));
		String gmtStr=gmt.format(d);
		Date gmt_date=null;
		try {
			gmt_date=sdf.parse(gmtStr);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return gmt_date;
	}


	/**
	 * Handles every click this activity registers; the cases share mPlayPauseFlag, mIsSwitching,
	 * the slot indices and mCurKeyDown with the handler.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {		
			case R.id.layout_relink:
				refreshRequest();
				break;	
			// The PLAY and PAUSE states both send the same pause control; only the flag and icon
			// set here differ. The button stays off until HANDLER_RECORD_PAUSE arrives.
			case R.id.record_play:
				if(mPlayPauseFlag==KEY_STATUS_PLAY)
				{	
					showLoadingDialog(getString(R.string.submitting));
					pauseRecord();
					mPlayPauseFlag = KEY_STATUS_PAUSE;
					mPlayPauseBtn.setBackgroundResource(R.drawable.record_play);
					mPlayPauseBtn.setEnabled(false);
				}
				else if(KEY_STATUS_PAUSE == mPlayPauseFlag)
				{
					mSeekBarDragFlag = false;
					showLoadingDialog(getString(R.string.submitting));
					pauseRecord();
					mPlayPauseFlag = KEY_STATUS_PLAY;
					mPlayPauseBtn.setBackgroundResource(R.drawable.record_pause);
					mPlayPauseBtn.setEnabled(false);
				}else if(KEY_STATUS_REPLAY == mPlayPauseFlag)
				{
					mSeekBarDragFlag = false;
					showLoadingDialog(getString(R.string.submitting));
					playRecord();
					mPlayPauseFlag = KEY_STATUS_PLAY;
					mPlayPauseBtn.setBackgroundResource(R.drawable.record_pause);
				}
                // The delayed message re-enables the button after 5 s even if the device never
                // answers; its arg1 is 0, so the handler keeps the icon set above.
                mHandler.sendEmptyMessageDelayed(HandlerType.HANDLER_RECORD_PAUSE, 5000);
				break;
			// Repeated presses are dropped while mIsSwitching is set; HANDLER_RECORD_IS_SWITCHING
			// clears it three seconds later.
			case R.id.record_last:
				if (!mIsSwitching) {
					mIsSwitching = true;
					lastRecord();					
					mHandler.sendEmptyMessageDelayed(HandlerType.HANDLER_RECORD_IS_SWITCHING, 3000);
				}
				break;
			case R.id.record_next:
				if (!mIsSwitching) {
					mIsSwitching = true;
					nextRecord();
					mHandler.sendEmptyMessageDelayed(HandlerType.HANDLER_RECORD_IS_SWITCHING, 3000);
				}
				break;
			case R.id.record_exit:
			case R.id.iv_back:
				quitRecord();
				break;
			// A tap on the video toggles the control panel and the top bar together.
			case R.id.record_surfaceview:
				if(showFlag){
					showFlag=false;
					mOperationPanel.setVisibility(View.GONE);
					
					mRlRoot.setVisibility(View.GONE);
				}else{
					showFlag=true;
					mOperationPanel.setVisibility(View.VISIBLE);
					
					mRlRoot.setVisibility(View.VISIBLE);
				}
				
				break;
			// The first press opens the calendar cover: the strip is hidden, the calendar is set
			// to the current record's day (the third dash-separated field of its name), and the
			// marked days of that month are requested. The next press closes the cover and
			// restores the controls.
			case R.id.iv_search:
				if(flagBoolean){
			
				mIVImage1.setVisibility(View.GONE);
				mIVImage2.setVisibility(View.GONE);
				mIVImage3.setVisibility(View.GONE);
				mIVImage4.setVisibility(View.GONE);
				mIVImage5.setVisibility(View.GONE);
				mTVImage1.setVisibility(View.GONE);
				mTVImage2.setVisibility(View.GONE);
				mTVImage3.setVisibility(View.GONE);
				mTVImage4.setVisibility(View.GONE);
				mTVImage5.setVisibility(View.GONE);
				String time=mCurrentRecord.getFileName();
				String[] times=time.split("-");
				calenarView.setmDay(Integer.parseInt(times[2]));
				int mDay = Integer.parseInt(times[2]);
				calenarView.setmDay(mDay);
				calenarView.initCalendar();
				mSurfaceView.setClickable(false);
				mRlCover.setVisibility(View.VISIBLE);
				mOperationPanel.setVisibility(View.GONE);
				flagBoolean=false;
				showLoadingDialog(getResources().getString(R.string.refresh_data));
				String year = calenarView.getmYear()+"";
				String month;
				if(calenarView.getmMonth()<10){
					month = "-0"+calenarView.getmMonth();
				}else{
					month = "-"+calenarView.getmMonth();
				}
				mDeviceManager.getRecordDayList(mToken, mDevIdString, year+month);
				mRefreshView.setVisibility(View.GONE);
				}else{
					mTVImage1.setVisibility(View.GONE);
					mTVImage2.setVisibility(View.GONE);
					mTVImage3.setVisibility(View.GONE);
					mTVImage4.setVisibility(View.GONE);
					mTVImage5.setVisibility(View.GONE);
					mIVImage1.setVisibility(View.GONE);
					mIVImage2.setVisibility(View.GONE);
					mIVImage3.setVisibility(View.GONE);
					mIVImage4.setVisibility(View.GONE);
					mIVImage5.setVisibility(View.GONE);
					mSurfaceView.setClickable(true);
					calenarView.cancelAllMark();
					mRlCover.setVisibility(View.GONE);	
					flagBoolean=true;
					mOperationPanel.setVisibility(View.VISIBLE);
				}
			
				
				break;
			// Steps the strip back one page of five; id1 > 4 means an earlier page exists, so id1
			// = 5 becomes 0 and the slots show records 0 to 4.
			case R.id.iv_left:
				if(id1>4){
					showLoadingDialog(getString(R.string.cache_data));
					id1=id1-5;
					id2=id1+1;
					id3=id2+1;
					id4=id3+1;
					id5=id4+1;
					mTVImage1.setVisibility(View.VISIBLE);
					mTVImage1.setText(mRecordList.get(id1).showFileName());
					dismissLoadingDialog();
					// Later slots are filled only as far as the nested index checks allow, and the
					// five image buttons are shown only at the innermost level.
					if(id2<mRecordList.size()){
					mTVImage2.setVisibility(View.VISIBLE);
					mTVImage2.setText(mRecordList.get(id2).showFileName());
						if(id3<mRecordList.size()){
						mTVImage3.setVisibility(View.VISIBLE);
						mTVImage3.setText(mRecordList.get(id3).showFileName());
							if(id4<mRecordList.size()){
								mTVImage4.setVisibility(View.VISIBLE);
								mTVImage4.setText(mRecordList.get(id4).showFileName());
								if(id4<mRecordList.size()){
									mTVImage5.setVisibility(View.VISIBLE);
									mTVImage5.setText(mRecordList.get(id5).showFileName());
									mIVImage1.setVisibility(View.VISIBLE);
									mIVImage2.setVisibility(View.VISIBLE);
									mIVImage3.setVisibility(View.VISIBLE);
									mIVImage4.setVisibility(View.VISIBLE);
									mIVImage5.setVisibility(View.VISIBLE);
								}
							}
						}
					
					}
						
				
					
				}else{
					showMessage(getString(R.string.not_have_more_file));
				}
				break;
			// Choosing the slot that is already playing only shows a message. Otherwise stopRecord
			// runs before mCurrentRecord changes, so the stop carries the old path, and
			// mCurKeyDown tells dealStopEvent to start this slot's record once the stop is
			// reported.
			case R.id.iv_image1:
				mSeekBarDragFlag = false;
				mSurfaceView.setClickable(true);
				
				mOperationPanel.setVisibility(View.VISIBLE);
				if(mCurrentRecord.getFileName().equals(mRecordList.get(id1).getFileName())){
					showMessage(getString(R.string.video_had_palyed));
				}else{
					showLoadingDialog(getString(R.string.cache_data));
					stopRecord();
					mCurKeyDown = KEY_FRIST_VIDEO;
					mCurrentRecord = mRecordList.get(id1);
					mTimeTextView.setText(mCurrentRecord.getFileName());
					mRlCover.setVisibility(View.GONE);
					flagBoolean=true;
				}
				break;
			// Same as slot one, for the record at id2.
			case R.id.iv_image2:
				mSeekBarDragFlag = false;
				mSurfaceView.setClickable(true);
				mOperationPanel.setVisibility(View.VISIBLE);
				if(mCurrentRecord.getFileName().equals(mRecordList.get(id2).getFileName())){
					showMessage(getString(R.string.video_had_palyed));
				}else{
					showLoadingDialog(getString(R.string.cache_data));
					stopRecord();
					mCurrentRecord = mRecordList.get(id2);
					mTimeTextView.setText(mCurrentRecord.getFileName());
					mCurKeyDown = KEY_TWO_VIDEO;
					mRlCover.setVisibility(View.GONE);
					flagBoolean=true;
				}
				
				break;
			// Same as slot one, for the record at id3.
			case R.id.iv_image3:
				mSeekBarDragFlag = false;
				mSurfaceView.setClickable(true);
				mOperationPanel.setVisibility(View.VISIBLE);
				if(mCurrentRecord.getFileName().equals(mRecordList.get(id3).getFileName())){
					showMessage(getString(R.string.video_had_palyed));
				}else{
					showLoadingDialog(getString(R.string.cache_data));
					stopRecord();
					mCurrentRecord = mRecordList.get(id3);
					mTimeTextView.setText(mCurrentRecord.getFileName());
					mCurKeyDown = KEY_THREE_VIDEO;
					mRlCover.setVisibility(View.GONE);
					flagBoolean=true;
				}
			
				break;
			// Same as slot one, for the record at id4.
			case R.id.iv_image4:
				mSeekBarDragFlag = false;
				mSurfaceView.setClickable(true);
				mOperationPanel.setVisibility(View.VISIBLE);
				if(mCurrentRecord.getFileName().equals(mRecordList.get(id4).getFileName())){
					showMessage(getString(R.string.video_had_palyed));
				}else{
					showLoadingDialog(getString(R.string.cache_data));
					stopRecord();
					mCurrentRecord = mRecordList.get(id4);
					mTimeTextView.setText(mCurrentRecord.getFileName());
					mCurKeyDown = KEY_FOUR_VIDEO;
					mRlCover.setVisibility(View.GONE);
					flagBoolean=true;
				}
				
				break;
			// Same as slot one, for the record at id5.
			case R.id.iv_image5:
				mSeekBarDragFlag = false;
				mSurfaceView.setClickable(true);
				mOperationPanel.setVisibility(View.VISIBLE);
			
				if(mCurrentRecord.getFileName().equals(mRecordList.get(id5).getFileName())){
					showMessage(getString(R.string.video_had_palyed));
				}else{
					showLoadingDialog(getString(R.string.cache_data));
					stopRecord();
					mCurrentRecord = mRecordList.get(id5);
					mTimeTextView.setText(mCurrentRecord.getFileName());
					mCurKeyDown = KEY_FIVE_VIDEO;
					mRlCover.setVisibility(View.GONE);
					flagBoolean=true;
				}
				
				break;
			// Moves the strip forward five. While more may exist on the server, it pages locally
			// only when a full next five is already loaded; with 10 loaded and id5 = 4, 9 < 10, so
			// the slots show 5 to 9. Otherwise it requests positions mLastVideoIndex+1 to +5, and
			// the 1039 reply appends them and fills the strip from the first new index.
			case R.id.iv_right:
				if(mHaveMoreVideoFlag){
					if(id5+5<mRecordList.size()){
						id1=id1+5;
						id2=id1+1;
						id3=id2+1;
						id4=id3+1;
						id5=id4+1;
						mTVImage1.setText(mRecordList.get(id1).showFileName());
						mTVImage2.setText(mRecordList.get(id2).showFileName());
						mTVImage3.setText(mRecordList.get(id3).showFileName());
						mTVImage4.setText(mRecordList.get(id4).showFileName());
						mTVImage5.setText(mRecordList.get(id5).showFileName());
					}
					else
					{
						String time=mCurrentDay;
						LogUtil.d("log",time);
						mDeviceManager.getRecordList(mDevIdString, time, mLastVideoIndex + 1, mLastVideoIndex+5, mToken);
						showLoadingDialog(getString(R.string.get_record_list));
					}
				}else{
					// With nothing more on the server, a next page exists if any record follows
					// id1+4; with 7 loaded and id1 = 0, the slots show records 5 and 6 and slots
					// three to five are hidden.
					if(id1+4<mRecordList.size()-1){
						id1=id1+5;
						id2=id1+1;
						id3=id2+1;
						id4=id3+1;
						id5=id4+1;
						if(id1<=mRecordList.size()-1){
							mTVImage1.setText(mRecordList.get(id1).showFileName());
						}
						if(id2<=mRecordList.size()-1){
							mTVImage2.setText(mRecordList.get(id2).showFileName());
						}else{
							mTVImage2.setVisibility(View.GONE);
							mIVImage2.setVisibility(View.GONE);
						}
						if(id3<=mRecordList.size()-1){
							mTVImage3.setText(mRecordList.get(id3).showFileName());
						}else{
							mTVImage3.setVisibility(View.GONE);
							mIVImage3.setVisibility(View.GONE);
						}
						if(id4<=mRecordList.size()-1){
							mTVImage4.setText(mRecordList.get(id4).showFileName());
						}else{
							mTVImage4.setVisibility(View.GONE);
							mIVImage4.setVisibility(View.GONE);
						}
						if(id5<=mRecordList.size()-1){
							mTVImage5.setText(mRecordList.get(id5).showFileName());
						}else{
							mTVImage5.setVisibility(View.GONE);
							mIVImage5.setVisibility(View.GONE);
						}
						
					}else{
						showMessage(getString(R.string.not_have_more_file));
					}
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}
	/**
	 * Runs whenever the surface appears, including on return from the background. It clears the
	 * home guard and starts the channel request, or first asks the user when there is no network
	 * or only mobile data; onCustomClick ignores the 1 or 2 passed as seq. createHandler does
	 * nothing once the handler exists.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		createHandler();
		mIsClickHome = false;
		if (!WifiUtils.getInstance().isNetworkConnected()) {
			mCustomDialog.show(1, getString(R.string.network_prompt), getString(R.string.no_network_prompt));
		} else if (WifiUtils.getInstance().isMobileConnected()) {
			mCustomDialog.show(2, getString(R.string.network_prompt), getString(R.string.mobile_network_prompt));
		} else {
			showLoadingDialog(getString(R.string.connect_device));
			String devId = mDevIdString;
			String macAddr = WifiUtils.getInstance().getMacInString();
			mDeviceManager.requestP2PChannel(P2PChannel.TYPE_AV_STREAM, devId, macAddr, mToken);
		}		
	}

	/**
	 * A quit runs its own stop and disconnect, so only other losses of the surface go through
	 * gotoBackground.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {		
		if (!mIsClickQuit) {
			gotoBackground();
		}
	}
	
	
	
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
        // 更改变量的值，表示当前拖动状态已经开始
        mSeekBarDragFlag = true;		
		
        startSeekProgressValue = seekBar.getProgress();
        
	}
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
        
        // 更改变量的值，表示当前拖动状态已经结束
        mSeekBarDragFlag = false;
        
		// The play button stays off until a seek result or the fallback message arrives.
		showLoadingDialog(getString(R.string.cache_data));
		mPlayPauseBtn.setEnabled(false);
		// resetProgress moves the jitter buffer's played count and the bar to the target before
		// the device answers; a failed seek later restores startSeekProgressValue.
		seekTime(seekBar.getProgress());
		resetProgress(seekBar.getProgress());
		// seek result timeout: -2 makes the handler roll the progress back
		Message msg = mHandler.obtainMessage();
		msg.obj = -2;
		msg.what = HandlerType.HANDLER_RECORD_SEEK;
		mHandler.sendMessageDelayed(msg, 5000);
	}
	
	/**
	 * Returns true for every key, so all keys are consumed here; back runs quitRecord instead of
	 * the default finish.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			quitRecord();
		}
		return true;
	}
	
	/**
	 * Opens the P2P session for mUuid with the surface to draw on and passes the current record's
	 * path bytes; the result comes back to mHandler as HANDLER_CONNECT_DEVICE.
	 */
	private void connectDevice()
	{
		LogUtil.i(TAG, "connectDevice--video_path = " + mCurrentRecord.getPath());
		LogUtil.i(TAG, "connectDevice--mUuid = " + mUuid);
		showLoadingDialog(getString(R.string.loading));
		P2PAVClient.getInstance().initDevice(mUuid, 3, mSurfaceHolder, mHandler, HandlerType.HANDLER_CONNECT_DEVICE, mCurrentRecord.getPath().getBytes());	
	}
	
	/**
	 * deinitDevice runs on a ThreadUtil worker, so the UI thread is not held while the session
	 * closes; the session may still be open when this returns.
	 */
	private void disconnectDevice()
	{
		ThreadUtil.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				P2PAVClient.getInstance().deinitDevice();
			}
		});		
	}
	
	/**
	 * Resets the time display and bar, then starts the stream for mCurrentRecord, calling
	 * startRecordStream up to four times in all: once, plus up to three retries while it returns
	 * false.
	 */
	private void playRecord()
	{
		showLoadingDialog(getString(R.string.connecting));
		mPlayTime.setText("00:00");
		int time=mCurrentRecord.getTime();
		mTotalTime.setText(timeFormat(time));
		mTimeSeekBar.setProgress(0);
		int i = 0;
		boolean startRecordRet = P2PAVClient.getInstance().startRecordStream(mCurrentRecord.getPath().getBytes());
		while ((false == startRecordRet) && (i < 3)) {
			startRecordRet = P2PAVClient.getInstance().startRecordStream(mCurrentRecord.getPath().getBytes());
			i++;
		}
	}
	
	/**
	 * Sends the pause control for mCurrentRecord's path; onClick uses it both to pause and to
	 * resume.
	 */
	private void pauseRecord()
	{
	    int para = RecPlayControl.AVIOCTRL_RECORD_PLAY_PAUSE; //0-暂停，1-停止
	    P2PAVClient.getInstance().sendIOCtrl(P2PType.IOTYPE_USER_IPCAM_RECORD_PLAYCONTROL, para, mCurrentRecord.getPath().getBytes());	
	}
	
	/**
	 * Sends the stop control for mCurrentRecord's path; the follow-up work is done when a
	 * HANDLER_RECORD_STOP message reaches dealStopEvent, which acts on mCurKeyDown.
	 */
	private void stopRecord()
	{
	    int para = RecPlayControl.AVIOCTRL_RECORD_PLAY_STOP; //0-暂停，1-停止
	    P2PAVClient.getInstance().sendIOCtrl(P2PType.IOTYPE_USER_IPCAM_RECORD_PLAYCONTROL, para, mCurrentRecord.getPath().getBytes());	
	}
	
	/**
	 * The position is taken again with indexOf, so it follows mCurrentRecord after a slot pick; if
	 * that record is no longer in the list, indexOf gives -1 and the next record is index 0. At
	 * the end of the list only a message is shown.
	 */
	private void nextRecord()
	{
		mCurIndex = mRecordList.indexOf(mCurrentRecord);
		if (( mCurIndex + 1 ) < mRecordList.size()) {
			showLoadingDialog(getString(R.string.connecting));
			if (KEY_STATUS_REPLAY == mPlayPauseFlag || KEY_STATUS_PAUSE == mPlayPauseFlag) {
				mPlayPauseFlag = KEY_STATUS_PLAY;
				mPlayPauseBtn.setBackgroundResource(R.drawable.record_pause);				
			}
			// The old stream is stopped before mCurrentRecord moves on, so the stop carries the
			// old path and dealStopEvent starts the new one.
			stopRecord();
			++mCurIndex;
			mCurrentRecord = mRecordList.get(mCurIndex);
			mCurKeyDown = KEY_DOWN_NEXT;
			
			// Cleared so a quit during the switch disconnects directly instead of waiting for a
			// stop reply; HANDLER_VIDEO_READY sets it again.
			mIsPlaySuccess = false;
		} else {
			showMessage(getString(R.string.the_last_video));
		}
	}
	
	/**
	 * Mirror of nextRecord; a record no longer in the list gives -1, so -2 fails the check and the
	 * first-video message is shown.
	 */
	private void lastRecord()
	{
		mCurIndex = mRecordList.indexOf(mCurrentRecord);
		if ((mCurIndex - 1) >= 0) {			
			showLoadingDialog(getString(R.string.connecting));
			if (KEY_STATUS_REPLAY == mPlayPauseFlag || KEY_STATUS_PAUSE == mPlayPauseFlag) {
				mPlayPauseFlag = KEY_STATUS_PLAY;
				mPlayPauseBtn.setBackgroundResource(R.drawable.record_pause);
			}
			stopRecord();
			--mCurIndex;
			mCurrentRecord = mRecordList.get(mCurIndex);
			mCurKeyDown = KEY_DOWN_LAST;
			
			mIsPlaySuccess = false;
		} else {
			showMessage(getString(R.string.the_first_video));
		}
	}

    /**
     * Progress 100 is sent as 99, so a seek never targets the very end of the file.
     */
    private void seekTime(int progress){
    	LogUtil.i(TAG, "progress = " + progress);
    	if (progress == 100) {
			progress = 99;
		}
        P2PAVClient.getInstance().sendIOCtrlSeek(P2PType.IOTYPE_USER_IPCAM_RECORD_PLAYCONTROL, RecPlayControl.AVIOCTRL_RECORD_PLAY_SEEKTIME, progress, mCurrentRecord.getPath().getBytes());
    }
    
    /**
     * Turns a percentage into a byte offset in the current record and gives it to the jitter
     * buffer and the display; 40 on a 1,000,000-byte file gives 400,000. The product is a long
     * because the byte count is a long.
     */
    private void resetProgress(int progress)
    {
    	if (progress == 100) {
			progress = 99;
		}
		long byteCount = mCurrentRecord.getSizeInByte();
		int lastProgress = (int) ((progress * byteCount) / 100);
		P2PAVClient.getInstance().getVideoJitterBuf().setPlayedCount(lastProgress);
		updateTimeAndProgress(lastProgress);
    }
	
	/**
	 * If the stream is playing: stop, wait up to 2 s for the stop reply (STOP_RECORD_TIMEOUT),
	 * disconnect, and finish by way of HANDLER_DISCONNECT_DEVICE. If connected but not playing:
	 * disconnect now, and finish when HANDLER_DISCONNECT_DEVICE arrives. If never connected:
	 * finish at once.
	 */
	private void quitRecord()
	{
		if (!mIsClickQuit) {
			mIsClickQuit = true;
			if (mIsConnectSuccess) {
				if (mIsPlaySuccess) {
					showLoadingDialog(getString(R.string.disconnect));
					stopRecord();
					mCurKeyDown = KEY_DOWN_QUIT;
					mHandler.sendEmptyMessageDelayed(STOP_RECORD_TIMEOUT, 2000);
				} else {
					mCurKeyDown = KEY_DOWN_QUIT;
					disconnectDevice();
				}			
			} else {
				finishActivity();
			}
		}		
	}
	
	/**
	 * Follows the same stop and disconnect steps as quitRecord, but sets no QUIT key, so
	 * HANDLER_DISCONNECT_DEVICE leaves the activity open; when the surface returns, surfaceCreated
	 * clears mIsClickHome and reconnects.
	 */
	private void gotoBackground()
	{
		if (!mIsClickHome) {
			mIsClickHome = true;
			if (mIsConnectSuccess) {
				if (mIsPlaySuccess) {
					stopRecord();
					mCurKeyDown = KEY_DOWN_HOME;
					mHandler.sendEmptyMessageDelayed(STOP_RECORD_TIMEOUT, 2000);
				} else {
					disconnectDevice();
				}
			}
		}
	}
	
	
	/**
	 * Builds mHandler only once, on the thread that calls it first (onCreate), so the device
	 * manager and the P2P client keep posting to the same object.
	 */
	private void createHandler(){
		if (mHandler == null) {
			mHandler = new Handler(){
				@Override
				public void handleMessage(Message msg) {
					// 1039: record list, 1065: record days, 1049: P2P channel request
					if (1039 == msg.what) {
						dismissLoadingDialog();
						if (responseMsgAndShowError(msg)) {
							Object obj = msg.obj;
							int id = 0;
							if (obj instanceof GetRecordListResult) {
								GetRecordListResult result = ((GetRecordListResult) obj);
								if (result != null && result.getRecordList() != null && result.getRecordList().size() > 0) {
									// The fs_id of the last record in the page becomes the paging
									// cursor for iv_right.
									mLastVideoIndex = result.getRecordList().get(result.getRecordList().size() - 1).getFs_id();
									// An empty list, as left by a day or month change, is replaced
									// by the page; otherwise the page is appended, and id marks
									// where the new records start so the strip shows them.
									if(mRecordList.size()==0)
									{
										mRecordList = result.getRecordList();
									}else{
										id = mRecordList.size();
										mRecordList.addAll(result.getRecordList());
									}
									
									// Paging ends when the last fs_id equals the total minus one;
									// a total of "12" with last fs_id 11 clears the flag. A total
									// that is not a number makes parseInt throw.
									if (Integer.parseInt(result.getTotal()) - 1 == mRecordList.get(mRecordList.size() - 1).getFs_id()) {
										mHaveMoreVideoFlag = false;
									} else {
										mHaveMoreVideoFlag = true;
									}
								}
								if (mRecordList.isEmpty()) {
									mHaveMoreVideoFlag=false;
									mTVImage1.setVisibility(View.GONE);
									mTVImage2.setVisibility(View.GONE);
									mTVImage3.setVisibility(View.GONE);
									mTVImage4.setVisibility(View.GONE);
									mTVImage5.setVisibility(View.GONE);
									mIVImage1.setVisibility(View.GONE);
									mIVImage2.setVisibility(View.GONE);
									mIVImage3.setVisibility(View.GONE);
									mIVImage4.setVisibility(View.GONE);
									mIVImage5.setVisibility(View.GONE);

								}else{
									// Fills up to five slots starting at id, and at the first
									// index past the end hides that slot and all after it; with id
									// 10 and 12 records, slots one and two are filled and i = 12
									// hides three to five.
									for (int i = id + 0; i < id + 5; i++) {
										if (i < mRecordList.size()) {
											if (i == id + 0) {
												mIVImage1.setVisibility(View.VISIBLE);
												mTVImage1.setVisibility(View.VISIBLE);
												mTVImage1.setText(mRecordList.get(i).showFileName());
												id1 = i;
											} else if (i == id + 1) {
												mIVImage2.setVisibility(View.VISIBLE);
												mTVImage2.setVisibility(View.VISIBLE);
												mTVImage2.setText(mRecordList.get(i).showFileName());
												id2 = i;
											} else if (i == id + 2) {
												mIVImage3.setVisibility(View.VISIBLE);
												mTVImage3.setVisibility(View.VISIBLE);
												mTVImage3.setText(mRecordList.get(i).showFileName());
												id3 = i;
											} else if (i == id + 3) {
												mIVImage4.setVisibility(View.VISIBLE);
												mTVImage4.setVisibility(View.VISIBLE);
												mTVImage4.setText(mRecordList.get(i).showFileName());
												id4 = i;
											} else if (i == id + 4) {
												mIVImage5.setVisibility(View.VISIBLE);
												mTVImage5.setVisibility(View.VISIBLE);
												mTVImage5.setText(mRecordList.get(i).showFileName());
												id5 = i;
											}
										} else {
											if (i == id + 1) {
												mIVImage2.setVisibility(View.GONE);
												mIVImage3.setVisibility(View.GONE);
												mIVImage4.setVisibility(View.GONE);
												mIVImage5.setVisibility(View.GONE);
												
												mTVImage2.setVisibility(View.GONE);
												mTVImage3.setVisibility(View.GONE);
												mTVImage4.setVisibility(View.GONE);
												mTVImage5.setVisibility(View.GONE);
												
											} else {
												if (i == id + 2) {
													mIVImage3.setVisibility(View.GONE);
													mIVImage4.setVisibility(View.GONE);
													mIVImage5.setVisibility(View.GONE);
													
													mTVImage3.setVisibility(View.GONE);
													mTVImage4.setVisibility(View.GONE);
													mTVImage5.setVisibility(View.GONE);
												} else {
													if (i == id + 3) {
														mTVImage4.setVisibility(View.GONE);
														mTVImage5.setVisibility(View.GONE);
														
														mIVImage4.setVisibility(View.GONE);
														mIVImage5.setVisibility(View.GONE);
													} else {
														if (i == id + 4) {
															mTVImage5.setVisibility(View.GONE);
															
															mIVImage5.setVisibility(View.GONE);
														}
													}
												}
											}
										}
									}
								}
								
							}
						} else {	
							// A failed list reply empties the list and the strip, so paging stops
							// until a new day or month is chosen.
							mRecordList.clear();								
							mHaveMoreVideoFlag = false;
							mTVImage1.setVisibility(View.GONE);
							mTVImage2.setVisibility(View.GONE);
							mTVImage3.setVisibility(View.GONE);
							mTVImage4.setVisibility(View.GONE);
							mTVImage5.setVisibility(View.GONE);
							mIVImage1.setVisibility(View.GONE);
							mIVImage2.setVisibility(View.GONE);
							mIVImage3.setVisibility(View.GONE);
							mIVImage4.setVisibility(View.GONE);
							mIVImage5.setVisibility(View.GONE);
						}
					}else if (1065 == msg.what) {
						Object obj=msg.obj;
						if (obj instanceof GetRecordDayResult) {
							GetRecordDayResult result=(GetRecordDayResult) obj;
							// Marks each returned day in the month the calendar shows now; the
							// reported day value plus one is marked, so 4 marks day 5.
							if (result.isOK()&&result.getList()!=null) {
								for (int i = 0; i < result.getList().size(); i++) {
									calenarView.addDayMarked(calenarView.getmYear(),calenarView.getmMonth(),
											result.getList().get(i).getDay()+1);
								}
							}
						}
						dismissLoadingDialog();
					}else if (1049 == msg.what) {
						// Any channel reply hides the cover and the frame. A successful AV-stream
						// channel leads to connectDevice; on failure the reload overlay is shown
						// and the play button stays off. The result codes tested below only affect
						// logging.
						dismissLoadingDialog();
						mRlCover.setVisibility(View.GONE);
						mFrameLayout.setVisibility(View.GONE);
						Object obj = msg.obj;
						if (responseMsgAndShowError(msg, true)) {
							if (obj instanceof RequestP2PChannelResult) {
								RequestP2PChannelResult result = (RequestP2PChannelResult) obj;
								if (result.isOK() && P2PChannel.TYPE_AV_STREAM.toString().equals(result.getType())) {
									showLoadingDialog(getString(R.string.cache_data));
									connectDevice();
								}
							}
						} else {
							dismissLoadingDialog();
							if (obj instanceof RequestP2PChannelResult) {
								RequestP2PChannelResult result = (RequestP2PChannelResult) obj;
								if (P2PChannel.TYPE_AV_STREAM.toString().equals(result.getType()) 
										&& "30220139".equals(result.getResultCode())) {									
									String resultCode = result.getResultCode();
									if ("30220139".equals(resultCode)) {										
										LogUtil.w(TAG, "RequestP2PChannelResult AV stream fail, retry after 1000.");										
									} else if ("30220145".equals(resultCode)) {
										LogUtil.w(TAG, "RequestP2PChannelResult exceed maximum num");
									}
								}
							}
							mIsConnectSuccess = false;
							mRefreshView.setVisibility(View.VISIBLE);
							mPlayPauseFlag = KEY_STATUS_PAUSE;
							mPlayPauseBtn.setBackgroundResource(R.drawable.record_play);
							mPlayPauseBtn.setEnabled(false);
						}
					} else {
						switch (msg.what) {
							case HandlerType.HANDLER_CONNECT_DEVICE:
								// device connect result
								int ret = (Integer) msg.obj;
								if (1 == ret) {
									mIsConnectSuccess = true;
									mIsDisconnect = false;
									enableOperatePanel();
									mPlayPauseFlag = KEY_STATUS_PLAY;
									mPlayPauseBtn.setBackgroundResource(R.drawable.record_pause);		
								} else {
									mIsConnectSuccess = false;
									// A failed connect still closes the session on the worker
									// thread before the reload overlay is shown.
									disconnectDevice();
									showMessage(R.string.link_fail);
									dismissLoadingDialog();
									mRefreshView.setVisibility(View.VISIBLE);
									mPlayPauseFlag = KEY_STATUS_PAUSE;
									mPlayPauseBtn.setBackgroundResource(R.drawable.record_play);
									mPlayPauseBtn.setEnabled(false);
								}
								break;
							case HandlerType.HANDLER_RECORD_PAUSE:
							{
								dismissLoadingDialog();
								// An arg1 of 1 shows the pause icon and 2 the play icon; any other
								// value, including the 0 of the 5 s fallback from onClick, keeps
								// the current icon. The button is enabled again in every case.
								int para = msg.arg1;
								if(para==1){
									mPlayPauseBtn.setBackgroundResource(R.drawable.record_pause);
								}else if(para==2){
									mPlayPauseBtn.setBackgroundResource(R.drawable.record_play);
								}					
								mPlayPauseBtn.setEnabled(true);
								break;
							}
							case HandlerType.HANDLER_RECORD_CONNECT_SUCCESS:
								showLoadingDialog(getString(R.string.cache_data));
								enableOperatePanel();
								mRefreshView.setVisibility(View.GONE);
								mPlayPauseBtn.setBackgroundResource(R.drawable.record_pause);						
								break;
							case HandlerType.HANDLER_RECORD_END:
								// playback finished, offer replay
								mSeekBarDragFlag = true;
								mTimeSeekBar.setProgress(100);
								mPlayTime.setText(timeFormat(mCurrentRecord.getTime()));
								mPlayPauseFlag = KEY_STATUS_REPLAY;
								mPlayPauseBtn.setBackgroundResource(R.drawable.record_replay);
				                mTimeSeekBar.setTouchable(false);
								break;
							case HandlerType.HANDLER_RECORD_STOP:
								dealStopEvent();
								break;
							case HandlerType.HANDLER_REMOTE_TIMEOUT:
								// Clearing the missing-file flag makes refreshRequest reopen the
								// session rather than restart the stream.
								isFileNotFound = false;
								dismissLoadingDialog();
								mRefreshView.setVisibility(View.VISIBLE);
								mIsConnectSuccess = false;
								disableOperatePanel();
								mPlayPauseFlag = KEY_STATUS_PAUSE;
								mPlayPauseBtn.setBackgroundResource(R.drawable.record_play);
								mPlayPauseBtn.setEnabled(false);
								break;
							case HandlerType.HANDLER_RECORD_IS_SWITCHING:
								mIsSwitching = false;
								break;
							case HandlerType.HANDLER_RECORD_FILE_NOT_FOUND:
							{
								// file does not exist on the device
								isFileNotFound = true;
								// The overlay's icon and text are swapped for the missing-file
								// ones; refreshRequest will then retry the stream for the same
								// record.
								ImageView ivNoFile = (ImageView) mRefreshView.findViewById(R.id.iv_no_file);
								ivNoFile.setImageResource(R.drawable.sdcard_full);
								TextView tv = (TextView) mRefreshView.findViewById(R.id.tv_no_file);
								tv.setText(R.string.File_not_exist);
								dismissLoadingDialog();
								mRefreshView.setVisibility(View.VISIBLE);
								disableOperatePanel();
								break;
							}
							case HandlerType.HANDLER_RECORD_SEEK:
							{
								// seek result
								dismissLoadingDialog();
								mPlayPauseBtn.setEnabled(true);
								// 0 means success; any other value, including the -2 fallback from
								// onStopTrackingTouch, restores the progress from the start of the
								// drag. Both branches remove the pending fallback so it cannot
								// arrive after a real reply.
								int ctrlResult = (Integer) msg.obj;
								if (ctrlResult == 0) {
									mHandler.removeMessages(HandlerType.HANDLER_RECORD_SEEK);
								} else {
									mHandler.removeMessages(HandlerType.HANDLER_RECORD_SEEK);
									resetProgress(startSeekProgressValue);
									showMessage(getString(R.string.drag_failed));
								}
								break;
							}
							case HandlerType.HANDLER_UPDATE_PLAY_COUNT:
							{
								// played byte count update
								long currentByteCount = (Long) msg.obj;
								updateTimeAndProgress(currentByteCount);
							}
								break;
							case HandlerType.HANDLER_FILL_PLAY_PROGRESS:
								mTimeSeekBar.setProgress(100);
								mPlayTime.setText(timeFormat(mCurrentRecord.getTime()));
								break;
							case HandlerType.HANDLER_RECORD_CONNECT_FAIL:
								disconnectDevice();
								showMessage(R.string.link_fail);
								dismissLoadingDialog();
								mRefreshView.setVisibility(View.VISIBLE);
								mIsConnectSuccess = false;
								disableOperatePanel();
								mPlayPauseFlag = KEY_STATUS_PAUSE;
								mPlayPauseBtn.setBackgroundResource(R.drawable.record_play);
								mPlayPauseBtn.setEnabled(false);	
								break;
							case HandlerType.HANDLER_VIDEO_READY:
								mIsPlaySuccess = true;
								mTimeSeekBar.setTouchable(true);
								dismissLoadingDialog();
								break;
							// No stop reply within 2 s: disconnect anyway, mark it done so
							// dealStopEvent will not disconnect again, and 2 s later send
							// HANDLER_DISCONNECT_DEVICE.
							case STOP_RECORD_TIMEOUT:
								disconnectDevice();		
								mIsDisconnect = true;
								
							    mHandler.sendEmptyMessageDelayed(DISCONNECT_P2P_TIMEOUT, 2000);
								break;
							case DISCONNECT_P2P_TIMEOUT:
								// Sends HANDLER_DISCONNECT_DEVICE from here, so a quit still
								// finishes when the P2P client never reports the disconnect.
								mHandler.sendEmptyMessage(HandlerType.HANDLER_DISCONNECT_DEVICE);
								break;
							case HandlerType.HANDLER_DISCONNECT_DEVICE:
								// Only a quit finishes here; a home press or a switch leaves the
								// activity open. The pending timeout is removed so it does not
								// send a second message.
								if (mCurKeyDown == KEY_DOWN_QUIT) {
									mHandler.removeMessages(DISCONNECT_P2P_TIMEOUT);
									dismissLoadingDialog();
									finishActivity();
								}
								break;
							default:
								break;
						}
					}
					super.handleMessage(msg);
				}
			};
		}
	}
	
	/**
	 * Works out the percentage rounded to the nearest whole and the elapsed seconds by proportion;
	 * 300,000 of 1,000,000 bytes in a 60 s record gives (30,000,000 + 500,000) / 1,000,000 = 30
	 * and 18 s. The record size must not be zero, because it is the divisor.
	 */
	private void updateTimeAndProgress(long currentByteCount)
	{
		if (!mSeekBarDragFlag) {
			long value = (100 * currentByteCount + mCurrentRecord.getSizeInByte() / 2) / mCurrentRecord.getSizeInByte();
			int currentSize = (int) (mCurrentRecord.getTime() * currentByteCount / mCurrentRecord.getSizeInByte());
			mTimeSeekBar.setProgress((int) value);
			mPlayTime.setText(timeFormat(currentSize));							
		}
	}
	
	/**
	 * Returns minutes and seconds as mm:ss after whole hours are taken off; 3725 s gives hour 1, a
	 * remainder of 125 and "02:05". A value of 0 or less returns null, which a TextView shows as
	 * empty text.
	 */
	private String timeFormat(int time){
		if (time <= 0) {
			return null;
		} else {
			int hour = time / 3600;
			time -= (hour * 60 * 60);
			int minute = time / 60;
			int second = time % 60;
			return String.format("%1$02d:%2$02d", minute, second);
		}
	}

	/**
	 * Runs when the device reports the stream stopped and carries on with what mCurKeyDown says
	 * caused the stop: a switch starts the new stream 2 s later, a quit disconnects, and any other
	 * key cancels the stop timeout and disconnects unless that was already done.
	 */
	private void dealStopEvent()
	{
		switch (mCurKeyDown) {
			case KEY_DOWN_LAST:
			case KEY_DOWN_NEXT:
			{	
				// mCurrentRecord already points at the new record, set by nextRecord or lastRecord
				// before the stop was sent.
				mPlayTime.setText("00:00");
				int time = mCurrentRecord.getTime();
				mTotalTime.setText(timeFormat(time));
				mTimeTextView.setText(mCurrentRecord.getFileName());
				mTimeSeekBar.setProgress(0);
				// The new stream starts two seconds after the stop event. The wait is posted, so the
				// screen and the handler's other messages go on meanwhile.
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						int i = 0;
						LogUtil.i(TAG, "dealStopEvent--videoPath = " + mCurrentRecord.getPath());
						boolean startRecordRet = P2PAVClient.getInstance().startRecordStream(mCurrentRecord.getPath().getBytes());
						mSeekBarDragFlag = false;
						while ((false == startRecordRet) && (i < 3)) {
							startRecordRet = P2PAVClient.getInstance().startRecordStream(mCurrentRecord.getPath().getBytes());
							i++;
							mSeekBarDragFlag = false;
						}
					}
				}, 2000);
				break;
			}
			// The stop reply came before STOP_RECORD_TIMEOUT, so that timeout is removed; unless
			// it already disconnected, disconnect now and queue the 2 s fallback that ends in
			// HANDLER_DISCONNECT_DEVICE.
			case KEY_DOWN_QUIT:
			{
				mHandler.removeMessages(STOP_RECORD_TIMEOUT);
				if (!mIsDisconnect) {
					disconnectDevice();
					mHandler.sendEmptyMessageDelayed(DISCONNECT_P2P_TIMEOUT, 2000);
				}
				break;
			}		
			//key one
			case KEY_FRIST_VIDEO:
				// The slot cases read mRecordList at their index when the runnable runs, so a
				// change to the list or the slots during the 2 s wait changes which record starts.
				mPlayTime.setText("00:00");
				int time=mRecordList.get(id1).getTime();
				mTotalTime.setText(timeFormat(time));
				mTimeSeekBar.setProgress(0);
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						boolean startRecordRet1 = P2PAVClient.getInstance().startRecordStream(mRecordList.get(id1).getPath().getBytes());
						int i = 0;
						while ((false == startRecordRet1) && (i < 3)) {
							startRecordRet1 = P2PAVClient.getInstance().startRecordStream(mRecordList.get(id1).getPath().getBytes());
							i++;
						}
						// Unlike the previous/next case, the play flag is set and the drag flag
						// cleared only when a start call succeeds.
						if (startRecordRet1) {
							mPlayPauseFlag = KEY_STATUS_PLAY;
							mSeekBarDragFlag = false;
						}
					}
				}, 2000);
				break;
			//key two
			case KEY_TWO_VIDEO:
				// Same as slot one, using id2.
				mPlayTime.setText("00:00");
				int time1=mRecordList.get(id2).getTime();
				mTotalTime.setText(timeFormat(time1));
				mTimeSeekBar.setProgress(0);
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						LogUtil.i(TAG, "dealStopEvent--videoPath = " + mRecordList.get(id2).getPath());
				
						boolean startRecordRet2 = P2PAVClient.getInstance().startRecordStream(mRecordList.get(id2).getPath().getBytes());
						int j = 0;
						while ((false == startRecordRet2) && (j < 3)) {
							startRecordRet2 = P2PAVClient.getInstance().startRecordStream(mRecordList.get(id2).getPath().getBytes());
							j++;
						}
						if (startRecordRet2) {
							mPlayPauseFlag = KEY_STATUS_PLAY;
							mSeekBarDragFlag = false;
						}
					}
				}, 2000);
				break;
			//key three
			case KEY_THREE_VIDEO:
				// Same as slot one, using id3.
				mPlayTime.setText("00:00");
				int time2=mRecordList.get(id3).getTime();
				mTotalTime.setText(timeFormat(time2));
				mTimeSeekBar.setProgress(0);
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						LogUtil.i(TAG, "dealStopEvent--videoPath = " + mRecordList.get(id3).getPath());
				
						boolean startRecordRet3 = P2PAVClient.getInstance().startRecordStream(mRecordList.get(id3).getPath().getBytes());
						int k = 0;
						while ((false == startRecordRet3) && (k < 3)) {
							startRecordRet3 = P2PAVClient.getInstance().startRecordStream(mRecordList.get(id3).getPath().getBytes());
							k++;
						}
						if (startRecordRet3) {
							mPlayPauseFlag = KEY_STATUS_PLAY;
							mSeekBarDragFlag = false;
						}
					}
				}, 2000);
				break;
			//key four
			case KEY_FOUR_VIDEO:
					// Same as slot one, using id4.
					mPlayTime.setText("00:00");
					int time3=mRecordList.get(id4).getTime();
					mTotalTime.setText(timeFormat(time3));
					mTimeSeekBar.setProgress(0);
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							LogUtil.i(TAG, "dealStopEvent--videoPath = " + mRecordList.get(id4).getPath());
					
							boolean startRecordRet4 = P2PAVClient.getInstance().startRecordStream(mRecordList.get(id4).getPath().getBytes());
							int l = 0;
							while ((false == startRecordRet4) && (l < 3)) {
								startRecordRet4 = P2PAVClient.getInstance().startRecordStream(mRecordList.get(id4).getPath().getBytes());
								l++;
							}
							if (startRecordRet4) {
								mPlayPauseFlag = KEY_STATUS_PLAY;
								mSeekBarDragFlag = false;
							}
						}
					}, 2000);
				break;
				
			//key five
			case KEY_FIVE_VIDEO:
				// Same as slot one, using id5.
				mPlayTime.setText("00:00");
				int time4=mRecordList.get(id5).getTime();
				mTotalTime.setText(timeFormat(time4));
				mTimeSeekBar.setProgress(0);
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						LogUtil.i(TAG, "dealStopEvent--videoPath = " + mRecordList.get(id5).getPath());
				
						boolean startRecordRet5 = P2PAVClient.getInstance().startRecordStream(mRecordList.get(id5).getPath().getBytes());
						int m = 0;
						while ((false == startRecordRet5) && (m < 3)) {
							startRecordRet5 = P2PAVClient.getInstance().startRecordStream(mRecordList.get(id5).getPath().getBytes());
							m++;
						}
						if (startRecordRet5) {
							mPlayPauseFlag = KEY_STATUS_PLAY;
							mSeekBarDragFlag = false;
						}
					}
				}, 2000);
				break;
			default:
				// Reached for KEY_DOWN_HOME and for any key not listed above.
				mHandler.removeMessages(STOP_RECORD_TIMEOUT);
				if (!mIsDisconnect) {
					disconnectDevice();
				}
				break;
		}		
	}
	
	/**
	 * A missing file restarts the stream on the open session; any other failure reopens the
	 * session, which ends in HANDLER_CONNECT_DEVICE.
	 */
	private void refreshRequest()
	{
		if (isFileNotFound) {
			isFileNotFound = false;
			
			playRecord();
			mRefreshView.setVisibility(View.GONE);
		} else {
			connectDevice();
			mRefreshView.setVisibility(View.GONE);
		}
	}
	
	private void finishActivity()
	{
		finish();
		// The slide transition is set right after finish so it applies to this exit.
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}
	
	/**
	 * Turns on previous, play/pause, next and seeking together, after a successful connect or
	 * HANDLER_RECORD_CONNECT_SUCCESS.
	 */
	private void enableOperatePanel()
	{
		mLastBtn.setEnabled(true);
		mPlayPauseBtn.setEnabled(true);
		mNextBtn.setEnabled(true);
		mTimeSeekBar.setTouchable(true);
	}
	
	/**
	 * Turns off previous, play/pause, next and seeking together, from onCreate until a connect
	 * succeeds and again after a failure or a missing file.
	 */
	private void disableOperatePanel()
	{
		mLastBtn.setEnabled(false);
		mPlayPauseBtn.setEnabled(false);
		mNextBtn.setEnabled(false);
		mTimeSeekBar.setTouchable(false);
	}

}
