/*
 * Implements the device operations of IDeviceManager by sending HTTP requests through Volley and
 * reporting each outcome as a message whose numeric code names the operation, for example 1001 for
 * the device list or 1049 for a P2P channel request. Most public methods follow one pattern. When
 * isDebug() is true, they build a canned result and send it at once. Otherwise they build a URL,
 * often with a JSON body carrying the user token, and register two listeners: a success listener
 * that parses the reply with gson, and an error listener that forwards the Volley error under the
 * same code. Device-list and function-configuration replies are also written to local database
 * tables, and the device list can be answered from its table first. Downloads first ask the server
 * for a tunnel channel, retrying a busy answer on the main looper, then record each download as a
 * P2PBean row and update the shared resource flag of P2PClientAgent.
 */
package com.meldelin.app.ivycamera.manager.impl;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.tw.norvimex.db.P2PBean;
import com.tw.norvimex.db.P2PBeanDao;
import com.tw.norvimex.db.P2PMethod;
import com.tw.norvimex.db.P2PStatus;
import com.tw.norvimex.db.SourceType;
import com.meldelin.app.ipcamera.storage.DeviceModel;
import com.meldelin.app.ipcamera.storage.DeviceModelArch;
import com.meldelin.app.ipcamera.storage.DeviceModelArchDao;
import com.meldelin.app.ipcamera.storage.DeviceModelDao;
import com.meldelin.app.ipcamera.storage.FunctionConfig;
import com.meldelin.app.ipcamera.storage.FunctionConfigDao;
import com.meldelin.app.ipcamera.storage.InviteModelDao;
import com.meldelin.app.ivycamera.R;
import com.meldelin.app.ivycamera.entity.GrantType;
import com.meldelin.app.ivycamera.entity.ResponseResult;
import com.meldelin.app.ivycamera.entity.device.AuthAction;
import com.meldelin.app.ivycamera.entity.device.AuthResponseAction;
import com.meldelin.app.ivycamera.entity.device.AutoClearRecordResult;
import com.meldelin.app.ivycamera.entity.device.DeleteFileResult;
import com.meldelin.app.ivycamera.entity.device.DeviceAuthorityDeleteResult;
import com.meldelin.app.ivycamera.entity.device.DeviceAuthorityGiveResult;
import com.meldelin.app.ivycamera.entity.device.DeviceAuthorityListResult;
import com.meldelin.app.ivycamera.entity.device.DeviceAuthorityRecoverResult;
import com.meldelin.app.ivycamera.entity.device.DeviceInfo;
import com.meldelin.app.ivycamera.entity.device.DeviceType;
import com.meldelin.app.ivycamera.entity.device.DownloadFileParameter;
import com.meldelin.app.ivycamera.entity.device.FileDownloadTask;
import com.meldelin.app.ivycamera.entity.device.FileListDownloadTask;
import com.meldelin.app.ivycamera.entity.device.FileModel;
import com.meldelin.app.ivycamera.entity.device.FileSortType;
import com.meldelin.app.ivycamera.entity.device.FormatDeviceResult;
import com.meldelin.app.ivycamera.entity.device.GetBindWayResult;
import com.meldelin.app.ivycamera.entity.device.GetDeviceAlarmInfoResult;
import com.meldelin.app.ivycamera.entity.device.GetDeviceListResult;
import com.meldelin.app.ivycamera.entity.device.GetDeviceRingResponseRsult;
import com.meldelin.app.ivycamera.entity.device.GetDeviceSensibilityResponseResult;
import com.meldelin.app.ivycamera.entity.device.GetDeviceStoreInfoResult;
import com.meldelin.app.ivycamera.entity.device.GetFileListResult;
import com.meldelin.app.ivycamera.entity.device.GetFunctionConfigResult;
import com.meldelin.app.ivycamera.entity.device.GetInviteEventListResult;
import com.meldelin.app.ivycamera.entity.device.GetMessageListResult;
import com.meldelin.app.ivycamera.entity.device.GetOperateLogListResult;
import com.meldelin.app.ivycamera.entity.device.GetPushStatusResult;
import com.meldelin.app.ivycamera.entity.device.GetRecordDayResult;
import com.meldelin.app.ivycamera.entity.device.GetRecordListResult;
import com.meldelin.app.ivycamera.entity.device.GetVersionMatchResult;
import com.meldelin.app.ivycamera.entity.device.GetVideotapingInfoResult;
import com.meldelin.app.ivycamera.entity.device.InviteInfo;
import com.meldelin.app.ivycamera.entity.device.P2PChannel;
import com.meldelin.app.ivycamera.entity.device.RecordInfo;
import com.meldelin.app.ivycamera.entity.device.RequestP2PChannelResult;
import com.meldelin.app.ivycamera.entity.device.ResponseAuthorityAcceptResult;
import com.meldelin.app.ivycamera.entity.device.ResponseAuthorityRejectResult;
import com.meldelin.app.ivycamera.entity.device.SetVideotapingInfoResult;
import com.meldelin.app.ivycamera.entity.device.UnBindDeviceResult;
import com.meldelin.app.ivycamera.entity.device.UpdateDeviceAlarmResult;
import com.meldelin.app.ivycamera.entity.device.UpdateDeviceResult;
import com.meldelin.app.ivycamera.entity.device.UpdateDeviceTimezoneResult;
import com.meldelin.app.ivycamera.entity.device.UserAuthorityResult;
import com.meldelin.app.ivycamera.manager.BaseManager;
import com.meldelin.app.ivycamera.manager.IDeviceManager;
import com.meldelin.app.ivycamera.storage.support.DaoFactory;
import com.meldelin.app.ivycamera.util.RequestAddress;
import com.meldelin.creative.library.p2p.entity.P2PAction;
import com.meldelin.creative.library.p2p.support.P2PClientAgent;
import com.meldelin.creative.library.util.LogUtil;
import com.meldelin.creative.library.util.MyApplication;
import com.meldelin.creative.library.util.ThreadUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on BaseManager, built with the Handler given to the constructor, for these members:
 * sendMsg, responseError, the send*Request helpers, gson, mContext, isDebug, isEnableDBCache and
 * getUserToken. Each listener below calls back into them, so every operation ends in exactly one
 * of two calls, sendMsg or responseError. The exceptions are download paths that retry or skip a
 * duplicate, described where they happen.
 */
public class DeviceManagerImpl extends BaseManager implements IDeviceManager {
    /**
     * Log tag used by every log call in this class except the one in the getOperateLogList success
     * listener, which logs under its own literal tag.
     */
    protected static final String TAG = DeviceManagerImpl.class.getSimpleName();

    /**
     * Holds the download task rows. saveDownloadP2PTask reads the rows of source type TYPE_P2P to
     * detect a repeated file name, and adds each new task here.
     */
    private P2PBeanDao p2pDao;

    /**
     * Backs saveInviteEventList2Local, which empties it and refills it from a server reply.
     */
    private InviteModelDao inviteDao;

    /**
     * Delay in milliseconds before a channel request is repeated after the server answers
     * 30220139. It is shared by the three retrying paths: the single download, the batch download
     * and innerRequestP2PChannel.
     */
    private static final int P2P_REQUEST_PEROID = 1500;

    /**
     * Upper bound compared against tryCount in the three retrying paths. Once tryCount exceeds it,
     * a busy answer is no longer repeated and is passed on with a local, readable message instead.
     */
    private static final int P2P_REQUEST_MAX = 8;

    /**
     * Takes both DAOs from DaoFactory once, so the instance reuses the same DAO objects for its
     * lifetime. It also passes 40000 to setRequestTimeout; the sendRequest calls below pass the
     * same 40000 explicitly on each request.
     */
    public DeviceManagerImpl(Handler hander) {
        super(hander);
        this.p2pDao = DaoFactory.createP2PBeanDao();
        this.inviteDao = DaoFactory.createInviteDao();
        setRequestTimeout(40000);
    }

    /**
     * Uses the manager-wide cache switch, so whether stored rows are delivered first depends on
     * isEnableDBCache() at call time.
     */
    @Override
    public void getDeviceList(DeviceType deviceType) {
        getDeviceList(deviceType, isEnableDBCache());
    }

