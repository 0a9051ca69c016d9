/*
 * Converts between the app's transfer, file and device records and the objects its screens show,
 * and gathers small helpers for preferences, server responses, grid sizing, local ports and local
 * media listing. A P2PBean becomes a TransferInfo in two steps: p2pBean2Task wraps it in a
 * download or upload task, then task2TransferInfo copies its size, offset and status into the
 * display model. Every member is static. The file-record conversion shares one static Calendar, so
 * each call overwrites its state. getLocalPictureAndVideoList also deletes undersized video files
 * while it builds its list.
 */
package com.meldelin.app.ivycamera.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Message;
import android.text.TextUtils;

import com.tw.norvimex.db.P2PBean;
import com.tw.norvimex.db.P2PMethod;
import com.tw.norvimex.db.P2PStatus;
import com.meldelin.app.ivycamera.IPCApplication;
import com.meldelin.app.ivycamera.MySharedPreference;
import com.meldelin.app.ivycamera.R;
import com.meldelin.app.ivycamera.Utils;
import com.meldelin.app.ivycamera.entity.FileAdapterInfo;
import com.meldelin.app.ivycamera.entity.ResponseResult;
import com.meldelin.app.ivycamera.entity.device.FileDownloadTask;
import com.meldelin.app.ivycamera.entity.device.FileModel;
import com.meldelin.app.ivycamera.entity.device.FileUploadTask;
import com.meldelin.app.ivycamera.entity.filemgmt.IPCFileType;
import com.meldelin.creative.library.media.MediaBucket;
import com.meldelin.creative.library.p2p.entity.BaseFile;
import com.meldelin.creative.library.p2p.entity.P2PTask;
import com.meldelin.creative.library.p2p.entity.TransferInfo;
import com.meldelin.creative.library.util.LogUtil;
import com.meldelin.creative.library.util.MyApplication;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

public final class ActivityUtil {

	private static final String TAG = ActivityUtil.class.getSimpleName();
	/**
	 * Shared scratch calendar used by llyLile2baseFile; its contents only matter inside a single
	 * call.
	 */
	private static Calendar inst = Calendar.getInstance();
	private ActivityUtil(){
	}
	public static boolean isAppFirstLaunch(){
		return MySharedPreference.getInstance().getIsFirst();
	}

