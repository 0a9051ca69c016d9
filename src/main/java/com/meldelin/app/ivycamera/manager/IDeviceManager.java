package com.meldelin.app.ivycamera.manager;

import com.meldelin.app.ivycamera.entity.GrantType;
import com.meldelin.app.ivycamera.entity.device.AuthAction;
import com.meldelin.app.ivycamera.entity.device.AuthResponseAction;
import com.meldelin.app.ivycamera.entity.device.DeviceType;
import com.meldelin.app.ivycamera.entity.device.DownloadFileParameter;
import com.meldelin.app.ivycamera.entity.device.FileSortType;
import com.meldelin.app.ivycamera.entity.device.P2PChannel;

import java.util.ArrayList;

/**
 * Device operations on the cloud. Each reports its result to the handler given to the
 * implementation, under that operation's message code.
 */
public interface IDeviceManager {

    void getDeviceList(DeviceType deviceType);

    void getDeviceList(DeviceType deviceType, boolean enableCache);

    void unBindDevice(String deviceID);

    void updateDeviceAlias(String deviceID, String name);

    void getFileList(String path, String ipcUID, int fromIndex, int toIndex, boolean isCacheMode, FileSortType sortBy);

    void deviceAuthorityMgmt(String ipcID, AuthAction action, String userProfileID);

    void getInviteEventList(int startIndex, int endIndex, String eventId);

    void getInviteEventList(int startIndex, int endIndex, String eventId, boolean enableCache, GrantType grantType);

    void getInviteEventList(int startIndex, int endIndex, String eventId, boolean enableCache);

    void responseAuthority(long authEventID, AuthResponseAction action);

    void getDeviceStoreInfo(String deviceID);

    void formatDevice(String deviceID);

    void downloadFile(DownloadFileParameter param);

    void downloadFileList(ArrayList<DownloadFileParameter> paramList);

    void deleteFile(String deviceID, ArrayList<String> targetPathList);

    void getRecordList(String deviceId, String pathDate, int fromIndex, int lastIndex, String accessToken);

    void getDeviceAlarmInfo(String dev_id);

    void updateDeviceAlarmInfo(String dev_id, boolean isEnable, int startTime, int endTime);

    void updateTimezone(String dev_id, String timezone, long timeInSec);

    void p2pBurrow(String token, String dev_id, int port);

    void requestP2PChannel(P2PChannel type, String deviceId, String macAddr, String token);

    void requestP2PChannel2(P2PChannel type, String deviceId, String macAddr, String token);

    void getOperateLogList(long startTime, boolean isShared);

    void getAutoClearRecord(String token, String devid);

    void setAutoClearRecord(String token, String devid, int state, int duration);

    void getDeviceRing(String devid, String token);

    void setDeviceRing(String devid, int bell_no);

    void setDeviceCallResult(String devid, boolean result);

    void getMessageList(String token);

    void getRecordDayList(String token, String devid, String dateStr);

    void getVideotapingInfo(String devid, String token);

    void setVideotapingInfo(String devid, String token, int time, int enable);

    void getBindWay(String devid, String token);

    void getDeviceSensibility(String deviceID);

    void setDeviceSensibility(String deviceID, int sensibility);

    void getVersionMatch(String appSoftId, String appVersion, String devSoftId, String devVersion);

    void setCallLogs(String token, int type, String caller, Long time, boolean status, String call_receiver);

    void setPushSwitchStatus(String token, String devid, boolean isSwitchOn);

    void getPushSwitchStatus(String token, String devid);

    void getFunctionConfig(String token, String devid);
}
