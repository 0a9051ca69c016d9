/*
 * Shows one alarm push event: its type, title and time, and, when the event has a video URL,
 * caches that clip as <alarm_id>.mp4 and plays it in a SurfaceView with a seek bar. initContent
 * reads the event and the event list from the intent bundle, wires the views and the MediaPlayer,
 * then calls initData. initData either downloads the clip through NetRequest or, when a large
 * enough cached file exists, posts a DOWNLOAD_END success message itself. The handler reacts to
 * DOWNLOAD_END by preparing and starting the player and launching a SeekBarProcess thread that
 * copies the playback position into the bar. Previous/next navigation moves mInfo within the
 * type-1 alarms and marks the new event read on the server and in the local push store; other
 * actions open the device's live view or share a link built from the video file name.
 */
package com.meldelin.app.ivycamera.layer3;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldelin.app.ipcamera.storage.DeviceModel;
import com.meldelin.app.ipcamera.storage.PushModel;
import com.meldelin.app.ivycamera.MySharedPreference;
import com.meldelin.app.ivycamera.NavigationPage;
import com.meldelin.app.ivycamera.R;
import com.meldelin.app.ivycamera.Utils;
import com.meldelin.app.ivycamera.WaitDialog;
import com.meldelin.app.ivycamera.entity.device.DeviceInfo;
import com.meldelin.app.ivycamera.entity.device.EventInfo;
import com.meldelin.app.ivycamera.layer2.CameraVideoActivity;
import com.meldelin.app.ivycamera.manager.IAccountManager;
import com.meldelin.app.ivycamera.manager.ManagerFactory;
import com.meldelin.app.ivycamera.server.NetRequest;
import com.meldelin.app.ivycamera.storage.support.DaoFactory;
import com.meldelin.app.ivycamera.ui.CustomSeekBar;
import com.meldelin.app.ivycamera.util.ActivityUtil;
import com.meldelin.app.ivycamera.util.DateUtil4Camera;
import com.meldelin.app.ivycamera.util.RequestAddress;
import com.meldelin.creative.library.onekeyshare.OnekeyShare;
import com.meldelin.creative.library.util.LogUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * 类名称：PushDetailsPage<br>
 * 类描述：报警推送详情<br>
 */
