/*
 * Plays a recorded H.264 file on a SurfaceView, with top and bottom control panels for back,
 * previous, play/pause and next, plus a seek bar. The surface callbacks drive the player's life:
 * surfaceCreated builds a VideoPlayer bound to the shared handler, and surfaceDestroyed saves the
 * current frame, file and position so the next surfaceCreated can resume from them. Timers run on
 * their own threads and only post messages, so all view and state changes happen in the handler.
 * mPlayStatus is the shared state that the play, previous, next and seek handlers read and update.
 */
package com.meldelin.app.ivycamera.player.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.meldelin.app.ivycamera.R;
import com.meldelin.app.ivycamera.Utils;
import com.meldelin.app.ivycamera.player.video.VideoPlayer;
import com.meldelin.app.ivycamera.storage.GlobalConstants;
import com.meldelin.app.ivycamera.util.BaseActivity;
import com.meldelin.creative.library.util.MyApplication;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class VideoPlayerActivity extends BaseActivity implements SurfaceHolder.Callback, View.OnClickListener, SeekBar.OnSeekBarChangeListener {
	private static final String TAG = VideoPlayerActivity.class.getSimpleName();
	/**
	 * Play states kept in mPlayStatus; initPlayStatus passes the same values to the player.
	 */
	public static final int PLAY_STATUS_PLAY = 0;
	public static final int PLAY_STATUS_PAUSE = 1;
	public static final int PLAY_STATUS_END = 2;
	private static final int HANDLER_DISMISS_WINDOWS = 1;
	private static final int HANDLER_UPDATE_PROGRESS = 2;
	/**
	 * HANDLER_PLAY_END and HANDLER_PLAY_CRASH are public so code outside this class can post them
	 * to the handler given to VideoPlayer.
	 */
	public static final int HANDLER_PLAY_END = 3;
	private static final int HANDLER_SWITCH_CAN_USE = 4;
	public static final int HANDLER_PLAY_CRASH = 5;
	private String mFilePath;
	private boolean mIsFromLocalFile;
	private SurfaceView mPlayerView;
	private SurfaceHolder mSurfaceHolder;
	private LinearLayout mTopPanelLayout;
	private LinearLayout mBottomPanelLayout;
	private TextView mTitleTv;
	private TextView mPlayTimeTv;
	private TextView mTotalTimeTv;
	private SeekBar mProgressSb;
	private Button mBackBtn;
	private Button mLastBtn;
	private Button mPlayBtn;
	private Button mNextBtn;
	private VideoPlayer mVideoPlayer;
	private Timer mWindowsDismissTimer;
	private Timer mProgressTimer;
	private Handler mHandler;
	/**
	 * Set while a previous/next switch is in progress and cleared by HANDLER_SWITCH_CAN_USE one
	 * second later, so repeated taps within that second are ignored.
	 */
	private boolean mIsSwitching;
	/**
	 * Starts as PLAY, so the first initVideoPlayer starts the player in the playing state.
	 */
	private int mPlayStatus = PLAY_STATUS_PLAY;
	/**
	 * Set by quit so surfaceDestroyed does not save background state for a player that quit has
	 * already released.
	 */
	private boolean mIsClickQuit;
	/**
	 * Position saved by gotoBackground and restored by initVideoPlayer; it is 0 on the first
	 * start.
	 */
	private int mCurrentPosition;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        // In local-file mode the previous and next buttons are hidden.
        mIsFromLocalFile = getIntent().getBooleanExtra("fromLocalFile", false);
        mPlayerView = (SurfaceView) findViewById(R.id.sv_player);
        mPlayerView.setOnClickListener(this);
        mSurfaceHolder = mPlayerView.getHolder();
        mSurfaceHolder.setFormat(PixelFormat.RGBA_8888);
        mSurfaceHolder.addCallback(this);
		
		mTopPanelLayout = (LinearLayout) findViewById(R.id.layout_top_panel);
		mBackBtn = (Button) mTopPanelLayout.findViewById(R.id.btn_back);
		mBackBtn.setOnClickListener(this);
		mTitleTv = (TextView) mTopPanelLayout.findViewById(R.id.tv_title);
		
		mBottomPanelLayout = (LinearLayout) findViewById(R.id.layout_bottom_panel);
		mPlayTimeTv = (TextView) mBottomPanelLayout.findViewById(R.id.tv_play_time);
		mProgressSb = (SeekBar) mBottomPanelLayout.findViewById(R.id.sb_progress);
		mProgressSb.setOnSeekBarChangeListener(this);
		mTotalTimeTv = (TextView) mBottomPanelLayout.findViewById(R.id.tv_total_time);
		mLastBtn = (Button) mBottomPanelLayout.findViewById(R.id.btn_last);
		mLastBtn.setOnClickListener(this);
		mPlayBtn = (Button) mBottomPanelLayout.findViewById(R.id.btn_play);
		mPlayBtn.setOnClickListener(this);
		mNextBtn = (Button) mBottomPanelLayout.findViewById(R.id.btn_next);
		mNextBtn.setOnClickListener(this);
		
		if (mIsFromLocalFile) {
			mIsFromLocalFile = false;
			mLastBtn.setVisibility(View.GONE);
			mNextBtn.setVisibility(View.GONE);
		}
		
		// The handler must exist before any timer or player is created, because both post to it.
		initHanlder();
		
		// The title shows the file name, not the whole path.
		mFilePath = this.getFilePath();
		this.setTitle(mFilePath);
		
		showWindows();
		
		mTopPanelLayout.setOnClickListener(this);
		mBottomPanelLayout.setOnClickListener(this);
		
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The player is created here, not in onCreate, because it needs a live surface to draw on;
		// unsupported files close the screen instead.
		if (this.isH264File()) {
			this.initVideoPlayer();
		} else {
			showMessage(getString(R.string.unsupport_video_format));
			this.finish();
			overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The surface can go away without a quit, for example when the screen is left; only then
		// is the state saved for a later surfaceCreated.
		if (!mIsClickQuit && mVideoPlayer != null) {
			this.gotoBackground();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sv_player:
			this.clickWindowsOutside();
			break;
		case R.id.btn_back:
			this.quit();
			break;
		case R.id.btn_play:
			this.clickPlayBtn();
			break;
		case R.id.btn_last:
			this.clickLastBtn();
			break;
		case R.id.btn_next:
			this.clickNextBtn();
			break;
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		
	}

	/**
	 * Pausing here does not change mPlayStatus, so onStopTrackingTouch can tell whether playback
	 * should resume.
	 */
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		this.pause();
		this.stopProgressTimer();
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// The seek goes to the bar's value; playback resumes only if the user had not paused, and
		// the progress timer restarts either way.
		this.seek(seekBar.getProgress());
		if (mPlayStatus == PLAY_STATUS_PLAY) {
			this.play();
		}
		this.startProgressTimer();
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Back takes the same path as the back button, so the player is stopped and released
		// before the screen closes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			quit();
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	
	/**
	 * Hides the panels 5000 ms later; the TimerTask runs on the timer's thread, so it only posts
	 * HANDLER_DISMISS_WINDOWS.
	 */
	private void startWindowsTimer() {
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				sendMessage(HANDLER_DISMISS_WINDOWS, null);
			}
		};
		mWindowsDismissTimer = new Timer();
		mWindowsDismissTimer.schedule(task, 5000);
	}
	
	private void stopWindowsTimer() {
		if (mWindowsDismissTimer != null) {
			mWindowsDismissTimer.cancel();
			mWindowsDismissTimer = null;
		}
	}
	
	/**
	 * Every 200 ms, starting at once, posts current time in arg1, seek position in arg2 and total
	 * time in obj, read from the player on the timer thread.
	 */
	private void startProgressTimer() {
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				sendMessage(HANDLER_UPDATE_PROGRESS, mVideoPlayer.getCurrentTime(), mVideoPlayer.getCurrentPosition(), mVideoPlayer.getTotalTime());
			}
		};
		mProgressTimer = new Timer();
		mProgressTimer.scheduleAtFixedRate(task, 0, 200);
	}
	
	/**
	 * Timer.cancel ends the timer for good, so a new Timer is built on every start.
	 */
	private void stopProgressTimer() {
		if (mProgressTimer != null) {
			mProgressTimer.cancel();
			mProgressTimer = null;
		}
	}
	
	private void sendMessage(int what, Object obj) {
		this.sendMessage(what, 0, 0, obj);
	}
	
	private void sendMessage(int what, int arg1, int arg2, Object obj) {
		Message message = mHandler.obtainMessage();
		message.what = what;
		message.arg1 = arg1;
		message.arg2 = arg2;
		message.obj = obj;
		mHandler.sendMessage(message);
	}
	
	private void sendMessageDelayed(int what, Object obj, long delayMillis) {
		this.sendMessageDelayed(what, 0, 0, obj, delayMillis);
	}
	
	private void sendMessageDelayed(int what, int arg1, int arg2, Object obj, long delayMillis) {
		Message message = mHandler.obtainMessage();
		message.what = what;
		message.arg1 = arg1;
		message.arg2 = arg2;
		message.obj = obj;
		mHandler.sendMessageDelayed(message, delayMillis);
	}
	
	/**
	 * The handler is created on the thread that runs onCreate, so every message is handled there
	 * and may touch views.
	 */
	private void initHanlder() {
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				int time = 0;
				switch (msg.what) {
				case HANDLER_DISMISS_WINDOWS:
					dismissWindows();
					break;
				case HANDLER_UPDATE_PROGRESS:
					// Example: current time 125 with total 120 shows 120, because the played time
					// is clamped to the total.
					int position = msg.arg2;
					mProgressSb.setProgress(position);
					int totalTime = (Integer) msg.obj;
					mTotalTimeTv.setText(Utils.formatTime(totalTime));
					time = msg.arg1;
					time = time < totalTime ? time : totalTime;
					mPlayTimeTv.setText(Utils.formatTime(time));
					break;
				case HANDLER_PLAY_END:
					mPlayBtn.setBackgroundResource(R.drawable.record_replay);
					mPlayStatus = PLAY_STATUS_END;
					stopProgressTimer();
					// 100 is the bar value this class uses for a finished file, and the timer is
					// stopped first so it cannot overwrite it.
					mProgressSb.setProgress(100);
					mPlayTimeTv.setText(Utils.formatTime(mVideoPlayer.getTotalTime()));
					break;
				case HANDLER_SWITCH_CAN_USE:
					mIsSwitching = false;
					break;
				case HANDLER_PLAY_CRASH:
					replay();
					break;
				}
			}
		};
	}
	
	private void play() {
		mVideoPlayer.play();
	}
	
	private void pause() {
		mVideoPlayer.pause();
	}
	
	/**
	 * Prepares and starts the current file again and restarts the progress timer; used for replay
	 * after the end and for HANDLER_PLAY_CRASH.
	 */
	private void replay() {
		mVideoPlayer.prepare();
		mVideoPlayer.start();
		this.stopProgressTimer();
		this.startProgressTimer();
	}
	
	/**
	 * Shows the new file's name and clears mIsSwitching after 1000 ms.
	 */
	private void next() {
		mVideoPlayer.next();
		this.setTitle(mVideoPlayer.getCurrentFileName());
		this.sendMessageDelayed(HANDLER_SWITCH_CAN_USE, null, 1000);
	}
	
	private void last() {
		mVideoPlayer.last();
		this.setTitle(mVideoPlayer.getCurrentFileName());
		this.sendMessageDelayed(HANDLER_SWITCH_CAN_USE, null, 1000);
	}
	
	private void seek(int progress) {
		mVideoPlayer.seek(progress);
	}
	
	/**
	 * PLAY goes to PAUSE, PAUSE goes to PLAY, and END replays from the start; the button image
	 * shows the action the next tap will take.
	 */
	private void clickPlayBtn() {
		if (mPlayStatus == PLAY_STATUS_PLAY) {
			mPlayBtn.setBackgroundResource(R.drawable.record_play);
			mPlayStatus = PLAY_STATUS_PAUSE;
			pause();
		} else if (PLAY_STATUS_PAUSE == mPlayStatus){
			mPlayBtn.setBackgroundResource(R.drawable.record_pause);
			mPlayStatus = PLAY_STATUS_PLAY;
			play();
		} else if (PLAY_STATUS_END == mPlayStatus) {
			mPlayBtn.setBackgroundResource(R.drawable.record_pause);
			mPlayStatus = PLAY_STATUS_PLAY;
			replay();
		}
	}
	
	/**
	 * From END the progress timer must be restarted, because HANDLER_PLAY_END stopped it; in every
	 * state the next file plays.
	 */
	private void clickNextBtn() {
		if (!mIsSwitching) {
			mIsSwitching = true;
			if (mPlayStatus == PLAY_STATUS_PLAY) {
				next();
			} else if (PLAY_STATUS_PAUSE == mPlayStatus){
				mPlayBtn.setBackgroundResource(R.drawable.record_pause);
				mPlayStatus = PLAY_STATUS_PLAY;
				next();
			} else if (PLAY_STATUS_END == mPlayStatus) {
				mPlayBtn.setBackgroundResource(R.drawable.record_pause);
				mPlayStatus = PLAY_STATUS_PLAY;
				startProgressTimer();
				next();
			}
		}
	}
	
	/**
	 * Same state handling as clickNextBtn, but moves to the previous file.
	 */
	private void clickLastBtn() {
		if (!mIsSwitching) {
			mIsSwitching = true;
			if (mPlayStatus == PLAY_STATUS_PLAY) {
				last();
			} else if (PLAY_STATUS_PAUSE == mPlayStatus){
				mPlayBtn.setBackgroundResource(R.drawable.record_pause);
				mPlayStatus = PLAY_STATUS_PLAY;
				last();
			} else if (PLAY_STATUS_END == mPlayStatus) {
				mPlayBtn.setBackgroundResource(R.drawable.record_pause);
				mPlayStatus = PLAY_STATUS_PLAY;
				startProgressTimer();
				last();
			}
		}
	}
	
	/**
	 * Stops and releases the player, deletes the saved frame, finishes the screen and then ends
	 * the whole process.
	 */
	private void quit() {
		mIsClickQuit = true;
		stopProgressTimer();
		mVideoPlayer.stop();
		mVideoPlayer.release();
		this.deleteLastBitmap();
		finish();
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
		int pid = android.os.Process.myPid();
		android.os.Process.killProcess(pid);
	}
	
	/**
	 * Saves the last frame and the current file and position before releasing the player, so
	 * surfaceCreated can rebuild it at the same point.
	 */
	private void gotoBackground() {
		this.saveLastBitmap();
		this.mFilePath = mVideoPlayer.getCurrentFilePath();
		this.mCurrentPosition = mVideoPlayer.getCurrentPosition();
		stopProgressTimer();
		mVideoPlayer.stop();
		mVideoPlayer.release();
	}
	
	/**
	 * END passes nothing to the player, so after a resume it is not set to play or pause.
	 */
	private void initPlayStatus() {
		switch (mPlayStatus) {
		case PLAY_STATUS_PLAY:
			mVideoPlayer.initPlayStatus(PLAY_STATUS_PLAY);
			break;
		case PLAY_STATUS_PAUSE:
			mVideoPlayer.initPlayStatus(PLAY_STATUS_PAUSE);
			break;
		case PLAY_STATUS_END:
			break;
		}
	}
	
	/**
	 * Draws the frame saved by gotoBackground, stretched to the screen size, so the surface is not
	 * blank until the player draws; an empty file is deleted instead.
	 */
	private void displayBackground() {
		File bgPic = new File(getTemporaryFilePath());
		if (bgPic.exists()) {
			if (0 == bgPic.length()) {
				bgPic.delete();
			} else {
				Bitmap bm = BitmapFactory.decodeFile(getTemporaryFilePath());
				Rect src = new Rect(0, 0, bm.getWidth(), bm.getHeight());
				Rect dst = new Rect(0, 0, Utils.sWidth(MyApplication.getInstance()), Utils.sHeight(MyApplication.getInstance()));
				// The canvas must be unlocked and posted before the player gets the surface, which
				// initVideoPlayer does next.
				Canvas canvas = mSurfaceHolder.lockCanvas();
				canvas.drawBitmap(bm, src, dst, null);
				mSurfaceHolder.unlockCanvasAndPost(canvas);
				bm.recycle();
			}
		}
	}
	
	private void showWindows() {
		Animation animTop = AnimationUtils.loadAnimation(this, R.anim.slide_top_in);
		mTopPanelLayout.setAnimation(animTop);
		Animation animBottom = AnimationUtils.loadAnimation(this, R.anim.slide_bottom_in);
		mBottomPanelLayout.setAnimation(animBottom);
		mTopPanelLayout.setVisibility(View.VISIBLE);
		mBottomPanelLayout.setVisibility(View.VISIBLE);
	}
	
	private void dismissWindows() {
		Animation animTop = AnimationUtils.loadAnimation(this, R.anim.slide_top_out);
		mTopPanelLayout.setAnimation(animTop);
		Animation animBottom = AnimationUtils.loadAnimation(this, R.anim.slide_bottom_out);
		mBottomPanelLayout.setAnimation(animBottom);
		mTopPanelLayout.setVisibility(View.GONE);
		mBottomPanelLayout.setVisibility(View.GONE);
	}
	
	/**
	 * Toggles only when both panels agree; if one is shown and the other is not, nothing changes.
	 */
	private void clickWindowsOutside() {
		if (mTopPanelLayout.isShown() && mBottomPanelLayout.isShown()) {
			this.dismissWindows();
		} else if (!mTopPanelLayout.isShown() && !mBottomPanelLayout.isShown(
				)){
			this.showWindows();
		}
	}
	
	/**
	 * Order matters: prepare comes before initProgress sets the saved position, and the play state
	 * is set before start.
	 */
	private void initVideoPlayer() {
		this.displayBackground();
		mVideoPlayer = new VideoPlayer(mHandler);
		mVideoPlayer.setDisplay(mSurfaceHolder);
		mVideoPlayer.setDataSource(mFilePath);
		mVideoPlayer.prepare();
		mVideoPlayer.initProgress(mCurrentPosition);
		this.initPlayStatus();
		mVideoPlayer.start();
		this.startProgressTimer();
	}
	
	/**
	 * Example: "/sdcard/rec/a.h264" gives "a.h264"; with no separator lastIndexOf gives -1 and the
	 * whole string is returned.
	 */
	private String getVideoName(String filePath) {
		int lastSeperatorIndex = filePath.lastIndexOf(File.separator);
		return filePath.substring(lastSeperatorIndex + 1);
	}
	
	private String getFilePath() {
		Intent intent = getIntent();
		//本地播放时去掉"file://"
		return intent.getDataString().substring(7);
	}
	
	private void setTitle(String filePath) {
		if (filePath != null) {
			mTitleTv.setText(getVideoName(filePath));
		} 
	}
	
	/**
	 * The match is on the suffix only and is case-sensitive, so "a.H264" is rejected.
	 */
	private boolean isH264File() {
		return mFilePath.endsWith(".h264");
	}
	
	/**
	 * Also creates the folder if it is missing, so callers can write to the returned path; every
	 * call gives the same file.
	 */
	private String getTemporaryFilePath() {
		File tempPicture = new File(GlobalConstants.P2PConstatnt.RECORD_TEMPORARY_PICTURE);
		if (!tempPicture.exists()) {
			tempPicture.mkdirs();
		}
		String filePath = GlobalConstants.P2PConstatnt.RECORD_TEMPORARY_PICTURE + File.separator + "temporary.jpg";
		return filePath;
	}
	
	private void saveLastBitmap() {
		mVideoPlayer.saveLastBitmap(getTemporaryFilePath());
	}
	
	private void deleteLastBitmap() {
		File file = new File(getTemporaryFilePath());
		if (file.exists()) {
			file.delete();
		}
	}
	
}
