/*
 * Plays raw H.264 byte-stream files (.h264) onto a SurfaceHolder by memory-mapping the file in
 * windows of up to 10 MiB, cutting it at 00 00 00 01 start codes and passing each unit to
 * SoftwareDecoder2 for decoding and display. Callers set a display and a data source, call prepare
 * to get the decoder and a fresh PlayThread, and then call start. pause, play, seek and stop set
 * flags or a request that the play thread polls. The play thread writes the progress percentage
 * and the played byte count, which the UI reads for progress and time, and it reports end or I/O
 * failure through the Handler. next and last step through the .h264 files in the same folder,
 * waiting for the old thread to release its file and decoder before preparing the next one.
 */
package com.meldelin.app.ivycamera.player.video;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.meldelin.app.ivycamera.codec.SoftwareDecoder2;
import com.meldelin.creative.library.util.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class VideoPlayer {

    private static final String TAG = VideoPlayer.class.getSimpleName();

    private SurfaceHolder mSurfaceHolder;
    private SurfaceView mSurfaceView;

    private Handler mHandler;
    private PlayThread mPlayThread;

    private boolean mIsPlaying;

    // FLAG，文件是否合法
    private boolean mIsLegalFile;

    private String mFilePath;

    /**
     * Progress percentage from 0 to 100, written by the play thread and set to 100 when a file
     * plays to its end.
     */
    private int mCurrentPosition;

    // 播放列表
    private List<String> mPlayList;
    /**
     * Position of mFilePath in mPlayList; it is -1 when the path string is not found there.
     */
    private int mPlayingIndex;

    // 视频播放分辨率，主要用于解码显示窗口的大小
    private static final int VIDEO_RESOLUTION_WIDTH = 1920;
    private static final int VIDEO_RESOLUTION_HEIGHT = 1080;

    // video decoder
    private SoftwareDecoder2 mVideoDecoder;

    /**
     * The handler receives message 3 when playback ends without stop and message 5 after an I/O
     * failure on the play thread.
     */
    public VideoPlayer(Handler handler) {
        mHandler = handler;
    }

    public void setDisplay(@NonNull SurfaceHolder surfaceHolder) {
        mSurfaceHolder = surfaceHolder;
    }

    public void setDisplay(@NonNull SurfaceView surfaceView) {
        mSurfaceView = surfaceView;
        mSurfaceHolder = surfaceView.getHolder();
    }

    public void setDataSource(@NonNull String path) {
        mFilePath = path;

        // The list holds the absolute paths of files ending in ".h264" in the same folder, in the
        // order listFiles returns them, with no sorting.
        mPlayList = getPlayList(mFilePath);   //获取同目录下的视频列表
        // indexOf compares whole strings, so a path that is not written the same way as
        // getAbsolutePath gives -1.
        mPlayingIndex = getIndex(mFilePath);  //获取当前视频在列表中的索引
    }

    /**
     * Must run after setDisplay and setDataSource, and again before each start after stop, because
     * stop drops the thread.
     */
    public void prepare() {
        // The surface holder and the 1920x1080 size are passed to the decoder, which the play
        // thread both feeds and closes.
        mVideoDecoder = (SoftwareDecoder2) SoftwareDecoder2.getInstance(mSurfaceHolder, VIDEO_RESOLUTION_WIDTH, VIDEO_RESOLUTION_HEIGHT);

        mPlayThread = new PlayThread(mFilePath);

        mIsLegalFile = isLegalFile();//判断文件路径是否合法
    }

    public void reset() {

    }

    public void release() {

    }

    /**
     * Launches a new Thread running PlayThread.run; initProgress and initPlayStatus should be
     * called before this, since run reads the starting progress once.
     */
    public void start() {
        mPlayThread.start();
    }

    /**
     * Only clears the running flag, so the thread finishes its current step, closes the file and
     * decoder, and then exits; no end message is sent, because the flag is already false.
     */
    public void stop() {
        mPlayThread.stop();//停止播放线程

        mPlayThread = null;
    }

    public void pause() {
        mPlayThread.pause();
    }

    public void play() {
        mPlayThread.play();
    }

    /*
     * 播放下一个视频文件
     * */
    public void next() {
        // The modulo wraps past the end; with three files, index 2 moves to 0, and an index of -1
        // moves to 0.
        mPlayingIndex = (mPlayingIndex + 1) % mPlayList.size();//下一个视频在列表中的索引
        if (mPlayThread.isPlaying()) {//停止当前视频播放的线程
            mPlayThread.stop();
        }
        mFilePath = mPlayList.get(mPlayingIndex);//为播放下一个做准备，更新视频文件路径
        // Polls every 100 ms until the old thread's finally block has closed its file and decoder,
        // so they are not still in use when prepare sets up the next file.
        while (true) {//等待当前视频播放线程销毁资源，防止视频播放时的相互干扰
            if (mPlayThread.isDestroy()) {
                break;
            }
            SystemClock.sleep(100);
        }
        // prepare builds a new PlayThread for the updated mFilePath and checks the new name again
        // for a duration.
        prepare();//为播放下一个视频准备数据
        mPlayThread.start();//开始播放下一个视频文件
    }

    public void last() {
        mPlayingIndex--;//上一个视频在列表中的索引
        // Wraps before the first file; with three files, index 0 becomes -1 and then 2.
        if (mPlayingIndex < 0) {
            mPlayingIndex += mPlayList.size();
        }
        if (mPlayThread.isPlaying()) {
            mPlayThread.stop();
        }
        mFilePath = mPlayList.get(mPlayingIndex);
        while (true) {
            if (mPlayThread.isDestroy()) {
                break;
            }
            SystemClock.sleep(100);
        }
        prepare();
        mPlayThread.start();
    }

    public boolean isPlaying() {

        // False before prepare, after stop, and once the play thread has finished.
        return mPlayThread != null && mPlayThread.isPlaying();
    }

    public int getCurrentPosition() {
        return mCurrentPosition;
    }

    /**
     * The played byte share times the total time, rounded to the nearest whole value; with 1000
     * bytes in total, 250 played and a total time of 61, this gives (500 + 15250) / 1000 = 15.
     */
    public int getCurrentTime() {//按已播放字节比例计算当前播放时间
        int play_time = 0;
        if (mPlayThread != null) {
            long totalSize = mPlayThread.getTotalSizeInByte();//获取视频文件总长度
            if (0 != totalSize) {
                // totalSize / 2 is added before dividing so that the integer division rounds
                // instead of truncating.
                play_time = (int) ((totalSize / 2 + mPlayThread.getPlayedSizeInByte() * getTotalTime()) / totalSize);//获取视频当前播放位置
            }
        }
        return play_time;
    }

    /**
     * Returns 0 unless the name has exactly six '-'; for ".../a-b-c-d-e-f-120(1).h264" the text
     * between the last '-' and the last '.' is "120(1)", and this gives 120.
     */
    public int getTotalTime() {//获取文件时长
        int totalTime = 0;
        if (mIsLegalFile) {
            // 时长位于文件名最后一个 "-" 与扩展名之间，可能带有 "(n)" 后缀
            int i = mFilePath.lastIndexOf("-");
            int j = mFilePath.lastIndexOf(".");
            String close_name = mFilePath.substring(i + 1, j);
            int m;
            if (close_name.contains("(")) {
                m = close_name.lastIndexOf("(");
                // Integer.parseInt throws NumberFormatException if the text before '(' is not
                // plain digits.
                totalTime = Integer.parseInt(close_name.substring(0, m));
            } else {
                totalTime = Integer.parseInt(close_name);
            }
        }
        return totalTime;
    }

    public String getCurrentFileName() {
        // With no separator, lastIndexOf gives -1 and the whole path is returned.
        int lastIndexOfSpearator = mFilePath.lastIndexOf(File.separator);
        String fileName = mFilePath.substring(lastIndexOfSpearator + 1);
        return fileName;
    }

    /**
     * Takes a percentage; it is ignored unless the play thread is running.
     */
    public void seek(int i) {
        if (mPlayThread.isPlaying()) {
            mPlayThread.seek(i);
        }
    }

    public String getCurrentFilePath() {
        return mFilePath;
    }

    // 预处理
    public void initProgress(int progress) {
        mPlayThread.initProgress(progress);
    }

    public void initPlayStatus(int playStatus) {
        mPlayThread.initPlayStatus(playStatus);
    }

    //保存最后一帧的图片
    public void saveLastBitmap(String string) {
        mVideoDecoder.saveLastBitmap(string);
    }

    /**
     * Runs the read, split and decode loop on its own thread; the other methods only set flags
     * that the loop checks between bytes.
     */
    class PlayThread implements Runnable {

        private static final int H264_NALU_TYPE_SPS = 7;

        /**
         * Size of each mapped window, 10 * 1024 * 1024 = 10,485,760 bytes.
         */
        private static final int LOAD_LENGHT = 10 * 1024 * 1024;

        /**
         * The current window of the file, mapped from file offset loadIndex.
         */
        private MappedByteBuffer in;
        FileInputStream fileIn;
        FileChannel fileChannel;
        /**
         * File offset where the current window begins.
         */
        private int loadIndex;
        /**
         * index1 is where the current unit begins inside the window (its start code included), and
         * index2 is the cursor that searches for the next start code; it begins 4 bytes later to
         * step over the current one.
         */
        private int index1 = 0, index2 = 4;
        private String mFilePath;
        private Thread mThread;
        private long mTotalSize;
        private long mPlayedSize;//已播放的字节数

        // 线程状态
        private boolean mIsRunning;
        private boolean mIsPause;
        private boolean mIsCrash;
        /**
         * Set last in run's finally block, after the file and decoder are closed; next and last
         * wait for it.
         */
        private boolean mIsDestroy;

        /**
         * Units are dropped until an SPS has been sent, so decoding after start or after a seek
         * begins at an SPS.
         */
        private boolean mSpsFlag;// 是否已获取到sps

        /**
         * Percentage applied by the seek at the top of run; 0 means starting from the first start
         * code.
         */
        private int mInitProgress;

        // Seek requested from another thread, applied by the play thread; -1 when none.
        private final AtomicInteger mSeekRequest = new AtomicInteger(-1);

        public PlayThread(String path) {
            mFilePath = path;
        }

        public void start() {
            mThread = new Thread(this);//开启播放线程
            mIsRunning = true;
            mThread.start();
        }

        public void stop() {
            mIsRunning = false;// 停止播放文件
        }

        public void pause() {
            mIsPause = true;
        }

        public void play() {
            mIsPause = false;
        }

        public boolean isPlaying() {
            return mIsRunning;
        }

        public boolean isDestroy() {
            return mIsDestroy;
        }

        public long getTotalSizeInByte() {
            return mTotalSize;
        }

        public long getPlayedSizeInByte() {
            return mPlayedSize;
        }

        public void seek(int i) {//拖动进度条
            // Calls from other threads only leave the percentage for the play thread, which
            // applies it inside its loop before the pause check, so seeking also works while
            // paused.
            if (Thread.currentThread() != mThread) {
                mSeekRequest.set(i);
                return;
            }
            // The seek pauses the loop while it moves, and afterward it resumes only if the user
            // had not paused it already.
            boolean uiPauseButton = false;//记录是否被UI暂停按钮暂停了
            if (mIsPause) {
                uiPauseButton = true;
            } else {
                mIsPause = true;
            }

            int size;
            // Percentage to byte offset; for a 50,000,000-byte file and i = 40 this is 20,000,000.
            size = (int) (mTotalSize * i / 100);// 计算出要跳至哪个字节位置
            mPlayedSize = size;
            mCurrentPosition = i;
            // At or past the end, loadIndex is set to the file size so the outer loop in run
            // stops; index2 = LOAD_LENGHT leaves the inner loop and skips sending the tail.
            if (size >= mTotalSize) {// 如果超出文件最大范围，则跳到最后读取
                index2 = LOAD_LENGHT;
                loadIndex = (int) mTotalSize;
                mPlayedSize = mTotalSize;
                mCurrentPosition = i;
            } else {

                loadIndex = size;
                try {
                    // The window is shorter when less than LOAD_LENGHT bytes remain before the end
                    // of the file.
                    if (mTotalSize - loadIndex < LOAD_LENGHT) {
                        in = fileChannel.map(FileChannel.MapMode.READ_ONLY, loadIndex, mTotalSize - loadIndex);// 加载映射文件
                    } else {
                        in = fileChannel.map(FileChannel.MapMode.READ_ONLY, loadIndex, LOAD_LENGHT);// 加载映射文件
                    }
                    in.rewind();// 将缓冲内容返回到开头
                    // Moves the start to the first start code at or after the target, so decoding
                    // resumes on a unit boundary.
                    for (int k = 0; k < in.capacity() - 3; k++) {
                        if (in.get(k) == 0
                                && in.get(k + 1) == 0
                                && in.get(k + 2) == 0
                                && in.get(k + 3) == 1) {
                            index1 = k;
                            in.position(index1);
                            index2 = index1 + 4;
                            // The played count and progress follow the start code that was found,
                            // not the requested percentage.
                            mPlayedSize = loadIndex + index1;
                            mCurrentPosition = (int) (mPlayedSize * 100 / mTotalSize);// 根据实际加载的位置算进度条
                            // Clearing the flag makes the loop drop units until the next SPS.
                            mSpsFlag = false;
                            break;
                        }
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (!uiPauseButton) {//如果没有被UI暂停按钮暂停，则恢复
                    mIsPause = false;
                }
            }

        }

        // 初始化进度条
        public void initProgress(int progress) {
            mInitProgress = progress;
        }

        // 初始化播放状态：0 播放，1 暂停
        public void initPlayStatus(int playstatus) {
            // 0 plays, 1 pauses, and any other value leaves the pause flag as it is.
            switch (playstatus) {
                case 0:
                    mIsPause = false;
                    break;
                case 1:
                    mIsPause = true;
                    break;
                default:
            }
        }

        @Override
        public void run() {
            LogUtil.i(TAG, "open file: " + mFilePath);           //文件
            // 获取文件输入流对象
            File file = new File(mFilePath);//通过路径名打开一个文件
            mTotalSize = file.length();
            LogUtil.i(TAG, "mTotalSize = " + mTotalSize);
            try {
                fileIn = new FileInputStream(file);     //文件输入流
                fileChannel = fileIn.getChannel();
                // Runs on the play thread, so the seek is applied at once; it sets loadIndex and
                // index1 to the first start code at or after the starting point.
                seek(mInitProgress);//跳到初始进度
                while (mIsRunning && loadIndex < file.length()) {
                    // The new window starts at the last unit that was not sent, so a unit cut off
                    // at the end of the old window is read again in full; if that unit began at
                    // offset 10,485,000, the next window maps from there.
                    loadIndex = loadIndex + index1;//索引
                    if (mTotalSize - loadIndex < LOAD_LENGHT) {
                        in = fileChannel.map(FileChannel.MapMode.READ_ONLY, loadIndex, mTotalSize - loadIndex);// 加载映射文件
                    } else {
                        in = fileChannel.map(FileChannel.MapMode.READ_ONLY, loadIndex, LOAD_LENGHT);// 加载映射文件
                    }
                    index1 = 0;
                    index2 = 4;
                    in.rewind();
                    // Stops three bytes short of the end, because a start code check reads index2
                    // to index2 + 3.
                    while (mIsRunning && index2 < (in.capacity() - 3)) {
                        if (mSeekRequest.get() >= 0) {
                            seek(mSeekRequest.getAndSet(-1));
                            continue;
                        }
                        if (mIsPause) {// 根据用户操作暂停或者播放
                            SystemClock.sleep(200);
                            LogUtil.i(TAG, "pause");
                            continue;
                        }
                        // A start code at index2 ends the unit that began at index1; the unit sent
                        // includes its own leading start code.
                        if ((in.get(index2) == 0) && (in.get(index2 + 1) == 0)
                                && (in.get(index2 + 2) == 0)
                                && (in.get(index2 + 3) == 1)) {
                            byte[] bytes = new byte[index2 - index1];
                            // get moves the buffer position to index2, which becomes the start of
                            // the next unit.
                            in.get(bytes);
                            index1 = in.position();
                            index2 = index1 + 4;
                            mPlayedSize = loadIndex + index1;
                            if (mSpsFlag) {// 如果已经获取到sps,则不再判断
                                mVideoDecoder.decodeAndDisplay(bytes);//调用解码函数和显示函数
                                mCurrentPosition = (int) (mPlayedSize * 100 / mTotalSize);// 根据实际加载的位置算进度条
                                // The 20 ms sleep after each unit paces playback; SPS units below
                                // are sent without it.
                                SystemClock.sleep(1 * 20); // 根据手机性能调整
                            } else {// 获取sps
                                // The low five bits of the byte after the 4-byte start code give
                                // the NAL unit type.
                                int type = bytes[4] & 0x1f;
                                if (H264_NALU_TYPE_SPS == type) {
                                    mSpsFlag = true;
                                    mVideoDecoder.decodeAndDisplay(bytes);
                                    mCurrentPosition = (int) (mPlayedSize * 100 / mTotalSize);// 根据实际加载的位置算进度条
                                }
                            }
                        } else {
                            index2++;
                        }
                    }
                    // A window shorter than LOAD_LENGHT reaches the end of the file, so this is
                    // the last one.
                    if (in.capacity() < LOAD_LENGHT) {
                        // The last unit has no following start code, so it is sent here.
                        if (mIsRunning && mSpsFlag && in.capacity() - index1 > 4 && index2 < LOAD_LENGHT) {
                            byte[] bytes = new byte[in.capacity() - index1];
                            in.position(index1);
                            in.get(bytes);
                            mVideoDecoder.decodeAndDisplay(bytes);
                            mPlayedSize = mTotalSize;
                        }
                        // Ends the outer loop after the last window.
                        loadIndex = (int) mTotalSize;
                    }
                }
            } catch (FileNotFoundException e) {
                LogUtil.e(TAG, "FileNotFoundException");
                e.printStackTrace();
            } catch (IOException e) {
                LogUtil.e(TAG, "IOException" + e.toString());//输入输出异常
                // Clearing the running flag here keeps the finally block from sending message 3;
                // only message 5 is sent. After FileNotFoundException the flag stays set, so
                // message 3 is sent.
                mIsRunning = false;
                mIsCrash = true;
                e.printStackTrace();
            } finally {
                // 关闭文件输入流
                LogUtil.i(TAG, "close file begin");
                try {
                    if (fileChannel != null) {
                        fileChannel.close();
                    }
                    if (fileIn != null) {
                        fileIn.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                mVideoDecoder.closeDecoder();// 关闭解码器

                LogUtil.i(TAG, "close file");
                mIsDestroy = true;

                // Still running means the loop ended because it reached the end of the file, not
                // because stop was called.
                if (mIsRunning) {
                    Message msg = mHandler.obtainMessage();//创建一个新的消息
                    msg.what = 3;
                    mHandler.sendMessage(msg);
                    mIsRunning = false;
                    mCurrentPosition = 100;
                }
                if (mIsCrash) {
                    Message msg = mHandler.obtainMessage();
                    msg.what = 5;
                    mHandler.sendMessage(msg);
                }
            }
        }
    }

    private boolean isLegalFile() {

        // Counts '-' in the last path segment, including its leading separator;
        // "/a-b-c-d-e-f-120.h264" has exactly six, and any other count fails the check.
        String filePath = mFilePath.substring(mFilePath.lastIndexOf(java.io.File.separator));
        int strNum = 0;
        for (int i = 0; i < filePath.length(); i++) {
            if ('-' == filePath.charAt(i)) {
                strNum++;
            }
        }
        if (6 == strNum) {
            return true;
        }
        return false;
    }

    private List<String> getPlayList(String currentPath) {
        List<String> path = new ArrayList<String>();
        File[] videoFileList = new File(currentPath).getParentFile().listFiles();
        for (File file : videoFileList) {
            if (file.getAbsolutePath().endsWith(".h264")) {
                path.add(file.getAbsolutePath());
            }
        }
        return path;
    }

    private int getIndex(String currentPath) {
        return mPlayList.indexOf(currentPath);
    }
}