public class PushDetailsPage extends NavigationPage implements SurfaceHolder.Callback, DialogInterface.OnCancelListener {
    private static String TAG = PushDetailsPage.class.getSimpleName();
    /**
     * Message code the handler matches; the download request and the cached-file path in initData
     * both use it, and onDestroy removes pending messages with it.
     */
    public static int DOWNLOAD_END = 1;
    private FrameLayout mFLPlay;
    private Button mBtnBack;
    /**
     * Event currently shown; the previous/next lookups replace it with a copy of the neighbouring
     * list entry.
     */
    private EventInfo mInfo;
    private TextView mTvContent, mTvTime, mTvTitle;
    private SurfaceView mPlayerView;
    private SurfaceHolder mHolder;
    private MediaPlayer mMediaPlayer;
    private ImageView mPlayBtn;
    private RelativeLayout mTopView, mBottomView;
    private CustomSeekBar mBar;
    private TextView details;
    private StringBuffer sb;
    /**
     * Only the events from the intent list whose alarm type is 1; previous/next navigation walks
     * this list by alarm id.
     */
    private ArrayList<EventInfo> mListData;
    private IAccountManager mAccountManager;
    private WaitDialog mWaitDialog2;
    /**
     * Cache file for the current clip under the push folder, named after the alarm id; deleted
     * when download or playback fails, or on destroy if the download never finished.
     */
    private File mFileSource = null;
    /**
     * Set true only when a DOWNLOAD_END success is handled; while it is false, playAlarmVideo
     * shows the wait dialog instead of playing.
     */
    private boolean mfileDownloadFinish = false;
    /**
     * Set by onDestroy and by cancelling the wait dialog; it ends the seek-bar thread loop and
     * makes a late download success do nothing. A press on the play button clears it again.
     */
    private boolean isDestory = false;
    private boolean isPlayNextSuccess = false;
    private ImageView mSdcard;
    /**
     * Whether the top and bottom overlay bars are visible; tapping the video toggles it.
     */
    private boolean mShowViewFlag = true;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == DOWNLOAD_END) {
                //下载影片
                isPlayNextSuccess = false;
                mWaitDialog2.dismiss();
                // msg.obj must be a Boolean: true for a finished download or an already cached
                // file, false for a failed download.
                Boolean ret = (Boolean) msg.obj;
                if (!ret) {
                    showMessage(getString(R.string.alert_info7));
                    // Removing the partial file makes the next initData download it again instead
                    // of treating it as cached.
                    if (mFileSource != null && mFileSource.exists()) {
                        mFileSource.delete();
                    }
                } else {
                    // The page may have been torn down while the download ran; the player is
                    // released by then, so it must not be touched.
                    if (isDestory) {
                        return;
                    }
                    mfileDownloadFinish = true;
                    // reset() returns the player to the idle state so a new data source can be
                    // set, even when a previous clip was loaded.
                    mMediaPlayer.reset();
                    try {
                        mMediaPlayer.setDataSource(mContext, Uri.parse(mFileSource.getAbsolutePath()));
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (SecurityException e) {
                        e.printStackTrace();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        mPlayBtn.setImageResource(R.drawable.record_pause);
                        // prepare() is synchronous, so start() can follow directly; a failure
                        // deletes the cache through handlePlayFailed so the clip is fetched again
                        // next time.
                        mMediaPlayer.prepare();
                        mMediaPlayer.start();
                        // Started only after start() so the thread's isPlaying() check holds on
                        // its first pass.
                        SeekBarProcess process = new SeekBarProcess();
                        process.start();

                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                        handlePlayFailed();
                    } catch (IOException e) {
                        e.printStackTrace();
                        handlePlayFailed();
                    }
                }
            }
        }
    };

    @Override
    public void initContent() {
        super.initContent();
        setContentView(R.layout.push_details_page);
        mMediaPlayer = new MediaPlayer();
        // Both "event_info" and "event_list" must be present in the bundle.
        Bundle bundle = getIntentBundle();
        mInfo = (EventInfo) bundle.getSerializable("event_info");
        ArrayList<EventInfo> mList = (ArrayList<EventInfo>) bundle.getSerializable("event_list");
        mListData = new ArrayList<EventInfo>();
        // Example: a list with alarm types 1, 3, 1 keeps only the first and third events, so an
        // SD-card alarm cannot be reached by previous/next.
        for (EventInfo info : mList) {
            if (info.getAlarm_type() == 1) {
                mListData.add(info);
            }
        }
        setTitle(TextUtils.isEmpty(mInfo.getDevName())?ActivityUtil.getDeviceName(mInfo.getDev_id()):mInfo.getDevName());
        mNavigationBar.setVisibility(View.GONE);
        details = (TextView) findViewById(R.id.tv_details);
        sb = new StringBuffer("");
        mPlayBtn = (ImageView) findViewById(R.id.camera_play);
        mPlayBtn.setOnClickListener(this);
        mTvTitle = (TextView) findViewById(R.id.tv_dev_type);
        mTvContent = (TextView) findViewById(R.id.tv_details_content);
        mTvTime = (TextView) findViewById(R.id.tv_details_time);
        mTvTitle.setText(TextUtils.isEmpty(mInfo.getDevName())?ActivityUtil.getDeviceName(mInfo.getDev_id()):mInfo.getDevName());
        ((TextView) findViewById(R.id.tv_play_current)).setOnClickListener(this);
        mTopView = (RelativeLayout) findViewById(R.id.rl_top_layout);
        mBottomView = (RelativeLayout) findViewById(R.id.rl_bottom_layout);
        mBar = (CustomSeekBar) findViewById(R.id.sb_process);
        mBtnBack = (Button) findViewById(R.id.btn_back);
        mBtnBack.setOnClickListener(this);
        Button btnShare = (Button) findViewById(R.id.btn_share);
        btnShare.setOnClickListener(this);
        // The bar only displays progress; seeking by touch is turned off.
        mBar.setTouchable(false);
        mBar.setClickable(false);
        mPlayerView = (SurfaceView) findViewById(R.id.sv_player);
        mPlayerView.setOnClickListener(this);
        mSdcard = (ImageView) findViewById(R.id.iv_sdcard);
        mHolder = mPlayerView.getHolder();
        mHolder.addCallback(this);
        mWaitDialog2 = new WaitDialog(getContext());
        mWaitDialog2.setOnCancelListener(this);
        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                // The max is the clip duration in milliseconds, so setProgress can take player
                // positions directly.
                mBar.setMax(mMediaPlayer.getDuration());
                mBar.setProgress(0);
            }
        });
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Rewinds to the start but leaves the bar full; playAlarmVideo resets the bar from
                // the current position on the next press.
                mPlayBtn.setImageResource(R.drawable.record_play);
                mMediaPlayer.seekTo(0);
                mBar.setProgress(mMediaPlayer.getDuration());
            }
        });
        mFLPlay = (FrameLayout) findViewById(R.id.fl_play);
        // Needs mInfo, sb and the three text views, all assigned above.
        getEventDescrible();
        mAccountManager = ManagerFactory.createAccountManager(handler);
        // Called last because it may show the wait dialog over mFLPlay and needs the player and
        // handler ready.
        initData(mInfo);
        isPlayNextSuccess = false;
    }

    /**
     * Without a video URL, type 3 gets the SD-card layout and any other type keeps the player
     * layout with an upload-failure message. With a URL, a missing cache file or one under 512000
     * bytes is downloaded behind the wait dialog, while a larger one goes to the handler as a
     * success. Example: a 300000-byte cache is downloaded again, a 600000-byte cache plays at
     * once.
     */
    private void initData(EventInfo info) {
        if (TextUtils.isEmpty(info.getVideo_url())) {
            isPlayNextSuccess = false;
            if (info.getAlarm_type()==3) {//sd卡脱落报警
                showSDcardType();
            }else{ //其他不是视频的类型
                showOtherType();
                showMessage(getString(R.string.upload_alarm_failed));
            }
        } else {
            showOtherType();
            mFileSource = new File(Utils.getPushFilePath().getAbsolutePath(), info.getAlarm_id() + ".mp4");
            if (!mFileSource.exists()) {
                try {
                    mFileSource.createNewFile();
                    mWaitDialog2.show(mFLPlay, getString(R.string.cache_data));
                    mWaitDialog2.setOnCancelListener(this);
                    // The result arrives later as a DOWNLOAD_END message on handler; if creating
                    // the file throws, no request is made and the dialog is not shown.
                    NetRequest.getInstance().downloadAvatar(handler, DOWNLOAD_END, info.getVideo_url(), mFileSource.getAbsolutePath());
                } catch (IOException e) {
                    e.printStackTrace();
                    LogUtil.i("创建文件失败");
                }
            } else if (mFileSource.length() < 512000) {
                try {
                    mFileSource.createNewFile();
                    mWaitDialog2.show(mFLPlay, getString(R.string.cache_data));
                    mWaitDialog2.setOnCancelListener(this);
                    NetRequest.getInstance().downloadAvatar(handler, DOWNLOAD_END, info.getVideo_url(), mFileSource.getAbsolutePath());
                } catch (IOException e) {
                    e.printStackTrace();
                    LogUtil.i("创建文件失败");
                }
            } else {
                // Posting instead of playing here sends cached and downloaded clips through the
                // same handler path.
                Message msg = new Message();
                msg.what = DOWNLOAD_END;
                msg.obj = true;
                handler.sendMessage(msg);
            }
        }

    }

    /**
     * Deleting the file forces a fresh download the next time this event is loaded.
     */
    private void handlePlayFailed() {
        mPlayBtn.setImageResource(R.drawable.record_play);
        showMessage(getString(R.string.alert_info7));
        if (mFileSource != null && mFileSource.exists()) {
            mFileSource.delete();
        }
    }

    private void showOtherType() {
        mSdcard.setVisibility(View.GONE);
        mPlayBtn.setVisibility(View.VISIBLE);
        mBackBtn.setVisibility(View.VISIBLE);
        mPlayerView.setVisibility(View.VISIBLE);
        mBar.setVisibility(View.VISIBLE);
        findViewById(R.id.tv_play_current).setVisibility(View.VISIBLE);
    }

    /**
     * Hides every player control and shows the SD-card image; it also refreshes the text fields.
     */
    private void showSDcardType() {
        mSdcard.setVisibility(View.VISIBLE);
        mPlayBtn.setVisibility(View.GONE);
        mBackBtn.setVisibility(View.GONE);
        mPlayerView.setVisibility(View.GONE);
        mBar.setVisibility(View.GONE);
        findViewById(R.id.tv_play_current).setVisibility(View.GONE);
        getEventDescrible();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sv_player:
                // Tapping the video hides or shows both overlay bars together.
                if (mShowViewFlag) {
                    mShowViewFlag = false;
                    mTopView.setVisibility(View.GONE);
                    mBottomView.setVisibility(View.GONE);
                } else {
                    mShowViewFlag = true;
                    mTopView.setVisibility(View.VISIBLE);
                    mBottomView.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.btn_back:
                clickBackBtn();
                break;
            case R.id.camera_play:
                // Clears the flag left by a cancel so the seek-bar thread can run again.
                isDestory = false;
                // A null upload status counts as not uploaded.
                if (Boolean.TRUE.equals(mInfo.getUpload_status())) {
                    playAlarmVideo();
                } else {
                    showMessage(getString(R.string.upload_alarm_failed));
                }
                break;
            case R.id.btn_share:
                // A null platform leaves the platform unset, and false turns silent mode on.
                showSharePlatform(getContext(), null, false);
                break;

            case R.id.tv_play_current:
                playCurrent();
                break;
            default:
                break;
        }
        // Runs after every case so the base page can still react to its own view ids.
        super.onClick(v);

    }

    /**
     * Before the clip is ready it only shows the wait dialog again. When the player reports no
     * duration, the event is reloaded through initData instead of played. Otherwise it pauses, or
     * resumes from the current position with a new progress thread.
     */
    public void playAlarmVideo() {
        if (!mfileDownloadFinish) {
            mWaitDialog2.show(mFLPlay, getString(R.string.cache_data));
            mWaitDialog2.setOnCancelListener(this);
        } else {
            if (mMediaPlayer.isPlaying()) {
                isPlayNextSuccess = false;
                mMediaPlayer.pause();
                mPlayBtn.setImageResource(R.drawable.record_play);
            } else {
                if(mMediaPlayer.getDuration() <= 0) {
                    initData(mInfo);
                    mPlayBtn.setImageResource(R.drawable.record_play);
                    mWaitDialog2.show(mFLPlay, getString(R.string.cache_data));
                    mWaitDialog2.setOnCancelListener(this);
                    return;
                }

                mPlayBtn.setImageResource(R.drawable.record_pause);
                mBar.setMax(mMediaPlayer.getDuration());
                mBar.setProgress(mMediaPlayer.getCurrentPosition());
                mMediaPlayer.start();
                SeekBarProcess process = new SeekBarProcess();
                process.start();
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mMediaPlayer.setDisplay(mHolder);

        LogUtil.d("视频锁屏", "surfaceCreated");
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        LogUtil.d("视频锁屏", "surfaceChanged");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        LogUtil.d("视频锁屏", "surfaceDestroyed");
    }

    /**
     * Polls the player every 10 ms and copies its position into the seek bar; it exits once the
     * page is destroyed or playback stops, so each resume starts a new thread.
     */
    public class SeekBarProcess extends Thread {

        @Override
        public void run() {
            while (!isDestory && null != mMediaPlayer && mMediaPlayer.isPlaying()) {
                if (mBar.getProgress() < mMediaPlayer.getDuration()) {
                    mBar.setProgress(mMediaPlayer.getCurrentPosition());
                    try {
                        sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing when the page leaves keeps the clip from running in the background; the icon is
        // reset so the next press resumes.
        mMediaPlayer.pause();
        mPlayBtn.setImageResource(R.drawable.record_play);
        LogUtil.d("视频锁屏", "pause");
    }

    @Override
    public void onDestroy() {
        LogUtil.d("视频锁屏", "onDestroy");
        // An unfinished download leaves an incomplete file; deleting it makes the next visit
        // download again instead of trusting a partial clip.
        if (!mfileDownloadFinish) {
            if (mFileSource != null) {
                mFileSource.delete();
            }
        }
        if (mFileSource != null) {
            mFileSource = null;
        }
        // Set before release() so the seek-bar thread stops polling the player that is released
        // next.
        isDestory = true;
        mMediaPlayer.release();
        // Drops a queued DOWNLOAD_END so the handler does not prepare the released player.
        handler.removeMessages(DOWNLOAD_END);
        super.onDestroy();
    }

    //播放上一个
    public void playPrevious() {
        mMediaPlayer.pause();
        // checkHavePrevious already moves mInfo to the earlier event and marks it read, so
        // initData and getEventDescrible below work on the new event.
        if (!checkHavePrevious()) {
            showMessage(getString(R.string.the_last_video));
            isPlayNextSuccess = false;
        } else {
            initData(mInfo);
            details.clearComposingText();
            getEventDescrible();
        }
    }

    //播放下一个
    public void playNext() {
        mMediaPlayer.pause();
        // As in playPrevious, the check itself advances mInfo to the following event.
        if (!checkHaveNext()) {
            isPlayNextSuccess = false;
            showMessage(getString(R.string.the_first_video));
        } else {
            initData(mInfo);
            getEventDescrible();
        }
    }

    //进入设备实时画面
    public void playCurrent() {
        List<DeviceModel> list = DaoFactory.createDeviceInfoDao().loadAll();
        DeviceInfo dev = null;
        // If several stored devices share the id, the last match wins.
        for (DeviceModel model : list) {
            if (model.getDev_id().equals(mInfo.getDev_id())) {
                dev = new DeviceInfo(model);
            }
        }
        if (dev == null) {
            showMessage(getString(R.string.discover_device));
        } else {
            if (dev.getIs_online()) {
                mPlayBtn.setImageResource(R.drawable.record_play);
                enterCameraDisplay(dev);
            } else {
                showMessage(getString(R.string.offline_cannot_play));
            }
        }


    }

    private void enterCameraDisplay(DeviceInfo dev) {
        Intent intent = new Intent();
        Bundle data = new Bundle();
        data.putSerializable("device", dev);
        intent.putExtra("data", data);
        // The live-view activity gets the device under "data" and the saved login token under
        // "token".
        intent.putExtra("token", MySharedPreference.getInstance().getStringValue("user_login_token"));
        intent.setClass(mContext, CameraVideoActivity.class);
        mContext.startActivity(intent);
        mContext.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }

    /**
     * Not a pure query: getPreviousAlarm moves mInfo and marks the event read.
     */
    public boolean checkHavePrevious() {
        boolean hasPrevious = false;
        EventInfo info = getPreviousAlarm();
        if (info != null) {
            hasPrevious = true;
        }
        return hasPrevious;
    }

    public boolean checkHaveNext() {
        boolean hasNext = false;
        EventInfo info = getNextAlarm();
        if (info != null) {
            hasNext = true;
        }
        return hasNext;
    }

    /**
     * Finds mInfo in mListData by alarm id and steps one place back; the loop stops at index 1, so
     * the first entry has no previous. Example: ids 10, 20, 30 with current 20 gives 10, current
     * 10 gives null. A found event replaces mInfo as a copy, is flagged read, sent to the server
     * as a one-id JSON array and saved in the push message store.
     */
    public EventInfo getPreviousAlarm() {
        List<EventInfo> list = mListData;
        EventInfo info = null;
        for (int i = list.size() - 1; i > 0; i--) {
            if (list.get(i).getAlarm_id().longValue() == mInfo.getAlarm_id().longValue()) {
                info = new EventInfo(list.get(i - 1));
                mInfo = info;
                break;
            }
        }
        if (null != info) {
            String token = MySharedPreference.getInstance().getStringValue("user_login_token");
            info.setRead(true);
            JSONArray array = new JSONArray();
            array.put(info.getAlarm_id());
            mAccountManager.flagPushReaded(token, array, true);
            DaoFactory.createPushMessageDao().updateInTx(new PushModel[]{info});
        }
        return info;
    }

    /**
     * Mirror of getPreviousAlarm: the loop ends before the last index, so with ids 10, 20, 30
     * current 20 gives 30 and current 30 gives null. An event missing from the filtered list
     * yields null both ways.
     */
    public EventInfo getNextAlarm() {
        List<EventInfo> list = mListData;
        EventInfo info = null;
        for (int i = 0; i < list.size() - 1; i++) {
            if (list.get(i).getAlarm_id().longValue() == mInfo.getAlarm_id().longValue()) {
                info = new EventInfo(list.get(i + 1));
                mInfo = info;
                break;
            }
        }
        if (null != info) {
            String token = MySharedPreference.getInstance().getStringValue("user_login_token");
            info.setRead(true);
            JSONArray array = new JSONArray();
            array.put(info.getAlarm_id());
            mAccountManager.flagPushReaded(token, array, true);
            DaoFactory.createPushMessageDao().updateInTx(new PushModel[]{info});
        }
        return info;
    }

    /**
     * One buffer is reused for three texts and cleared between them: the event type line, the
     * title with an upload-failure note unless the upload status is true, and the formatted
     * display time.
     */
    public void getEventDescrible() {
        //事件类型
        sb.setLength(0);
        sb.append(getString(R.string.event_type) + " : ");
        sb.append(mInfo.getAlarmTypeShow()); // 告警类型
        details.setText(sb.toString());
        sb.setLength(0);
        sb.append(mInfo.getTitle());
        if (!Boolean.TRUE.equals(mInfo.getUpload_status())) {
            sb.append(Utils.getString(R.string.failed_to_upload_service));
        }
        mTvContent.setText(sb.toString());
        sb.setLength(0);
        //事件时间
        sb.append(getString(R.string.event_time)).append(':');
        sb.append(DateUtil4Camera.formatDisplayShortDatetime(mInfo.getDisplayTime()));
        mTvTime.setText(sb.toString());
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling the wait dialog abandons the page: the flag keeps a pending download result
        // from playing, then the page goes back.
        isDestory = true;
        isPlayNextSuccess = false;
        clickBackBtn();
    }

    /**
     * showSharePlatform:(集成第三方分享). <br/>
     *
     * @param context           应用环境.
     * @param platformToShare   平台的名字(即平台的getName()).
     * @param showContentEdit   true 显示第三方分享的内容编辑界面,图标,标题.
     */
    public void showSharePlatform(Context context, String platformToShare, boolean showContentEdit) {
        OnekeyShare oks = new OnekeyShare();
        // Silent mode is on whenever no edit screen is wanted.
        oks.setSilent(!showContentEdit);
        if (platformToShare != null) {
            oks.setPlatform(platformToShare);
        }
        oks.setDialogMode();
        // The same link, built from the video file name and the alarm id, serves as title URL,
        // content URL and site URL.
        String shareUrl = getServerAddress(mInfo.getVideo_url(), mInfo.getAlarm_id());
        oks.setTitle("异常告警");
        oks.setTitleUrl(shareUrl);
        LogUtil.d(TAG, shareUrl);
        oks.setText("检测到摄像头前有异常，请注意及时查看。");
        oks.setImageUrl(mInfo.getImage_url());
        oks.setUrl(shareUrl);
        oks.setComment("分享");
        oks.setSite("IVY网络摄像头");
        oks.setSiteUrl(shareUrl);
        oks.setVenueName("IVY网络摄像头");
        oks.setVenueDescription("This is a beautiful place!");        //关闭sso授权

        oks.setShareFromQQAuthSupport(false);

        // 显示编辑页面
        oks.show(context);
    }

    //获得分享地址
    private String getServerAddress(String fileName, long id) {
        // Takes the text between the last '/' and the last '.', e.g. "videos/abc123.mp4" gives
        // "abc123", and passes it with the alarm id to the share URL builder.
        int first = fileName.lastIndexOf("/");
        int last = fileName.lastIndexOf(".");
        String s = fileName.substring(first + 1, last);
        return RequestAddress.getInstance().getShareUrl(s, id);
    }
}