    /**
     * Can deliver the list twice over two paths: from the local table on a worker thread, and from
     * the server. Whether the network reply is forwarded depends on whether the cached path had
     * rows to offer.
     */
    @Override
    public void getDeviceList(final DeviceType deviceType, boolean enableCache) {

        // Debug mode sends ten fake devices under 1001 without touching the table or the network.
        // All ten share one device id and one uid. Even indexes are online, so devices 0, 2, 4, 6
        // and 8 report online and the rest offline.
        if(isDebug()) {
            GetDeviceListResult response = new GetDeviceListResult();
            response.setResultCode("0");
            List<DeviceInfo> devList = new ArrayList<DeviceInfo>();
            for(int i=0; i<10; i++) {
                DeviceInfo dev = new DeviceInfo();
                dev.setAlias("IPC-"+i);
                dev.setDev_id("8c70bca3b2674a559e73115bcebc5d09");
                dev.setDev_type(DeviceType.TYPE_IPCAMERA.toString());
                dev.setIs_online(i%2==0 ? true : false);
                dev.setUid("ER8T9HRY8YKFSN6PWFCJ");
                dev.setSoftware_ver_id("1.0");
                devList.add(dev);
            }
            response.setDevice(devList);

            sendMsg(1001, response);
            return ;
        }

        // localCount stays 0 when the cache is off. That later forces the network reply, or its
        // error, to be delivered.
        int localCount = 0;
        if(enableCache) {
            // The row count is read on the calling thread. The rows themselves are loaded on a
            // ThreadUtil worker so that loadAll does not hold up the caller.
            localCount = (int)DaoFactory.createDeviceInfoDao().count();
            if(localCount > 0) {
                ThreadUtil.getInstance().execute(new Runnable() {

                    @Override
                    public void run() {

                        List<DeviceModel> list = DaoFactory.createDeviceInfoDao().loadAll();
                        // If the table was emptied between the count and this load, the worker
                        // returns without a message. Because localCount was above zero, the
                        // network reply is not sent either, so no 1001 message follows.
                        if(list == null || list.isEmpty()) {
                            return ;
                        }

                        GetDeviceListResult response = new GetDeviceListResult();
                        response.setResultCode("0");
                        // Each stored DeviceModel is wrapped in a DeviceInfo, so the cached answer
                        // has the same result type and code as a network answer.
                        List<DeviceInfo> devList = new ArrayList<DeviceInfo>(list.size());
                        int len = list.size();
                        for(int i=0; i<len; i++) {
                            devList.add(new DeviceInfo(list.get(i)));
                        }
                        response.setDevice(devList);
                        sendMsg(1001, response);
                    }
                });
            }
        }

        // Example: enableCache true with 3 stored rows gives false, so the cached list is the only
        // 1001 message and the network reply only refreshes the table. With enableCache false, or
        // with an empty table, the value is true and the network reply or its error is delivered.
        final boolean isNeedUpdateDataFromNetwork = !enableCache || (localCount == 0);
        // deviceType must not be null, since its toString() supplies the device type part of the
        // URL, together with the current user token.
        String url = RequestAddress.getInstance().getDeviceListUrl(getUserToken(), deviceType.toString());
        Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                LogUtil.i(TAG, "getDeviceList.onResponse: "+response.toString());
                GetDeviceListResult result = null;
                try {
                    // If parsing throws, result stays null. Saving then does nothing, and when
                    // delivery is due, null is sent under 1001.
                    result = gson.fromJson(response.toString(), GetDeviceListResult.class);
                    // Saving follows isEnableDBCache(), not the enableCache argument. A call made
                    // with enableCache false therefore still rewrites the table while the
                    // manager-wide switch is on.
                    if(isEnableDBCache()) {
                        saveDeviceList2Local(result);
                    }
                } catch (Exception e) {
                    LogUtil.e(TAG, "parse result error.", e);
                }
                if(isNeedUpdateDataFromNetwork) {
                    sendMsg(1001, result);
                }
            }
        };
        Response.ErrorListener error = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtil.e(TAG, "getDeviceList.error: "+error.getMessage());
                // When stored rows were already being delivered, a network failure is only logged,
                // so the receiver keeps the cached list without an error.
                if(isNeedUpdateDataFromNetwork) {
                    responseError(1001, error);
                }
            }
        };
        sendGetRequest(url, listener, error);
    }

    /**
     * Replaces the stored device list with a successful server reply and writes each device into
     * the archive table as well. It runs inside the getDeviceList success listener, after parsing
     * and before the 1001 message.
     */
    private void saveDeviceList2Local(GetDeviceListResult deviceList) {
        LogUtil.i(TAG, "Enter into saveDeviceList2Local.");
        // A null, failed or list-less reply leaves both tables untouched, so the previous cache
        // survives a bad answer.
        if(deviceList == null || !deviceList.isOK()) {
            return ;
        }
        List<DeviceInfo> list = deviceList.getDevice();
        if(list == null) {
            return ;
        }

        try {
            DeviceModelDao deviceDao = DaoFactory.createDeviceInfoDao();
            DeviceModelArchDao archDao = DaoFactory.createDeviceInfoArchDao();
            // The device table is emptied before inserting, so it mirrors the latest list. An OK
            // reply with an empty list leaves it empty, and the next cached getDeviceList call
            // goes to the network. If an insert throws, the catch logs it and the table keeps only
            // the rows written so far.
            deviceDao.deleteAll();
            LogUtil.i(TAG, "saveDeviceList2Local clear table.");
            // One archive object is reused and its listed fields are overwritten for each device
            // before it is stored.
            DeviceModelArch deviceArch = new DeviceModelArch();

            for(DeviceInfo dv : list) {
                deviceDao.insertOrReplace(dv);

                //store archive model
                deviceArch.setAlias(dv.getAlias());
                deviceArch.setDev_id(dv.getDev_id());
                deviceArch.setDev_type(dv.getDev_type());
                deviceArch.setFirst_login(dv.getFirst_login());
                deviceArch.setIcon(dv.getIcon());
                deviceArch.setIs_online(dv.getIs_online());
                deviceArch.setLast_login(dv.getLast_login());
                deviceArch.setLatitude(dv.getLatitude());
                deviceArch.setLongitude(dv.getLongitude());
                deviceArch.setMac(dv.getMac());
                deviceArch.setRole_level(dv.getRole_level());
                deviceArch.setSoftware_ver_id(dv.getSoftware_ver_id());
                deviceArch.setUid(dv.getUid());

                // Only the device table is cleared above. Archive rows are written with
                // insertOrReplace and are never deleted here.
                archDao.insertOrReplace(deviceArch);
            }
            LogUtil.i(TAG, "saveDeviceList2Local insert count: "+list.size());
        } catch (Exception e) {
            LogUtil.e(TAG, "saveDeviceList2Local error.", e);
        }

        LogUtil.i(TAG, "Exit from saveDeviceList2Local.");
    }

    
    @Override
    public void unBindDevice(String deviceID) {
        if(isDebug()) {
            UnBindDeviceResult response = new UnBindDeviceResult();
            response.setResultCode("0");
            sendMsg(1003, response);
            return ;
        }

        String url = RequestAddress.getInstance().getUnBindDeviceUrl()+"?method=del";
        Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                LogUtil.i(TAG, "unBindDevice.onResponse: "+response.toString());
                UnBindDeviceResult result = null;
                try {
                    result = gson.fromJson(response.toString(), UnBindDeviceResult.class);
                } catch (Exception e) {
                    LogUtil.e(TAG, "parse result error.", e);
                }
                sendMsg(1003, result);
            }
        };
        Response.ErrorListener error = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtil.e(TAG, "unBindDevice.error: "+error.getMessage());
                responseError(1003, error);
            }
        };
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("dev_id", deviceID);
            jsonObject.put("token", getUserToken());
        } catch (Exception e) {
            LogUtil.i(TAG, "unBindDevice error.", e);
        }

        sendRequest(url, jsonObject, listener, error, 40000, Request.Method.POST);
    }

    @Override
    public void updateDeviceAlias(String deviceID, String name) {
        if(isDebug()) {
            UpdateDeviceResult response = new UpdateDeviceResult();
            response.setResultCode("0");
            sendMsg(1005, response);
            return ;
        }

        String url = RequestAddress.getInstance().getUpdateDeviceAliasUrl();
        Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            
            @Override
            public void onResponse(JSONObject response) {
                LogUtil.i(TAG, "updateDeviceAlias.onResponse: "+response.toString());
                UpdateDeviceResult result = null;
                try {
                    result = gson.fromJson(response.toString(), UpdateDeviceResult.class);
                } catch (Exception e) {
                    LogUtil.e(TAG, "parse result error.", e);
                }
                sendMsg(1005, result);
            }
        };
        Response.ErrorListener error = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtil.e(TAG, "updateDeviceAlias.error: "+error.getMessage());
                responseError(1005, error);
            }
        };
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", getUserToken());
            jsonObject.put("dev_id", deviceID);
            jsonObject.put("name", name);
        } catch (Exception e) {
            LogUtil.i(TAG, "updateDeviceAlias error.", e);
        }

        sendRequest(url, jsonObject, listener, error, 40000, Request.Method.PUT);
    }

    @Override
    public void getFileList(final String path, String ipcUID, int fromIndex, int toIndex, boolean isCacheMode, FileSortType sortBy) {

        // Debug mode returns two fixed picture entries of the same size, with a total of 2 and a
        // return range of 0-2, which is built from the list size.
        if(isDebug()) {
            GetFileListResult response = new GetFileListResult();
            response.setResultCode("0");
            List<FileModel> list = new ArrayList<FileModel>();
            FileModel file = new FileModel();
            file.setCtime(System.currentTimeMillis());
            file.setPath("/ipc-picture/kk.png");
            file.setFilename("kk.png");
            file.setFs_id(1);
            file.setIsdir(0);
            file.setSize(11516077L);
            list.add(file);

            file = new FileModel();
            file.setCtime(System.currentTimeMillis());
            file.setPath("/ipc-picture/kk2.png");
            file.setFilename("kk2.png");
            file.setFs_id(2);
            file.setIsdir(0);
            file.setSize(11516077L);
            list.add(file);
            
            response.setList(list);
            response.setCurrentPath(path);
            response.setTotal(list.size());
            response.setReturn_range("0-"+list.size());

            sendMsg(1007, response);
            return ;
        }

        String url = RequestAddress.getInstance().getRequestFileListUrl(getUserToken(), ipcUID, path, fromIndex+"-"+toIndex);
        Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                LogUtil.i(TAG, "getFileList.onResponse: "+response.toString());
                GetFileListResult result = gson.fromJson(response.toString(), GetFileListResult.class);
                result.setCurrentPath(path);
                sendMsg(1007, result);
            }
        };

        Response.ErrorListener error = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtil.e(TAG, "getFileList.error: "+error.getMessage());
                responseError(1007, error);
            }
        };

        sendGetRequest(url, listener, error);
    }

    @Override
    public void deviceAuthorityMgmt(String ipcID, AuthAction action, String userProfileID) {
        if(isDebug()) {
            // Debug mode answers each action with a canned success under the same code the network
            // path would use. Give and delete echo userProfileID as the account, and recover
            // echoes it as the profile id.
            if(AuthAction.ACTION_GIVE == action) {
                DeviceAuthorityGiveResult result = new DeviceAuthorityGiveResult();
                result.setResultCode("0");
                result.setUserAccount(userProfileID);

                sendMsg(1009, result);
            } else if(AuthAction.ACTION_DELETE == action) {
                DeviceAuthorityDeleteResult result = new DeviceAuthorityDeleteResult();
                result.setResultCode("0");
                result.setUserAccount(userProfileID);

                sendMsg(1013, result);
            } else if(AuthAction.ACTION_RECOVER == action) {
                DeviceAuthorityRecoverResult result = new DeviceAuthorityRecoverResult();
                result.setResultCode("0");
                result.setUserProfileID(userProfileID);

                sendMsg(1011, result);
            } else if(AuthAction.ACTION_LIST == action) {
                DeviceAuthorityListResult result = new DeviceAuthorityListResult();
                result.setResultCode("0");

                List<UserAuthorityResult> list = new ArrayList<UserAuthorityResult>();
                // Each debug user name ends with a random number below 100 followed by the text
                // 100. Index 3 with a draw of 42 gives User-3-42100.
                Random r = new Random(SystemClock.currentThreadTimeMillis());
                UserAuthorityResult item;
                for(int i=0; i<10; i++) {
                    item = new UserAuthorityResult();
                    item.setProfileId("1501234567"+i);
                    item.setDeviceName("IPC-"+i);
                    item.setEventId(UUID.randomUUID().toString());
                    item.setDeviceId("8c70bca3b2674a559e73115bcebc5d09");
                    item.setUserName("User-"+i+"-"+r.nextInt(100)+"100");
                    
                    list.add(item);
                }

                result.setAccountList(list);
                sendMsg(1015, result);
            }
            return ;
        }

        if(AuthAction.ACTION_GIVE == action) {
            giveAuthUser(ipcID, userProfileID);
        } else if(AuthAction.ACTION_DELETE == action) {
            deleteAuthSelf(ipcID);
        } else if(AuthAction.ACTION_RECOVER == action) {
            recoverAuthUser(ipcID, userProfileID);
        } else if(AuthAction.ACTION_LIST == action) {
            getAuthUserList(ipcID);
        }
    }

    /**
     * 删除被授权用户
     * @param ipcID
     */
    private void deleteAuthSelf(String ipcID) {

        // Only token and dev_id are sent; the profile id given to deviceAuthorityMgmt is not
        // passed to this method. The URL gets method=del appended and the body goes through
        // sendPostRequest; the result is reported under 1013.
        String url = RequestAddress.getInstance().getDeleteAuthSelf() + "?method=del";

        Listener<JSONObject> success = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                LogUtil.i(TAG, "deleteAuthSelf.onResponse: "+response.toString());
                DeviceAuthorityDeleteResult result = null;
                try {
                    result = gson.fromJson(response.toString(), DeviceAuthorityDeleteResult.class);
                } catch (Exception e) {
                    LogUtil.e(TAG, "parse result error.", e);
                }

                sendMsg(1013, result);
            }
        };

        Response.ErrorListener error = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtil.e(TAG, "deleteAuthSelf.error: "+error.getMessage());
                responseError(1013, error);
            }
        };

        JSONObject param = new JSONObject();
        try {
            param.put("token", getUserToken());
            param.put("dev_id", ipcID);
        } catch (Exception e) {
            LogUtil.i(TAG, "deleteAuthSelf error.", e);
        }
        sendPostRequest(url, param, success, error);
    }

    /**
     * 为其他用户分享权限
     * @param ipcID
     * @param profileId 注册时的用户名（邮箱或手机）
     */
    private void giveAuthUser(final String ipcID, final String profileId) {
        // Reports under 1009. The requested account is copied from the argument onto the parsed
        // result, so the receiver can name the user it shared with.
        String url = RequestAddress.getInstance().getGiveAuthUser();

        Listener<JSONObject> success = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                LogUtil.i(TAG, "giveAuthUser.onResponse: "+response.toString());
                DeviceAuthorityGiveResult result = null;
                try {
                    result = gson.fromJson(response.toString(), DeviceAuthorityGiveResult.class);
                    // If parsing throws, setUserAccount is skipped too and null is sent under
                    // 1009.
                    result.setUserAccount(profileId);
                } catch (Exception e) {
                    LogUtil.e(TAG, "parse result error.", e);
                }
                sendMsg(1009, result);
            }
        };

        Response.ErrorListener error = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtil.e(TAG, "giveAuthUser.error: "+error.getMessage());
                responseError(1009, error);
            }
        };

        JSONObject param = new JSONObject();
        try {
            param.put("token", getUserToken());
            param.put("dev_id", ipcID);
            // The profile id decides the body field: a value containing @ goes as email, and
            // anything else, such as a digit string, goes as mobile. profileId must not be null; a
            // null throws here, the catch logs it, and the body goes without either field.
            if(profileId.contains("@")) {
                param.put("email", profileId);
            } else {
                param.put("mobile", profileId);
            }
        } catch (Exception e) {
            LogUtil.i(TAG, "giveAuthUser error.", e);
        }
        sendRequest(url, param, success, error, 40000, Request.Method.POST);
    }

    /**
     * 授权用户
     * @param ipcID
     * @param profileId
     */
    private void recoverAuthUser(String ipcID, String profileId) {

        // Posts token, dev_id and profile_id to the recover URL with method=del appended,
        // reporting under 1011. A parse failure sends null.
        String url = RequestAddress.getInstance().getRecoverAuthUser() + "?method=del";

        Listener<JSONObject> success = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                LogUtil.i(TAG, "recoverAuthUser.onResponse: "+response.toString());
                DeviceAuthorityRecoverResult result = null;
                try {
                    result = gson.fromJson(response.toString(), DeviceAuthorityRecoverResult.class);
                } catch (Exception e) {
                    LogUtil.e(TAG, "parse result error.", e);
                }

                sendMsg(1011, result);
            }
        };

        Response.ErrorListener error = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtil.e(TAG, "recoverAuthUser.error: "+error.getMessage());
                responseError(1011, error);
            }
        };

        JSONObject param = new JSONObject();
        try {
            param.put("token", getUserToken());
            param.put("dev_id", ipcID);
            param.put("profile_id", profileId);
        } catch (Exception e) {
            LogUtil.i(TAG, "recoverAuthUser error.", e);
        }
        sendRequest(url, param, success, error, 40000, Request.Method.POST);
    }

    private void getAuthUserList(String ipcID) {

        // The token and device id go into the URL built by RequestAddress, and the request is a
        // GET. The parsed reply is reported under 1015.
        String url = RequestAddress.getInstance().getAuthUserList(getUserToken(), ipcID);

        Listener<JSONObject> success = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                LogUtil.i(TAG, "getAuthUserList.onResponse: "+response.toString());
                DeviceAuthorityListResult result = gson.fromJson(response.toString(), DeviceAuthorityListResult.class);
                sendMsg(1015, result);
            }
        };

        Response.ErrorListener error = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtil.e(TAG, "getAuthUserList.error: "+error.getMessage());
                responseError(1015, error);
            }
        };

        sendGetRequest(url, success, error);
    }

    /**
     * Replaces the stored invite events with the given list. Unlike saveDeviceList2Local, it does
     * not check isOK, and a null or empty list returns before deleteAll, so the previous rows stay
     * in that case.
     */
    private void saveInviteEventList2Local(GetInviteEventListResult deviceList) {
        LogUtil.i(TAG, "Enter into saveInviteEventList2Local.");
        if(deviceList == null) {
            return ;
        }
        List<InviteInfo> list = deviceList.getInviteList();
        // Returning here keeps the old rows. An empty reply therefore never clears the invite
        // table.
        if(list == null || list.isEmpty()) {
            return ;
        }

        try {
            // The table is cleared first. A failure while inserting is logged and leaves only the
            // rows written before it.
            inviteDao.deleteAll();
            LogUtil.i(TAG, "saveInviteEventList2Local clear table.");

            for(InviteInfo dv : list) {
                //当前端传dev_id时，上层获取无法绑定（sdk中没有dev_id字段，而是device_info对象）；反之，更新和查找均以dev_id为主键
                if(dv.getDevice_info() != null) {
                    dv.setDev_id(dv.getDevice_info().getDev_id());
                }
                inviteDao.insertOrReplace(dv);
            }
            LogUtil.i(TAG, "saveInviteEventList2Local insert count: "+list.size());
        } catch (Exception e) {
            LogUtil.e(TAG, "saveInviteEventList2Local error.", e);
        }

        LogUtil.i(TAG, "Exit from saveInviteEventList2Local.");
    }

    @Override
    public void getInviteEventList(int startIndex, int endIndex, String eventId) {
        // Uses the manager-wide cache switch, and through the overload chain below ends with the
        // guest grant type.
        getInviteEventList(startIndex, endIndex, eventId, isEnableDBCache());
    }

    @Override
    public void getInviteEventList(final int startIndex, final int endIndex, String eventId, boolean enableCache, GrantType grantType) {
        String identity = grantType.toString();

        String url = RequestAddress.getInstance().getInviteEventList(getUserToken(), identity);

        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                LogUtil.i(TAG, "getInviteEventList.onResponse: "+response.toString());
                GetInviteEventListResult result = gson.fromJson(response.toString(), GetInviteEventListResult.class);
                sendMsg(1017, result);
            }
        };
        Response.ErrorListener error = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtil.e(TAG, "getInviteEventList.error: "+error.getMessage());
                responseError(1017, error);
            }
        };

        sendGetRequest(url, listener, error);
    }

    @Override
    public void getInviteEventList(int startIndex, int endIndex, String eventId, boolean enableCache) {
        // Defaults the grant type to TYPE_GUEST and passes the remaining arguments through
        // unchanged.
        getInviteEventList(startIndex, endIndex, eventId, enableCache, GrantType.TYPE_GUEST);
    }

    @Override
    public void responseAuthority(long authEventID, final AuthResponseAction action) {
        if(isDebug()) {
            if(AuthResponseAction.RESPONSE_ACCEPT == action) {
                ResponseAuthorityAcceptResult result = new ResponseAuthorityAcceptResult();
                result.setResultCode("0");
                sendMsg(1019, result);
            } else {
                ResponseAuthorityRejectResult result = new ResponseAuthorityRejectResult();
                result.setResultCode("0");

                sendMsg(1021, result);
            }
            return ;
        }

        String url = RequestAddress.getInstance().getResponseAuthAction();
        Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            
            @Override
            public void onResponse(JSONObject response) {
                LogUtil.i(TAG, "responseAuthority.onResponse: "+response.toString());
                if(AuthResponseAction.RESPONSE_ACCEPT == action) {
                    ResponseAuthorityAcceptResult result = null;
                    try {
                        result = gson.fromJson(response.toString(), ResponseAuthorityAcceptResult.class);
                    } catch (Exception e) {
                        LogUtil.e(TAG, "parse result error.", e);
                    }
                    sendMsg(1019, result);
                } else {
                    ResponseAuthorityRejectResult result = null;
                    try {
                        result = gson.fromJson(response.toString(), ResponseAuthorityRejectResult.class);
                    } catch (Exception e) {
                        LogUtil.e(TAG, "parse result error.", e);
                    }
                    sendMsg(1021, result);
                }
            }
        };
        Response.ErrorListener error = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtil.e(TAG, "responseAuthority.error: "+error.getMessage());
                if(AuthResponseAction.RESPONSE_ACCEPT == action) {
                    responseError(1019, error);
                } else {
                    responseError(1021, error);
                }
            }
        };
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", getUserToken());
            // The invite id goes as a number, and the status is action.toString(). The body is
            // sent with PUT.
            jsonObject.put("invite_id", authEventID);
            jsonObject.put("status", action.toString());
        } catch (Exception e) {
            LogUtil.i(TAG, "updateDeviceAlias error.", e);
        }

        sendRequest(url, jsonObject, listener, error, 40000, Request.Method.PUT);
    }

    @Override
    public void getDeviceStoreInfo(String deviceID) {
        if(isDebug()) {
            GetDeviceStoreInfoResult result = new GetDeviceStoreInfoResult();
            result.setResultCode("0");
            result.setTotal(64L * 1024L * 1024L * 1024L);//大小为64G
            // Debug numbers: the total is 68719476736 bytes, used is a quarter of it
            // (17179869184), and free is the rest (51539607552).
            result.setUsed(result.getTotal()/4);
            result.setFree(result.getTotal() - result.getUsed());
            sendMsg(1023, result);
            return ;
        }

        String url = RequestAddress.getInstance().getDeviceStoreInfo(getUserToken(), deviceID);

        Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            
            @Override
            public void onResponse(JSONObject response) {
                LogUtil.i(TAG, "getDeviceStoreInfo.onResponse: "+response.toString());
                GetDeviceStoreInfoResult result = null;
                try {
                    result = gson.fromJson(response.toString(), GetDeviceStoreInfoResult.class);
                    // Free space is always recomputed as total minus used, overwriting whatever
                    // the reply carried; a total of 1000 and used of 250 give 750. If parsing
                    // throws, this line is skipped and null is sent under 1023.
                    result.setFree(result.getTotal() - result.getUsed());
                } catch (Exception e) {
                    LogUtil.e(TAG, "parse result error.", e);
                }
                sendMsg(1023, result);
            }
        };
        Response.ErrorListener error = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtil.e(TAG, "getDeviceStoreInfo.error: "+error.getMessage());
                responseError(1023, error);
            }
        };
        sendGetRequest(url, listener, error);
    }

    @Override
    public void formatDevice(String deviceID) {
        if(isDebug()) {
            FormatDeviceResult result = new FormatDeviceResult();
            result.setResultCode("0");
            sendMsg(1025, result);
            return ;
        }

        // Posts token, dev_id and ipc_format 1 to the format URL with method=del appended,
        // reporting under 1025. Debug mode reports success without a request.
        String url = RequestAddress.getInstance().getFormatSD()+"?method=del";
        Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            
            @Override
            public void onResponse(JSONObject response) {
                LogUtil.i(TAG, "formatDevice.onResponse: "+response.toString());
                FormatDeviceResult result = null;
                try {
                    result = gson.fromJson(response.toString(), FormatDeviceResult.class);
                } catch (Exception e) {
                    LogUtil.e(TAG, "parse result error.", e);
                }
                sendMsg(1025, result);
            }
        };
        Response.ErrorListener error = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtil.e(TAG, "formatDevice.error: "+error.getMessage());
                responseError(1025, error);
            }
        };
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", getUserToken());
            jsonObject.put("dev_id", deviceID);
            jsonObject.put("ipc_format", 1);
        } catch (Exception e) {
            LogUtil.i(TAG, "formatDevice error.", e);
        }

        sendRequest(url, jsonObject, listener, error, 40000, Request.Method.POST);
    }

    /**
     * Returns null and adds nothing when any stored TYPE_P2P task has a target whose base name
     * equals the base name of the remote path. Otherwise it adds a waiting download row and
     * returns it with its new id. Example: the remote path /sd/video/a.h264 and a stored target
     * /mnt/x/a.mp4 both reduce to a, so null is returned.
     */
    private P2PBean saveDownloadP2PTask(DownloadFileParameter param) {

    	LogUtil.i(TAG, "saveDownloadP2PTask begin.");
    	
        P2PBean model = null;
        
        String where = "source_type = ?";
        String parameter = String.valueOf(SourceType.TYPE_P2P);
        List<P2PBean> list = p2pDao.findByCondition(where, parameter);
        boolean isNeedSave = true;
        int trySum = 0;
        // a task whose file name matches an existing P2P task is not saved again
        while(isNeedSave){
        	// The loop runs at most twice. A first pass with no match leaves it at once; a first
        	// pass with a match sets trySum, so the second pass returns null.
        	if(trySum > 0){
        		model = null;
        		return model;
        	}
        	
			int checkSum = 0;
			String str = param.getDownloadFilePath();
	        // Every stored target and the remote path go through baseName, so none of them may be
	        // null.
	        for(P2PBean p2p : list){
	        	String str2 = p2p.getTarget();
	        	if(baseName(str2).equals(baseName(str))){
	        		checkSum = checkSum + 1;
	        		trySum = trySum + 1;
	        	}
	        }
	        
	        if(checkSum == 0){
	        	isNeedSave = false;
	        }
        }
        
        model = new P2PBean();
        model.setMethod(P2PMethod.METHOD_DOWNLOAD);
        model.setOffset(param.getOffset());
        model.setSize(param.getFileSize());
        // Reaching this point means no earlier return, so trySum is 0 here and the target is
        // always the local file path.
        if(trySum <= 0){
        	model.setTarget(param.getLocalFilePath());
        }
        model.setSource(param.getDownloadFilePath());
        model.setStatus(P2PStatus.STATUS_WAITING);
        model.setP2p_uid(param.getP2pUid());
        model.setDev_id(param.getDeviceId());
        // Only downloads meant for opening set the source type here, to TYPE_DEFAULT. Other
        // downloads keep whatever P2PBean starts with.
        if(param.isForOpen()){
        	model.setSourceType(SourceType.TYPE_DEFAULT);
        }

        // add returns the new row id, which is copied onto the model that this method returns.
        long id = p2pDao.add(model);

        model.setId(id);

        LogUtil.i(TAG, "saveDownloadP2PTask end, id: "+id);

        return model;
    }

    /**
     * Returns the text after the last slash and before the last dot. /a/b/clip.mp4 gives clip. For
     * /a.b/clip, the last dot lies before the slash, so the whole tail, clip, is kept. A name with
     * no slash starts at index 0.
     */
    private static String baseName(String path) {
        int start = path.lastIndexOf("/") + 1;
        int end = path.lastIndexOf(".");
        return end >= start ? path.substring(start, end) : path.substring(start);
    }

    @Override
    public void downloadFile(DownloadFileParameter param) {

        if(isDebug()) {

            // Debug mode fabricates one waiting task of size 4096 plus a random value below
            // 10485760 bytes, with fixed source and target paths and id 0, and sends it under the
            // same code choice as the real path.
            Random random = new Random(SystemClock.currentThreadTimeMillis());
            long id = 0;

            P2PBean model = new P2PBean();
            model.setId(id);
            model.setMethod(P2PMethod.METHOD_DOWNLOAD);
            model.setOffset(0);
            model.setSize(4096+random.nextInt(10*1024*1024));
            model.setSource("/test.txt");
            model.setTarget("/scard/test.txt");
            model.setSourceType(SourceType.TYPE_P2P);
            model.setStatus(P2PStatus.STATUS_WAITING);

            FileDownloadTask result = new FileDownloadTask(model);
            result.setResultCode("0");
            result.setAction(P2PAction.ACTION_START);
            result.setProgress(0);
            result.setSourcePath(model.getSource());
            result.setTargetPath(model.getTarget());

            if(param.isForOpen()) {
                sendMsg(1031, result);
            } else {
                sendMsg(1033, result);
            }
            return ;
        }

        checkP2PAndDownloadFile(param, 1);
    }

    /**
     * Asks the server for a tunnel channel for the parameter's device before the task is recorded.
     * tryCount counts the attempts made for this one parameter.
     */
    private void checkP2PAndDownloadFile(final DownloadFileParameter param, final int tryCount) {

        String url = RequestAddress.getInstance().getRequestP2PChannel();

        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                LogUtil.i(TAG, "requestP2PChannel.onResponse: "+response.toString()+", tryCount: "+tryCount);
                try {
                    RequestP2PChannelResult res = gson.fromJson(response.toString(), RequestP2PChannelResult.class);

                    // Result code 30220139 is retried before anything is stored. While tryCount is
                    // at most P2P_REQUEST_MAX, a new request is posted P2P_REQUEST_PEROID later on
                    // the main looper and the listener returns without a message. Starting at 1,
                    // that allows 8 retries, 9 requests and 8 × 1500 = 12000 ms of waiting.
                    if("30220139".equals(res.getResultCode()) && tryCount <= P2P_REQUEST_MAX) {
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                checkP2PAndDownloadFile(param, tryCount+1);
                            }
                        }, P2P_REQUEST_PEROID);
                        return ;
                    }

                    // Any other answer stores the task, even when the server answers with a
                    // failure code.
                    P2PBean p2pBean = saveDownloadP2PTask(param);

                    // A null bean means a task with the same file name already exists. In that
                    // case no message at all is sent for this request.
                    if(p2pBean != null) {

                        FileDownloadTask result = new FileDownloadTask(p2pBean);
                        if(res.isOK()) {
                            result.setResultCode("0");
                            result.setResultMsg("Success.");
                        } else {
                            result.setResultCode(res.getResultCode());
                            result.setResultMsg(res.getResultMsg());
                        }

                        // Code 30220139 can reach here only after the retries are used up, because
                        // a smaller tryCount returned above. The server text is then replaced by a
                        // local string.
                        if("30220139".equals(result.getResultCode())) {
                            result.setResultMsg(MyApplication.getInstance().getString(R.string.play_video_file_sevice_not_available));
                        }

                        // The reported result sets the shared P2PClientAgent resource flag: true
                        // only when the result is OK.
                        updateNorviMexStatus(P2PChannel.TYPE_TUNNEL, result.isOK());

                        if(param.isForOpen()) {
                            sendMsg(1031, result);
                        } else {
                            sendMsg(1033, result);
                        }
                    }

                } catch (Exception e) {
                    // Any exception in this listener, including a failed parse, is logged, and
                    // the caller gets a null result.
                    LogUtil.e(TAG, "parse result error.", e);
                    if(param.isForOpen()) {
                        sendMsg(1031, (FileDownloadTask) null);
                    } else {
                        sendMsg(1033, (FileDownloadTask) null);
                    }
                }
            }
        };
        Response.ErrorListener error = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtil.e(TAG, "requestP2PChannel.error: "+error.getMessage());
                // A network failure always clears the flag before the error is forwarded under the
                // code chosen by isForOpen().
                updateNorviMexStatus(P2PChannel.TYPE_TUNNEL, false);
                if(param.isForOpen()) {
                    responseError(1031, error);
                } else {
                    responseError(1033, error);
                }
            }
        };

        // Body: token, the device id from the parameter and the tunnel type, sent with PUT.
        JSONObject param1 = new JSONObject();
        try {
            param1.put("token", getUserToken());
            param1.put("dev_id", param.getDeviceId());
            param1.put("type", P2PChannel.TYPE_TUNNEL);
        } catch (Exception e) {
            LogUtil.i(TAG, "requestP2PChannel error.", e);
        }
        sendRequest(url, param1, listener, error, 40000, Request.Method.PUT);
    }

    @Override
    public void downloadFileList(final ArrayList<DownloadFileParameter> paramList) {
        if(isDebug()) {
            ArrayList<FileDownloadTask> list = new ArrayList<FileDownloadTask>();
            // Debug ids count up from 0 in list order, and each task echoes the size and paths of
            // its parameter.
            long id = 0;
            for(DownloadFileParameter dp : paramList) {
                P2PBean item = new P2PBean();
                item.setId(id++);
                item.setMethod(P2PMethod.METHOD_DOWNLOAD);
                item.setOffset(0);
                item.setSize(dp.getFileSize());
                item.setSource(dp.getDownloadFilePath());
                item.setTarget(dp.getLocalFilePath());
                item.setSourceType(SourceType.TYPE_P2P);
                item.setStatus(P2PStatus.STATUS_WAITING);

                FileDownloadTask result = new FileDownloadTask(item);
                result.setResultCode("0");
                result.setAction(P2PAction.ACTION_START);
                result.setProgress(0);
                result.setSourcePath(item.getSource());
                result.setTargetPath(item.getTarget());

                list.add(result);
            }

            FileListDownloadTask result = new FileListDownloadTask(list);
            result.setResultCode("0");

            sendMsg(1035, result);
            return ;
        }

        checkP2PAndDownloadFileList(paramList, 1);
    }

    /**
     * One channel request covers the whole list; only the first parameter's device id is sent.
     * Each parameter is then stored separately through saveDownloadP2PTask.
     */
    private void checkP2PAndDownloadFileList(final ArrayList<DownloadFileParameter> paramList, final int tryCount) {
        String url = RequestAddress.getInstance().getRequestP2PChannel();

        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                LogUtil.i(TAG, "requestP2PChannel.onResponse: "+response.toString()+", tryCount: "+tryCount);
                try {
                    // code becomes -1 when at least one parameter was rejected as a duplicate file
                    // name.
                    int code = 0;
                    RequestP2PChannelResult res = gson.fromJson(response.toString(), RequestP2PChannelResult.class);

                    ArrayList<FileDownloadTask> list = new ArrayList<FileDownloadTask>(paramList.size());
                    LogUtil.e(TAG, "res.isOK() = "+res.isOK());
                    // Tasks are saved only when the channel reply is OK. A failed reply gives an
                    // empty task list that carries the server's code and message.
                    if(res.isOK()) {
                    	for(DownloadFileParameter param : paramList) {
                            P2PBean p2pBean = saveDownloadP2PTask(param);

                            if(p2pBean != null) {
                                FileDownloadTask result = new FileDownloadTask(p2pBean);
                                result.setResultCode("0");
                                result.setResultMsg("Success.");

                                list.add(result);
                            } else {
                                code = -1;
                                LogUtil.e(TAG, "flag = "+code);
                            }
                        }
                    }
                    FileListDownloadTask result = new FileListDownloadTask(list);
                    if(res.isOK()) {
                        result.setResultCode("0");
                        // Example: three parameters, one of which repeats a stored file name, give
                        // a list of two tasks, code 0, and the added_download_task message instead
                        // of Success.
                        if(code == -1){
                        	result.setResultMsg(mContext.getString(R.string.added_download_task));
                        }else{
                            result.setResultMsg("Success.");
                        }
                    } else {
                        result.setResultCode(res.getResultCode());
                        result.setResultMsg(res.getResultMsg());
                    }

                    // A result code of 30220139 can only come from a failed reply, so nothing was
                    // saved before this retry. While tryCount is at most P2P_REQUEST_MAX, the same
                    // list is requested again 1500 ms later on the main looper and no message is
                    // sent. After that, the local unavailable text replaces the server message.
                    if("30220139".equals(result.getResultCode())) {
                        if(tryCount <= P2P_REQUEST_MAX) {
                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    checkP2PAndDownloadFileList(paramList, tryCount+1);
                                }
                            }, P2P_REQUEST_PEROID);
                            return ;
                        } else {
                            result.setResultMsg(MyApplication.getInstance().getString(R.string.play_video_file_sevice_not_available));
                        }
                    }

                    // The flag follows the batch result, so a batch with duplicates still counts
                    // as OK.
                    updateNorviMexStatus(P2PChannel.TYPE_TUNNEL, result.isOK());

                    sendMsg(1035, result);
                } catch (Exception e) {
                    LogUtil.e(TAG, "parse result error.", e);
                }
            }
        };
        Response.ErrorListener error = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtil.e(TAG, "requestP2PChannel.error: "+error.getMessage());
                updateNorviMexStatus(P2PChannel.TYPE_TUNNEL, false);
                responseError(1035, error);
            }
        };

        JSONObject param1 = new JSONObject();
        try {
            param1.put("token", getUserToken());
            // An empty paramList throws at get(0). The catch logs it, and the request goes out
            // without dev_id.
            param1.put("dev_id", paramList.get(0).getDeviceId());
            param1.put("type", P2PChannel.TYPE_TUNNEL);
        } catch (Exception e) {
            LogUtil.i(TAG, "requestP2PChannel error.", e);
        }
        sendRequest(url, param1, listener, error, 40000, Request.Method.PUT);
    }

    @Override
    public void deleteFile(String deviceID, final ArrayList<String> targetPathList) {
        if(isDebug()) {
            ResponseResult result = new ResponseResult();
            result.setResultCode("0");
            sendMsg(1037, result);
            return ;
        }

        String url = RequestAddress.getInstance().getDeleteFile()+"?method=del";
        Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            
            @Override
            public void onResponse(JSONObject response) {
                LogUtil.i(TAG, "deleteFile.onResponse: "+response.toString());
                DeleteFileResult result = null;
                try {
                    result = gson.fromJson(response.toString(), DeleteFileResult.class);
                    result.setTargetPathList(targetPathList);
                } catch (Exception e) {
                    LogUtil.e(TAG, "parse result error.", e);
                }
                sendMsg(1037, result);
            }
        };
        Response.ErrorListener error = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtil.e(TAG, "deleteFile.error: "+error.getMessage());
                responseError(1037, error);
            }
        };
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", getUserToken());
            jsonObject.put("dev_id", deviceID);

            // at most 30 paths are sent in one request
            JSONArray pathMapList = new JSONArray();
            // Example: 45 paths send only the first 30, in list order.
            try{
                if(targetPathList.size() > 30){
                    for(int i=0; i<30; i++){
                        JSONObject item = new JSONObject();
                        item.putOpt("path", targetPathList.get(i));

                        pathMapList.put(item);
                    }
                }else{
                    for(String path : targetPathList) {
                        JSONObject item = new JSONObject();
                        item.putOpt("path", path);

                        pathMapList.put(item);
                    }
                }
            }catch(Exception e){
                LogUtil.e(TAG, "deleteFile error.", e);
            }

            jsonObject.put("path_list", pathMapList);
        } catch (Exception e) {
            LogUtil.i(TAG, "deleteFile error.", e);
        }

        sendRequest(url, jsonObject, listener, error, 40000, Request.Method.POST);
    }

    @Override
    public void getRecordList(String deviceId, String pathDate, int fromIndex, int lastIndex, String accessToken) {
        
        if(isDebug()) {
            GetRecordListResult result = new GetRecordListResult();
            result.setResultCode("0");
            List<RecordInfo> recordList = new ArrayList<RecordInfo>();
            for(int i=0; i<20; i++){
                RecordInfo recordInfo = new RecordInfo();
                recordInfo.setPath("sd1/video/2014-09-11-14-20-34-100.h264");
                recordList.add(recordInfo);
            }
            result.setRecordList(recordList);
            sendMsg(1039, result);

            return ;
        }
        
        String url = RequestAddress.getInstance().getRecordListUrl(accessToken, deviceId, pathDate, fromIndex+"-"+lastIndex);
        
        Response.Listener<JSONObject> listener = new Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                LogUtil.i(TAG, "getRecordList.onResponse = "+response.toString());
                GetRecordListResult result = gson.fromJson(response.toString(), GetRecordListResult.class);
                sendMsg(1039, result);
            }
        };
        
        Response.ErrorListener error = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtil.i(TAG, "getRecordList.onErrorResponse = "+error.getMessage());
                responseError(1039, error);
            }
        };
        
        sendGetRequest(url, listener, error);
    }

    @Override
    public void getDeviceAlarmInfo(String dev_id) {

        String url = RequestAddress.getInstance().getDeviceAlarmInfo(getUserToken(), dev_id);

        Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                LogUtil.i(TAG, "getDeviceAlarmInfo.onResponse: "+response.toString());
                GetDeviceAlarmInfoResult result = null;
                try {
                    result = gson.fromJson(response.toString(), GetDeviceAlarmInfoResult.class);
                } catch (Exception e) {
                    LogUtil.e(TAG, "parse result error.", e);
                }
                sendMsg(1041, result);
            }
        };
        Response.ErrorListener error = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtil.e(TAG, "getDeviceAlarmInfo.error: "+error.getMessage());
                responseError(1041, error);
            }
        };

        sendGetRequest(url, listener, error);
    }

    @Override
    public void updateDeviceAlarmInfo(String dev_id, final boolean isEnable, int startTime, int endTime) {
        String url = RequestAddress.getInstance().getUpdateDeviceAlarmUrl();
        Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                LogUtil.i(TAG, "updateDeviceAlarmInfo.onResponse: "+response.toString());
                UpdateDeviceAlarmResult result = null;
                try {
                    result = gson.fromJson(response.toString(), UpdateDeviceAlarmResult.class);
                    result.setEnable(isEnable);
                } catch (Exception e) {
                    LogUtil.e(TAG, "parse result error.", e);
                }
                sendMsg(1043, result);
            }
        };
        Response.ErrorListener error = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtil.e(TAG, "updateDeviceAlarmInfo.error: "+error.getMessage());
                responseError(1043, error);
            }
        };
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", getUserToken());
            jsonObject.put("dev_id", dev_id);
            // true becomes 1 and false becomes 0.
            jsonObject.put("alarm_state", isEnable ? 1 : 0);
            jsonObject.put("alarm_start", startTime);
            jsonObject.put("alarm_end", endTime);
        } catch (Exception e) {
            LogUtil.i(TAG, "updateDeviceAlarmInfo error.", e);
        }

        sendRequest(url, jsonObject, listener, error, 40000, Request.Method.PUT);
    }

    @Override
    public void updateTimezone(final String dev_id, String timezone, long timeInSec) {
        String url = RequestAddress.getInstance().getUpdateTimeZone();
        LogUtil.i(TAG, "updateTimezone.url = "+url+":"+timezone);
        Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                LogUtil.i(TAG, "updateTimezone.onResponse: "+response.toString());
                UpdateDeviceTimezoneResult result = null;
                try {
                    result = gson.fromJson(response.toString(), UpdateDeviceTimezoneResult.class);
                    result.setDeviceId(dev_id);
                } catch (Exception e) {
                    LogUtil.e(TAG, "parse result error.", e);
                }
                sendMsg(1045, result);
            }
        };
        Response.ErrorListener error = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtil.e(TAG, "updateTimezone.error: "+error.getMessage());
                responseError(1045, error);
            }
        };
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", getUserToken());
            jsonObject.put("dev_id", dev_id);
            jsonObject.put("area", timezone);
            jsonObject.put("current_time_millis", timeInSec);
        } catch (Exception e) {
            LogUtil.i(TAG, "updateTimezone error.", e);
        }

        sendRequest(url, jsonObject, listener, error, 40000, Request.Method.PUT);
    }

    @Override
    public void p2pBurrow(String token, String dev_id, int port) {
        String url = RequestAddress.getInstance().getP2PBurrowUrl();
        Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            
            @Override
            public void onResponse(JSONObject response) {
                LogUtil.i(TAG, "p2pBurrow.onResponse: "+response.toString());
                ResponseResult result = null;
                try {
                    result = gson.fromJson(response.toString(), ResponseResult.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                sendMsg(1047, result);
            }
        };
        Response.ErrorListener error = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtil.e(TAG, "updateTimezone.error: "+error.getMessage());
                responseError(1047, error);
            }
        };
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", token);
            jsonObject.put("dev_id", dev_id);
            jsonObject.put("port", port);
        } catch (Exception e) {
            e.printStackTrace();
        }
        sendPostRequest(url, jsonObject, listener, error);
    }

    @Override
    public void requestP2PChannel(P2PChannel type, String deviceId, String macAddr, String token) {
        innerRequestP2PChannel(type, deviceId, macAddr, 1, token);
    }

    /**
     * Follows the same retry rule as the download path. Here, though, the request carries the
     * requested type and the mac, and the channel result itself is reported under 1049.
     */
    private void innerRequestP2PChannel(final P2PChannel type, final String deviceId, final String macAddr, final int tryCount, final String token) {
        String url = RequestAddress.getInstance().getRequestP2PChannel();
        Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                LogUtil.i(TAG, "requestP2PChannel.onResponse: "+response.toString()+", tryCount: "+tryCount);
                RequestP2PChannelResult result = null;
                try {
                    result = gson.fromJson(response.toString(), RequestP2PChannelResult.class);
                } catch (Exception e) {
                    LogUtil.e(TAG, "parse result error.", e);
                }
                // A parse failure sends null under 1049 and skips both the retry and the flag
                // update.
                if(result == null) {
                    sendMsg(1049, result);
                    return ;
                }

                if("30220139".equals(result.getResultCode())) {
                    if(tryCount <= P2P_REQUEST_MAX) {
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                innerRequestP2PChannel(type, deviceId, macAddr, tryCount+1, token);
                            }
                        }, P2P_REQUEST_PEROID);
                        return ;
                    } else {
                        result.setResultMsg(MyApplication.getInstance().getString(R.string.play_video_file_sevice_not_available));
                    }
                }
                LogUtil.i(TAG, "requestP2PChannel.onResponse: "+response.toString()+", tryCount: "+tryCount+","+result.isOK());
                // The flag follows the requested type. A tunnel sets it to the result, an AV
                // stream clears it, and other types leave it unchanged.
                updateNorviMexStatus(type, result.isOK());
                sendMsg(1049, result);
            }
        };
        Response.ErrorListener error = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtil.e(TAG, "requestP2PChannel.error: "+error.getMessage());
                // The error path clears the flag as a tunnel failure, whatever type was asked for.
                updateNorviMexStatus(P2PChannel.TYPE_TUNNEL, false);
                responseError(1049, error);
            }
        };
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", token);
            jsonObject.put("dev_id", deviceId);
            jsonObject.put("type", type.toString());
            jsonObject.put("mac", macAddr);
        } catch (Exception e) {
            LogUtil.i(TAG, "requestP2PChannel error.", e);
        }

        sendRequest(url, jsonObject, listener, error, 40000, Request.Method.PUT);
    }

    /**
     * Writes the shared resource flag of P2PClientAgent. TYPE_TUNNEL stores isTunnelResOK,
     * TYPE_AV_STREAM stores false whatever is passed, and any other type changes nothing.
     */
    private void updateNorviMexStatus(P2PChannel type, boolean isTunnelResOK) {
        if(P2PChannel.TYPE_TUNNEL == type) {
            P2PClientAgent.getInstance().setNorviMexResourceOK(isTunnelResOK);
        } else if(P2PChannel.TYPE_AV_STREAM == type) {
            P2PClientAgent.getInstance().setNorviMexResourceOK(false);
        }
    }

    @Override
    public void requestP2PChannel2(P2PChannel type, String deviceId, String macAddr, String token) {
        innerRequestP2PChannel2(type, deviceId, macAddr, 1, token);
    }

    private void innerRequestP2PChannel2(final P2PChannel type, final String deviceId, final String macAddr, final int tryCount, final String token) {
        String url = RequestAddress.getInstance().getRequestP2PChannel();
        Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            
            @Override
            public void onResponse(JSONObject response) {
                LogUtil.i(TAG, "requestP2PChannel.onResponse: "+response.toString()+", tryCount: "+tryCount);
                RequestP2PChannelResult result = null;
                try {
                    result = gson.fromJson(response.toString(), RequestP2PChannelResult.class);
                } catch (Exception e) {
                    LogUtil.e(TAG, "parse result error.", e);
                }
                sendMsg(1049, result);
            }
        };
        Response.ErrorListener error = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtil.e(TAG, "requestP2PChannel.error: "+error.getMessage());
                responseError(1049, error);
            }
        };
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", token);
            jsonObject.put("dev_id", deviceId);
            jsonObject.put("type", type.toString());
            jsonObject.put("mac", macAddr);
        } catch (Exception e) {
            LogUtil.i(TAG, "requestP2PChannel error.", e);
        }

        sendRequest(url, jsonObject, listener, error, 40000, Request.Method.PUT);
    }

    @Override
    public void getOperateLogList(long startTime, boolean isShared) {
        String url = RequestAddress.getInstance().getUserSharedRecord();
        JSONObject request = new JSONObject();
        try {
            request.put("token", getUserToken());
            request.put("start_time", startTime);
            JSONArray array = new JSONArray();
            if(isShared) {
                array.put("accredit");
                array.put("accept");
                array.put("reject");
                array.put("recover");
                array.put("user_remove");
                array.put("owner_remove_user");
            } else {
                array.put("owner_bind");
                array.put("owner_remove");
            }
            request.put("rights_type", array);
        } catch (Exception e) {
            LogUtil.i(TAG, "getOperateLogList error.", e);
        }
        Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                LogUtil.i("invite event", "getOperateLogList.onResponse: "+response.toString());
                GetOperateLogListResult result = null;
                try {
                    result = gson.fromJson(response.toString(), GetOperateLogListResult.class);
                } catch (Exception e) {
                    LogUtil.i(TAG, "getOperateLogList error.", e);
                }
                sendMsg(1051, result);
            }
        };
        Response.ErrorListener error = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtil.e(TAG, "getOperateLogList.error: "+error.getMessage());
                responseError(1051, error);
            }
        };

        sendPostRequest(url, request, listener, error);
    }

    @Override
    public void getAutoClearRecord(String token, String devid) {
        String url = RequestAddress.getInstance().getAutoClearRecordURL(token, devid);

        Listener<JSONObject> listener = new Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                LogUtil.i(TAG, "getAutoClearRecord.onResponse: "+response.toString());
                AutoClearRecordResult result = null;
                try {
                    result = gson.fromJson(response.toString(), AutoClearRecordResult.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                sendMsg(1053, result);
            }
        };

        Response.ErrorListener error = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtil.e(TAG, "updateTimezone.error: "+error.getMessage());
                responseError(1053, error);
            }
        };
        sendGetRequest(url, listener, error);
    }

    @Override
    public void setAutoClearRecord(final String token, final String devid, final int state, final int duration) {
        String url = RequestAddress.getInstance().setAutoClearRecordURL();
        Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                LogUtil.i(TAG, "setAutoClearRecord.onResponse: "+response.toString()+", tryCount: ");
                ResponseResult result = null;
                try {
                    result = gson.fromJson(response.toString(), ResponseResult.class);
                } catch (Exception e) {
                    LogUtil.e(TAG, "parse result error.", e);
                }
                sendMsg(1055, result);
            }
        };
        Response.ErrorListener error = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtil.e(TAG, "requestP2PChannel.error: "+error.getMessage());
                responseError(1055, error);
            }
        };
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", getUserToken());
            jsonObject.put("dev_id", devid);
            jsonObject.put("state", state);
            jsonObject.put("duration", duration);
        } catch (Exception e) {
            LogUtil.i(TAG, "requestP2PChannel error.", e);
        }
        sendRequest(url, jsonObject, listener, error, 40000, Request.Method.PUT);
    }

    @Override
    public void getDeviceRing(String devid, String token) {
        String url = RequestAddress.getInstance().getDeviceRingURL(devid, token);

        Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                LogUtil.i(TAG, "getDeviceRing.onResponse: "+response.toString());
                GetDeviceRingResponseRsult result = null;
                try {
                    result = gson.fromJson(response.toString(), GetDeviceRingResponseRsult.class);
                } catch (Exception e) {
                    LogUtil.e(TAG, "parse result error.", e);
                }
                sendMsg(1057, result);
            }
        };

        Response.ErrorListener error = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtil.e(TAG, "getDeviceRing.onErrorResponse:"+error.getMessage());
                responseError(1057, error);
            }
        };
        
        sendGetRequest(url, listener, error);
    }

    @Override
    public void setDeviceRing(String devid, int bell_no) {
        String url = RequestAddress.getInstance().getDeviceRingSetURL();
        Listener<JSONObject> listener = new Listener<JSONObject>() {
            
            @Override
            public void onResponse(JSONObject response) {
                LogUtil.i(TAG, "setDeviceRing.onResponse:"+response.toString());
                ResponseResult result = null;
                try {
                    result = gson.fromJson(response.toString(), ResponseResult.class);
                } catch (Exception e) {
                    LogUtil.e(TAG, "parse result error.", e);
                }
                sendMsg(1059, result);
            }
        };
        Response.ErrorListener error = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtil.e(TAG, "serDeviceRing.errorListener:"+error.getMessage());
                responseError(1059, error);
            }
        };
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", getUserToken());
            jsonObject.put("dev_id", devid);
            jsonObject.put("bell_no", bell_no);
        } catch (Exception e) {
            LogUtil.i(TAG, "setDeviceRing error.", e);
        }
        sendRequest(url, jsonObject, listener, error, 40000, Request.Method.PUT);
    }

    @Override
    public void setDeviceCallResult(String devid, boolean result) {
        String url = RequestAddress.getInstance().setDeviceCallResultURL();
        Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                LogUtil.i(TAG, "setDeviceCallResult.onResponse:"+response.toString());
                ResponseResult result = null;
                try {
                    result = gson.fromJson(response.toString(), ResponseResult.class);
                } catch (Exception e) {
                    LogUtil.e(TAG, "parse result error.", e);
                }
                sendMsg(1060, result);
            }
        };
        Response.ErrorListener error = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                responseError(1060, error);
            }
        };
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", getUserToken());
            jsonObject.put("call_result", result);
            jsonObject.put("dev_id", devid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendRequest(url, jsonObject, listener, error, 40000, Request.Method.POST);
    }

    @Override
    public void getMessageList(String token) {
        String url = RequestAddress.getInstance().getMessageListURL(token);
        
        Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                LogUtil.i(TAG, "getMessageList.onResponse: "+response.toString());
                GetMessageListResult result = null;
                try {
                    result = gson.fromJson(response.toString(), GetMessageListResult.class);
                } catch (Exception e) {}
                sendMsg(1063, result);
            }
        };

        Response.ErrorListener error = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtil.e(TAG, "getMessageList.onErrorResponse:"+error.getMessage());
                responseError(1063, error);
            }
        };
        
        sendGetRequest(url, listener, error);
    }

    @Override
    public void getRecordDayList(String token, String devid, String dateStr) {
        String url = RequestAddress.getInstance().getRecordDayListURL(token, devid, dateStr);
        Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                LogUtil.i(TAG, "getRecordDayList.onResponse: "+response.toString());
                GetRecordDayResult result = null;
                try {
                    result = gson.fromJson(response.toString(), GetRecordDayResult.class);
                } catch (Exception e) {}
                sendMsg(1065, result);
            }
        };
        
        Response.ErrorListener error = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtil.e(TAG, "getRecordDayList.onErrorResponse:"+error.getMessage());
                responseError(1065, error);
            }
        };
        
        sendGetRequest(url, listener, error);
    }

    @Override
    public void getVideotapingInfo(String devid, String token) {
        String url = RequestAddress.getInstance().getVideotapingInfoForURL(devid, token);
        
        Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                LogUtil.i(TAG, "getVideotapingInfo.onResponse:"+response.toString());
                GetVideotapingInfoResult result = null;
                try {
                    result = gson.fromJson(response.toString(), GetVideotapingInfoResult.class);
                } catch (Exception e) {}
                sendMsg(1067, result);
            }
        };
        Response.ErrorListener error = new Response.ErrorListener() {
            
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtil.i(TAG, "getVideotapingInfo.errorListener:"+error.getMessage());
                responseError(1067, error);
            }
        };
        
        sendGetRequest(url, listener, error);
    }

    @Override
    public void setVideotapingInfo(String devid, String token, int time, int enable) {
        String url = RequestAddress.getInstance().setVideotapingInfoForURL();
        Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                LogUtil.i(TAG, "setVideotapingInfo.onResponse:"+response.toString());
                SetVideotapingInfoResult result = null;
                try {
                    result = gson.fromJson(response.toString(), SetVideotapingInfoResult.class);
                } catch (Exception e) {}
                sendMsg(1069, result);
            }
        };
        Response.ErrorListener error = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtil.i(TAG, "setVideotapingInfo.errorListener:"+error.getMessage());
                responseError(1069, error);
            }
        };
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", getUserToken());
            jsonObject.put("dev_id", devid);
            jsonObject.put("time", time);
            jsonObject.put("enable", enable);
        } catch (JSONException e) {
            LogUtil.e(TAG, "setVideotapingInfo error.", e);
        }
        sendRequest(url, jsonObject, listener, error, 40000, Request.Method.PUT);
    }

    @Override
    public void getBindWay(String devid, String token) {
        String url = RequestAddress.getInstance().getBindWayURL(devid, token);
        Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                LogUtil.i(TAG, "getBindWay.onResponse:"+response.toString());
                GetBindWayResult result = null;
                try {
                    result = gson.fromJson(response.toString(), GetBindWayResult.class);
                } catch (Exception e) {}
                sendMsg(1071, result);
            }
        };

        Response.ErrorListener error = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtil.i(TAG, "getBindWay.errorListener:"+error.getMessage());
                responseError(1071, error);
            }
        };
        
        sendGetRequest(url, listener, error);
    }

    @Override
    public void getDeviceSensibility(String deviceID) {

        String url = RequestAddress.getInstance().getVideoSensibilityURL(deviceID, getUserToken());

        Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                LogUtil.i(TAG, "getDeviceSensibility.onResponse: "+response.toString());
                GetDeviceSensibilityResponseResult result = null;
                try {
                    result = gson.fromJson(response.toString(), GetDeviceSensibilityResponseResult.class);
                } catch (Exception e) {
                    LogUtil.e(TAG, "parse result error.", e);
                }
                sendMsg(1073, result);
            }
        };
        Response.ErrorListener error = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtil.e(TAG, "getDeviceSensibility.onErrorResponse:" + error.getMessage());
                responseError(1073, error);
            }
        };
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", "");
            jsonObject.put("dev_id", "");
        } catch (Exception e) {
            LogUtil.i(TAG, "setDeviceSensibility error.", e);
        }

        sendRequest(url, jsonObject, listener, error, 40000, Request.Method.GET);
    }

    @Override
    public void setDeviceSensibility(String deviceID, int sensibility) {

        String url = RequestAddress.getInstance().getVideoSensibilityURL(deviceID, getUserToken());

        Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                LogUtil.i(TAG, "setDeviceSensibility.onResponse:" + response.toString());
                ResponseResult result = null;
                try {
                    result = gson.fromJson(response.toString(), ResponseResult.class);
                } catch (Exception e) {
                    LogUtil.e(TAG, "parse result error.", e);
                }
                sendMsg(1075, result);
            }
        };

        Response.ErrorListener error = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtil.e(TAG, "setDeviceSensibility.errorListener:" + error.getMessage());
                responseError(1075, error);
            }
        };

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", getUserToken());
            jsonObject.put("dev_id", deviceID);
            jsonObject.put("value", sensibility);
        } catch (Exception e) {
            LogUtil.i(TAG, "setDeviceSensibility error.", e);
        }

        sendRequest(url, jsonObject, listener, error, 40000, Request.Method.PUT);
    }

    @Override
    public void getVersionMatch(String appSoftId, String appVersion, String devSoftId, String devVersion) {
        String url = RequestAddress.getInstance().getVersionMatchUrl(getUserToken(), appSoftId, appVersion, devSoftId, devVersion);
        Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                LogUtil.i(TAG, "getVersionMatch.onResponse: " + response.toString());
                GetVersionMatchResult result = null;
                try {
                    result = gson.fromJson(response.toString(), GetVersionMatchResult.class);
                } catch (Exception e) {
                    LogUtil.e(TAG, "parse result error.", e);
                }
                sendMsg(1083, result);
            }
        };


        Response.ErrorListener error = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtil.e(TAG, "getVersionMatch.onErrorResponse:" + error.getMessage());
                responseError(1083, error);
            }
        };
        
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", getUserToken());
            jsonObject.put("app_soft_id", appSoftId);
            jsonObject.put("app_version", appVersion);
            jsonObject.put("dev_soft_id", devSoftId);
            jsonObject.put("dev_version", devVersion);
        } catch (Exception e) {
            LogUtil.i(TAG, "setDeviceSensibility error.", e);
        }

        sendRequest(url, jsonObject, listener, error, 40000, Request.Method.GET);
    }

    @Override
    public void setCallLogs(String token, int type, String caller, Long time, boolean status, String call_receiver) {
        String url = RequestAddress.getInstance().setDeviceCallLogURL();
        Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                LogUtil.i(TAG, "setCallLogs.onResponse:" + response.toString());
                ResponseResult result = null;
                try {
                    result = gson.fromJson(response.toString(), ResponseResult.class);
                } catch (Exception e) {
                    LogUtil.e(TAG, "parse result error.", e);
                }
                sendMsg(1077, result);
            }
        };
        Response.ErrorListener error = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                responseError(1077, error);
            }
        };
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", getUserToken());
            jsonObject.put("caller", caller);
            jsonObject.put("type", type);
            jsonObject.put("time", time);
            jsonObject.put("status", status);
            jsonObject.put("call_receiver", call_receiver);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendRequest(url, jsonObject, listener, error, 40000, Request.Method.POST);
    }

    @Override
    public void setPushSwitchStatus(final String token, final String devid, final boolean isSwitchOn) {
        String url = RequestAddress.getInstance().getUpdatePushUrl();
        Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                LogUtil.i(TAG, "setPushSwitchStatus.onResponse: "+response.toString()+", tryCount: ");
                ResponseResult result = null;
                try {
                    result = gson.fromJson(response.toString(), ResponseResult.class);
                } catch (Exception e) {
                    LogUtil.e(TAG, "parse result error.", e);
                }
                sendMsg(1079, result);
            }
        };
        Response.ErrorListener error = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtil.e(TAG, "setPushSwitchStatus.error: "+error.getMessage());
                responseError(1079, error);
            }
        };
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("dev_id", devid);
            jsonObject.put("token", token);
            jsonObject.put("state", isSwitchOn);
        } catch (Exception e) {
            LogUtil.i(TAG, "setPushSwitchStatus error.", e);
        }
        sendRequest(url, jsonObject, listener, error, 40000, Request.Method.PUT);
    }

    @Override
    public void getPushSwitchStatus(String token, String devid) {
        String url = RequestAddress.getInstance().getPushStatus(devid, token);
        
        Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                LogUtil.i(TAG, "getPushSwitchStatus.onResponse: "+response.toString());
                GetPushStatusResult result = null;
                try {
                    result = gson.fromJson(response.toString(), GetPushStatusResult.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                sendMsg(1081, result);
            }
        };
        
        Response.ErrorListener error = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtil.e(TAG, "getPushSwitchStatus.error: "+error.getMessage());
                responseError(1081, error);
            }
        };
        sendGetRequest(url, listener, error);
    }

    @Override
    public void getFunctionConfig(String token, final String devid) {
        String url = RequestAddress.getInstance().getFunctionConfigurationUrl(token, devid);

        Listener<JSONObject> listener = new Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                LogUtil.i(TAG, "getFunctionConfig.onResponse: "+response.toString());
                GetFunctionConfigResult result = null;
                try {
                    result = gson.fromJson(response.toString(), GetFunctionConfigResult.class);
                    result.setDev_id(devid);
                    saveFunConfig2Local(result);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                sendMsg(1085, result);
            }
        };
        Response.ErrorListener error = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtil.e(TAG, "getFunctionConfig.error: "+error.getMessage());
                responseError(1085, error);
            }
        };

        sendGetRequest(url, listener, error);
    }

    /**
     * Stores only OK results. It copies the seven fields into a new FunctionConfig and writes it
     * with insertOrReplace. Storage errors are printed and do not stop the 1085 message that
     * follows in the caller.
     */
    private void saveFunConfig2Local(GetFunctionConfigResult funConfig) {
        if(funConfig == null || !funConfig.isOK()) {
            return ;
        }

        try {
            FunctionConfig model = new FunctionConfig();
            model.setDev_id(funConfig.getDev_id());
            model.setResolution_width(funConfig.getResolution_width());
            model.setResolution_height(funConfig.getResolution_height());
            model.setAlarm_sensitivity(funConfig.getAlarm_sensitivity());
            model.setFrame_rate(funConfig.getFrame_rate());
            model.setDuplex_speak(funConfig.getDuplex_speak());
            model.setHardware_acceleration(funConfig.getHardware_acceleration());

            FunctionConfigDao dao = DaoFactory.createFunConfigDao();
            dao.insertOrReplace(model);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
