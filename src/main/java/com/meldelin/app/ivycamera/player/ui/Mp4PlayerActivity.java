/*
 * Plays the local video whose path arrives in the "file_path" intent extra on a SurfaceView, with
 * a seek bar, elapsed and total time labels, and a play/pause button. Playback waits for the
 * surface: surfaceCreated posts PLAY_VIDEO to the main-thread handler, which resets, loads,
 * prepares and starts the MediaPlayer. Each start launches a SeekBarProcess thread that polls the
 * player, moves the seek bar and posts HANDLER_UPDATE_PROGRESS so the handler rewrites the time
 * labels on the UI thread. Tapping the video toggles both panels, and quitting releases the player
 * and kills the process.
 */
package com.meldelin.app.ivycamera.player.ui;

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
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.meldelin.app.ivycamera.R;
import com.meldelin.app.ivycamera.Utils;
import com.meldelin.app.ivycamera.util.BaseActivity;

import java.io.File;
import java.io.IOException;
import java.util.Timer;

public class Mp4PlayerActivity extends BaseActivity implements
        SurfaceHolder.Callback, View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Message codes for mHandler: PLAY_VIDEO loads and starts the file, and
     * HANDLER_UPDATE_PROGRESS refreshes the time labels.
     */
    private static final int PLAY_VIDEO = 0x64;
    private static final int HANDLER_UPDATE_PROGRESS = 0x66;
    private SurfaceHolder mSurfaceHolder;
    private SurfaceView mPlayerView;
    private MediaPlayer mMediaPlayer;
    private File mFileSource = null;
    /**
     * Set only by quit, so that every running SeekBarProcess loop stops polling the released
     * player.
     */
    private boolean isDestory = false;

    private SeekBar mBar;
    private TextView mPlayTimeTv;
    private TextView mTotalTimeTv;
    private Button mPlayBtn;
    private Timer mProgressTimer;

    private TextView mTitle;
    private Button mBackBtn;

    private String mFilePath;
    private LinearLayout mTopPanelLayout;
    private LinearLayout mBottomPanelLayout;
    private boolean showBar = true;
    /**
     * Decides whether playback resumes after a seek-bar drag; it is cleared only when the play
     * button pauses the video.
     */
    private boolean mPLayStatus = true;
    /**
     * Reset to false in surfaceCreated and set on every play-button press, pausing or resuming;
     * surfaceDestroyed acts only while it is false.
     */
    private boolean isPause; // 用户是否点击过播放按钮


    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == PLAY_VIDEO) {
                // reset returns the player to its idle state, so setDataSource is legal even when
                // a recreated surface loads the file a second time.
                mMediaPlayer.reset();
                try {
                    // Errors here are only printed; the player then stays idle, so prepare below
                    // throws IllegalStateException, which is caught, and nothing plays.
                    mMediaPlayer.setDataSource(getApplication(),
                            Uri.parse(mFileSource.getAbsolutePath()));
                } catch (IllegalArgumentException e1) {
                    e1.printStackTrace();
                } catch (SecurityException e1) {
                    e1.printStackTrace();
                } catch (IllegalStateException e1) {
                    e1.printStackTrace();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }

                try {
                    mMediaPlayer.prepare();
                    mMediaPlayer.start();
                    mPlayBtn.setBackgroundResource(R.drawable.record_pause);
                    SeekBarProcess seekBarProcess = new SeekBarProcess();
                    seekBarProcess.start();//启动同步滑动条的线程
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (HANDLER_UPDATE_PROGRESS == msg.what) {
                // Player positions are in milliseconds and are divided down to whole seconds, e.g.
                // 65432 ms becomes 65 before formatting.
                mPlayTimeTv.setText(Utils.formatTime(mMediaPlayer
                        .getCurrentPosition() / 1000));
                mTotalTimeTv.setText(Utils.formatTime(mMediaPlayer.getDuration() / 1000));
            }
            super.handleMessage(msg);
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mp4_player);
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                // The bar's max is the duration in milliseconds, e.g. 90000 for a 90 s clip, so
                // seek-bar progress and seekTo use the same unit.
                mBar.setMax(mMediaPlayer.getDuration());//将进度条的最大长度设置为视频文件的长度
                mBar.setProgress(0);//设置当前进度为0
            }
        });

        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                // Rewinding lets the next play-button press start from zero; the polling thread
                // exits by itself because the player is no longer playing.
                mMediaPlayer.seekTo(0);
                mPlayBtn.setBackgroundResource(R.drawable.record_play);
            }
        });

        mFilePath = getIntent().getStringExtra("file_path");
        mPlayerView = (SurfaceView) this.findViewById(R.id.sv_player);
        mPlayerView.setOnClickListener(this);
        mSurfaceHolder = mPlayerView.getHolder();
        mSurfaceHolder.addCallback(this);

        mTopPanelLayout = (LinearLayout) findViewById(R.id.layout_top_panel);
        mBackBtn = (Button) mTopPanelLayout.findViewById(R.id.btn_back);
        mBackBtn.setOnClickListener(this);


        mBottomPanelLayout = (LinearLayout) findViewById(R.id.layout_bottom_panel);

        mPlayTimeTv = (TextView) mBottomPanelLayout
                .findViewById(R.id.tv_play_time);

        mBar = (SeekBar) mBottomPanelLayout.findViewById(R.id.sb_progress);
        mBar.setOnSeekBarChangeListener(this);

        mTotalTimeTv = (TextView) mBottomPanelLayout
                .findViewById(R.id.tv_total_time);
        mTitle = (TextView) mTopPanelLayout.findViewById(R.id.tv_title);
        // Shows only the text after the last '/': "/sdcard/a/clip.mp4" gives "clip.mp4", and a
        // path with no slash (index -1) is shown whole.
        mTitle.setText(TextUtils.isEmpty(mFilePath)?"":mFilePath.substring(mFilePath.lastIndexOf("/")+1));

        mPlayBtn = (Button)mBottomPanelLayout.findViewById(R.id.btn_play);
        mPlayBtn.setOnClickListener(this);

    }

    @Override
    public void onClick(View mView) {
        switch (mView.getId()) {
            case R.id.sv_player:
                if (showBar) {
                    showBar = false;
                    mTopPanelLayout.setVisibility(View.GONE);
                    mBottomPanelLayout.setVisibility(View.GONE);
                } else {
                    showBar = true;
                    mTopPanelLayout.setVisibility(View.VISIBLE);
                    mBottomPanelLayout.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.btn_back:
                quit();
                break;
            case R.id.btn_play:
                 isPause=true;
                 if(mMediaPlayer.isPlaying()){
                     mPLayStatus = false;
                     mMediaPlayer.pause();
                     mPlayBtn.setBackgroundResource(R.drawable.record_play);
                 }else{
                     mPLayStatus = true;
                     mPlayBtn.setBackgroundResource(R.drawable.record_pause);
                     // The bar is resynced from the player before resuming, and a new polling
                     // thread is needed because the previous one ended when playback stopped.
                     mBar.setMax(mMediaPlayer.getDuration());
                     mBar.setProgress(mMediaPlayer.getCurrentPosition());
                     mMediaPlayer.start();
                     SeekBarProcess seekBarProcess = new SeekBarProcess();
                     seekBarProcess.start();//启动同步滑动条的线程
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

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        isPause = false;
        // The display must be attached before PLAY_VIDEO runs so the video frames have a surface;
        // a missing file leaves the player unloaded and nothing starts.
        mMediaPlayer.setDisplay(mSurfaceHolder);
        mFileSource = new File(mFilePath);
        if (mFileSource.exists()) {
            mHandler.sendEmptyMessage(PLAY_VIDEO);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // When the user has never pressed play, a lost surface pauses playing video and leaves
        // stopped video stopped.
        if(!isPause){
          if(mMediaPlayer.isPlaying()){
              mMediaPlayer.pause();
              mPlayBtn.setBackgroundResource(R.drawable.record_play);
          }else {
              mPlayBtn.setBackgroundResource(R.drawable.record_play);
              // A stopped player still reports its position, so the bar is brought in line with it
              // for when the surface returns.
              mBar.setMax(mMediaPlayer.getDuration());
              mBar.setProgress(mMediaPlayer.getCurrentPosition());
          }
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Pausing makes the polling loop see isPlaying() as false and exit, so it stops moving the
        // thumb while the user drags it.
        mMediaPlayer.pause();
        mPlayBtn.setBackgroundResource(R.drawable.record_play);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Progress is already in milliseconds, so it is passed straight to seekTo; playback
        // resumes only if the play button had not paused it.
        mMediaPlayer.seekTo(seekBar.getProgress());
        if(mPLayStatus){
            mPlayBtn.setBackgroundResource(R.drawable.record_pause);
            mMediaPlayer.start();
            SeekBarProcess seekBarProcess = new SeekBarProcess();
            seekBarProcess.start();//启动同步滑动条的线程
        }

    }

    @Override
    public void onBackPressed() {
        quit();
    }

    // 退出
    private void quit() {
        // The flag is raised before stop and release so polling threads leave their loop instead
        // of querying a released player.
        isDestory = true;
        mMediaPlayer.stop();
        mMediaPlayer.release();
        finish();
        overridePendingTransition(R.anim.slide_left_in,
                R.anim.slide_right_out);
        int pid = android.os.Process.myPid();
        android.os.Process.killProcess(pid);
    }
    /**
     * Runs for one stretch of playback: the loop ends when playback stops or quit sets isDestory,
     * so each resume has to start a new instance.
     */
    public class SeekBarProcess extends Thread{
        @Override
        public void run() {
            while (!isDestory && mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                // After the bar reaches the duration, the body is skipped, so the loop neither
                // updates nor sleeps until playback stops.
                if(mBar.getProgress()<(mMediaPlayer.getDuration())){
                    mBar.setProgress(mMediaPlayer.getCurrentPosition());
                    mHandler.sendEmptyMessage(HANDLER_UPDATE_PROGRESS);
                    try {
                        // A 200 ms pause gives about five progress updates per second.
                        sleep(200); //休眠0.2秒
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

    }

}