	/**
	 * Each key is stored in its own preferences file named after the key, so saveConfig and
	 * getConfig must be given the same key. Returns "" when nothing is stored.
	 */
	public static String getConfig(String key) {
		SharedPreferences config = IPCApplication.getInstance().getSharedPreferences(key, Context.MODE_PRIVATE);
		String value = config.getString(key, "");
		return value;
	}
	public static void saveConfig(String key, String value) {
		SharedPreferences config = IPCApplication.getInstance().getSharedPreferences(key,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = config.edit();
		// A null value deletes the entry, so a later getConfig returns "".
		if(value == null){
			edit.remove(key);
		}else{
			edit.putString(key, value);
		}
		edit.commit();
	}

	/**
	 * Returns null for a null record. The creation time gets a short display format, and the
	 * modification time gets a full date-time format plus the raw value.
	 */
	public static BaseFile llyLile2baseFile(FileModel file){
		if(null == file){
			return null;
		}
		BaseFile f = new BaseFile();
		inst.setTimeInMillis(file.getCtime());
		// Rebuilds the time from its calendar fields, which drops the milliseconds before
		// formatting.
		inst.setTime(new Date(inst.get(Calendar.YEAR)-1900, inst.get(Calendar.MONTH), inst.get(Calendar.DAY_OF_MONTH), inst.get(Calendar.HOUR_OF_DAY), inst.get(Calendar.MINUTE), inst.get(Calendar.SECOND)));
		f.setCreatedDate(DateUtil4Camera.formatDisplayShortTime(inst.getTime()));
		inst.setTimeInMillis(file.getMtime());
		inst.setTime(new Date(inst.get(Calendar.YEAR)-1900, inst.get(Calendar.MONTH), inst.get(Calendar.DAY_OF_MONTH), inst.get(Calendar.HOUR_OF_DAY), inst.get(Calendar.MINUTE), inst.get(Calendar.SECOND)));
		f.setModifyDate(DateUtil4Camera.formatDisplayShortDatetime(inst.getTime()));
		f.setModifyDateTime(file.getMtime());
		f.setName(file.getFilename());
		f.setPath(file.getPath());
		f.setSize(file.getSize());
		f.setType(BaseFile.FileType.parseType(file.getCategory()));
		// The device marks a directory with isdir equal to 1; any other value is a plain file.
		f.setFoder(1 == file.getIsdir());
		f.setMd5(file.getMd5());
		return f;
	}
	
	private static String parseStr(String str){
		String s2="";
		String [] s1 = str.split("-");
		for(int i=0;i<s1.length-2;i++){
			s2+=s1[i]+"-";
		}
		s2 = s2.substring(0,s2.length()-1);
		s2+=str.substring(str.lastIndexOf("."));
		return s2;
	}
	/**
	 * Turns a timestamped file name into a readable label. For example,
	 * "/v/2015-03-04-12-30-45.mp4" gives the name "2015-03-04-12-30-45", which splits into 6
	 * parts, giving "2015/03/04 12:30" with the seconds dropped. Names with 5 or fewer
	 * dash-separated parts return the full input path unchanged. The name after the last slash
	 * must contain a dot.
	 */
	public static String changePath2DisplayName(String path){
		LogUtil.d(TAG, "path -> " + path);
		String temp = path;
		int index = temp.lastIndexOf("/");
		temp = temp.substring(index+1);
		index = temp.indexOf(".");
		String[] time = temp.substring(0, index).split("-");
		if(time.length > 5){
			temp = String.format("%s/%s/%s %s:%s", time[0], time[1], time[2], time[3], time[4]);
			path = temp;
		}
		return path;
	}
	public static TransferInfo task2TransferInfo(P2PTask task){
		TransferInfo transfer = new TransferInfo();
		transfer.setTask(task);
		P2PBean p = task.getP2PBean();
		BaseFile file = new BaseFile();
		file.setName(changePath2DisplayName(task.getTargetPath()));
		file.setSize(p.getSize());
		file.setType(BaseFile.FileType.FILE);
		// Downloads show the local target path and uploads show the local source path.
		if(task.isDownload()){
			file.setPath(task.getTargetPath());
		}else{
			file.setPath(task.getSourcePath());
		}
		if(p.getOffset()>0){
			transfer.setProgress((int)p.getOffset());
		}
		transfer.setTransferFile(file);
		transfer.setSpeed("0KB/s");
		if(P2PStatus.STATUS_PAUSE == p.getStatus()){
			transfer.setState(TransferInfo.TransferState.PAUSE);
		}else if(P2PStatus.STATUS_PAUSING == p.getStatus()){
			transfer.setState(TransferInfo.TransferState.PAUSING);
		}else if(P2PStatus.STATUS_RUNNING == p.getStatus()){
			transfer.setState(TransferInfo.TransferState.RUNING);
		}else if(P2PStatus.STATUS_WAITING == p.getStatus()){
			transfer.setState(TransferInfo.TransferState.WAITING);
		}else if(P2PStatus.STATUS_FINISH == p.getStatus()){
			transfer.setState(TransferInfo.TransferState.FINISH);
		}else{
			transfer.setState(TransferInfo.TransferState.RUNING);
		}
		
		if(task.isDownload()){
			transfer.setTransferType(TransferInfo.TransferType.Download);
		}else{
			transfer.setTransferType(TransferInfo.TransferType.Upload);
		}
		transfer.setMaxProgress((int)p.getSize());
		return transfer;
	}
	
	/**
	 * Returns null for any method other than download or upload.
	 */
	public static P2PTask p2pBean2Task(P2PBean p){
		P2PTask t = null;
		if (P2PMethod.METHOD_DOWNLOAD == p.getMethod()) {
			t = new FileDownloadTask(p);
		} else if (P2PMethod.METHOD_UPLOAD == p.getMethod()) {
			t = new FileUploadTask(p);
		}
		return t;
	}
	
	public static TransferInfo p2pBean2TransferInfo(P2PBean p){
		return task2TransferInfo(p2pBean2Task(p));
	}
	
	/**
	 * 将P2PBean的list转换成TransferInfo的list
	 * @param p2pList
	 * @return
	 */
	public static List<TransferInfo> p2pList2TransferList(List<P2PBean> p2pList) {

		// Returns null, not an empty list, when the input is null or empty.
		List<TransferInfo> p2ptaskList = null;
		if (p2pList != null && !p2pList.isEmpty()) {
			p2ptaskList = new ArrayList<TransferInfo>(p2pList.size());
			for (P2PBean o : p2pList) {
				TransferInfo t = p2pBean2TransferInfo(o);
				p2ptaskList.add(t);
			}
		}

		return p2ptaskList;
	}
	public static BaseFile mediaBucket2file(MediaBucket media) {
		BaseFile file = new BaseFile();
		file.setType(BaseFile.FileType.DIR);
		file.setFoder(true);
		file.setName(media.getBucketName());
		file.setPath(media.getPath());
		return file;
	}
	/**
	 * 获得设备的名称定义规则
	 * @param deviceID
	 * @return
	 */
	public static String getDeviceName(String deviceID){
		// Labels the device with the last four characters of its ID, or with an empty suffix when
		// the ID is empty.
		return TextUtils.isEmpty(deviceID)?MyApplication.getInstance().getString(R.string.unknow_device, ""):
			MyApplication.getInstance().getString(R.string.unknow_device, deviceID.substring(deviceID.length()-4));
	}
	/**
	 * 判断是否收到了成功的响应消息
	 * @param msg
	 * @return
	 */
	public static boolean isResponseMsgOK(Message msg) {

		LogUtil.d(TAG, "responseMsg: " + msg);

		boolean isResponseSuccess = false;
		// A null or non-ResponseResult payload counts as not OK.
		if (msg.obj instanceof ResponseResult) {
			ResponseResult r = (ResponseResult) msg.obj;
			isResponseSuccess = r.isOK();
		}

		return isResponseSuccess;
	}

	/**
	 * 获取到返回结果中的错误码
	 * @param msg
	 * @return
	 */
	public static String responseMsgReturnCode(Message msg) {

		LogUtil.d(TAG, "responseMsg: " + msg);

		// The result is "" when the payload is not a ResponseResult.
		String responseCode = "";
		if (msg.obj instanceof ResponseResult) {
			ResponseResult r = (ResponseResult) msg.obj;
			responseCode = r.getResultCode();
		}

		return responseCode;
	}

	/**
	 * 获取本地可以使用的随机端口，利用ServerSocket随机绑定端口和Socket连接端口进行双重验证
	 * @return 可使用的端口，-1表示无可用端口
	 */
	public static int getLocalRandomPort() {

		// 尝试最多十次获取可用的本地端口
		final int retryCount = 10;
		// Ports 10240 to 60239 inclusive come from nextInt(50000) + 10240. The first port that
		// binds wins. A loopback connection then confirms it, and both sockets are closed so the
		// caller can bind the port again.
		int p2pPort = -1;
		int port;
		ServerSocket server = null;
		Socket client = null;
		Random r = new Random();
		for (int i = 0; i < retryCount; i++) {

			// 产生10240-60239的随机端口
			port = r.nextInt(50000) + 10240;

			try {
				server = new ServerSocket(port);
				p2pPort = port;
				// server端口绑定成功
				break;
			} catch (Exception e) {
				// 验证失败，置为无效端口
				p2pPort = -1;
				LogUtil.w(TAG, "Random port fail, retry, port: " + port);
			}
		}
		// 没有可绑定的端口时返回-1,表示无可用资源
		if (-1 == p2pPort) {
			// Reached when all ten bind attempts failed, and the result stays -1.
			if (server != null) {
				try {
					server.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			try {
				client = new Socket("127.0.0.1", p2pPort);
				// 验证通过，包括server的port和client的p2pport
				if (client.isConnected()) {
					p2pPort = p2pPort;
				} else {
					p2pPort = -1;
				}
			} catch (Exception e) {
				// 验证失败，置为无效端口
				LogUtil.w(TAG, "getLocalRandomPort port fail, retry, p2pPort: " + p2pPort);
				p2pPort = -1;
			} finally {
				if (client != null) {
					try {
						client.close();
					} catch (Exception e) {
						LogUtil.w(TAG, "getLocalRandomPort client close fail.");
					}
				}
				// The listening socket is always released here, so the returned port is free for
				// the caller.
				if (server != null && !server.isClosed()) {
					try {
						server.close();
					} catch (Exception e) {
						LogUtil.w(TAG, "getLocalRandomPort server close fail.");
					}
				}
			}
		}
		return p2pPort;
	}
	
	/**
	 * 计算GridView中每个条目的宽度
	 * @param columnNum
	 * @return
	 */
	public static int calcGridViewColumnWidth(int columnNum){
		// Returns 0 for a column count of zero or less.
		int mCameraWidth = 0;
		if(columnNum <= 0){
			mCameraWidth = 0;
		}else{
		int mScreenWidth = Utils.sWidth(IPCApplication.getInstance());
		// The padding is 20 dp plus one pixel. There is a gap on each outer edge and between
		// neighbouring columns, which makes columnNum + 1 gaps.
		int mPaddingWidth = Utils.dip2Px(IPCApplication.getInstance(), 20) + 1;
		// For example, with a screen 1080 px wide and a padding of 61 px, one column gives 1080 -
		// 2*61 - 40 = 918. Three columns give (1080 - 4*61) / 3 = 278 after integer division.
		if(columnNum == 1){
			mCameraWidth = mScreenWidth - (columnNum - 1 + 2)*mPaddingWidth - 40;
		}else{
			int mCameraWidthTotal = mScreenWidth - (columnNum - 1 + 2)*mPaddingWidth;
			mCameraWidth = mCameraWidthTotal/columnNum;
		}
		}
		return mCameraWidth;
	}

	/**
     * 获取到手机上的图片列表和视频列表
     */
	public static ArrayList<FileAdapterInfo> getLocalPictureAndVideoList(){
		// Pictures come first, then local videos, then cached device videos. Each group is in the
		// order listFiles returns.
		ArrayList<FileAdapterInfo> localFileList = new ArrayList<FileAdapterInfo>();
		// 获取本地图片和设备缓存目录下的视频
		// 本地图片
		File file = Utils.getLoaclPicturePath();
		File[] pictureList = file.listFiles();
		int j = 0;
		if(pictureList != null && pictureList.length>0){
			for (j = 0; j < pictureList.length; j++) {
				FileAdapterInfo info = new FileAdapterInfo();
				info.setFileName(pictureList[j].getName());
				info.setFileType(IPCFileType.LOCAL_PICTURE);
				info.setSize(pictureList[j].length());
				info.setPicturePath(pictureList[j].getAbsolutePath());
				info.setFilePath(pictureList[j].getAbsolutePath());
				info.setLastUpdateTime(pictureList[j].lastModified());
				localFileList.add(info);
			}
			LogUtil.d(TAG, "loadData, local picture size: " + pictureList.length);
		}

		// 本地视频
		File fileVideo = Utils.getLoaclVideoPath();
		File[] videoList = fileVideo.listFiles();
		if(videoList != null && videoList.length > 0){
			for(j = 0; j < videoList.length; j++){
				// Videos under 102400 bytes are deleted from disk instead of being listed.
				if(videoList[j].length() >= 102400){
					FileAdapterInfo info = new FileAdapterInfo();
					info.setFileType(IPCFileType.LOCAL_VIDEO);
					info.setFileName(getVideoName(videoList[j].getAbsolutePath().substring(7)));
					info.setLastUpdateTime(videoList[j].lastModified());
					info.setSize(videoList[j].length());
					info.setPicturePath(videoList[j].getAbsolutePath());
					info.setFilePath(videoList[j].getAbsolutePath());
					localFileList.add(info);
				}else{
					File loseFile = videoList[j];
					loseFile.delete();
				}
				LogUtil.d(TAG, "loadData, local video size: " + videoList.length);
			}
		}

		// 设备的视频
		File deviceCacheVideo = Utils.getDeviceVideoPath();
		videoList = deviceCacheVideo.listFiles();
		if(videoList != null && videoList.length > 0){
			for(j = 0; j < videoList.length; j++){
				if(videoList[j].length()>= 102400){
					FileAdapterInfo info = new FileAdapterInfo();
					info.setFileType(IPCFileType.LOCAL_VIDEO);
					info.setFileName(getVideoName(videoList[j].getAbsolutePath()));
					info.setLastUpdateTime(videoList[j].lastModified());
					info.setSize(videoList[j].length());
					info.setPicturePath(videoList[j].getAbsolutePath());
					// Cached device videos get only a picture path and no file path, unlike local
					// videos.
					localFileList.add(info);
				}else{
					File loseFile = videoList[j];
					loseFile.delete();
				}
			}
			LogUtil.d(TAG, "loadData, device video cache size: " + videoList.length);
		}
		LogUtil.d(TAG, "loadData, size: " + localFileList.size());
		return localFileList;
	}

	/**
	 * 从文件路径中将视频名字提取出来
	 * @param filePath
	 * @return
	 */
	private static String getVideoName(String filePath){
		final int lastSeperatorIndex = filePath.lastIndexOf(File.separator);
		return filePath.substring(lastSeperatorIndex + 1);
	}
}
