/*
 * Builds the server URLs for the camera app's web API from one process-wide configuration:
 * protocol, host, port and a server-type label. The eagerly created singleton reads these from
 * shared preferences when the class loads. If protocol, host or port is missing, it rebuilds them
 * in order: first by server type, then by the app's distribution channel, then from a built-in
 * default. Every URL method starts from getServerPrefix, so after a reloadServeconfig call all
 * later URLs follow the new server. The fill steps write the values they choose back to
 * preferences so the next start can reuse them.
 */
package com.meldelin.app.ivycamera.util;

import android.net.Uri;
import android.text.TextUtils;

import com.meldelin.app.ivycamera.IPCApplication;
import com.meldelin.app.ivycamera.MySharedPreference;
import com.meldelin.app.ivycamera.entity.AccountInfo;
import com.meldelin.creative.library.util.LogUtil;

import java.text.MessageFormat;

public final class RequestAddress
{
	
	protected static final String TAG = RequestAddress.class.getSimpleName();
	
	/**
	 * 分享视频地址前缀
	 */
    public static final String Share_Url_Prefix = "http://app.ipcvendor-cn.example/video/video.html?key=";
		
	//修改头像的地址
	final public static String AvatarUrl = "http://cdn.ipcvendor-cn.example/uploadAvatar.do";


	/**
	 * 服务器配置参数
	 */
	private String serverProtocol;
	/**
	 * Host name or IP; empty or null here makes loadServerConfig rebuild the whole configuration.
	 */
	private String serverIP;
	/**
	 * A value of 0 means not configured: loadServerConfig treats it that way and reloads.
	 */
	private int serverPort;
	
	/**
	 * Label that selects a fixed entry in fillConfigByServerType and the env tag in getShareUrl;
	 * it may hold a value that neither recognises.
	 */
	private String serverType;
	
	/**
	 * Created when the class loads. TAG is declared above it, so it is initialised first and the
	 * constructor's logging in reloadServeconfig already sees it.
	 */
	private static RequestAddress inst = new RequestAddress();
	
	private RequestAddress()
	{
		loadServerConfig();
	}
	
	/**
	 * 获取单例实例
	 */
    public static RequestAddress getInstance() 
    {  
        return inst;  
    }
    
    /**
     * 加载配置文件中的服务器配置信息
     */
	private void loadServerConfig()
	{
		serverProtocol = MySharedPreference.getInstance().getStringValue("server_protocol");
		serverIP = MySharedPreference.getInstance().getStringValue("server_ip");
		serverPort = MySharedPreference.getInstance().getIntValue("server_port");
		
		serverType = MySharedPreference.getInstance().getStringValue("server_type");
		
		// The server type is not part of this check. A stored type with an empty host still
		// triggers a reload, and that reload is driven by the stored type: for example, a stored
		// 'Local_server' yields http and port 453 even though the host key was empty.
		if (TextUtils.isEmpty(serverProtocol) || TextUtils.isEmpty(serverIP) || serverPort == 0)
		{
			// reload again
			reloadServeconfig(serverType);
		}
	}
    
    /**
     * 重新加载所有参数
     */
    public void reloadServeconfig(String serverType)
    {
    	LogUtil.d(TAG, "reloadServeconfig begin, serverType: " + serverType);
    	
        // 先按服务类型填写，失败再按渠道填写
    	boolean isFillOK = fillConfigByServerType(serverType);
    	// fillConfigByServerType fails only for a type that matches none of its names, including
    	// null, and by then it has already stored that type. If a channel matches, the channel
    	// step then overwrites serverType.
    	if (!isFillOK)
    	{
    		isFillOK = fillConfigByChannel();
    	}
    	
    	// Last resort when neither the type nor the channel matched. These values are the same as
    	// the channel table's 'beta' entry and are not written to preferences here.
    	if (!isFillOK)
		{
    		this.serverType = "Alipay_test";
			serverProtocol = "https";
			serverIP = "szcloud.ipcvendor-cn.example";
			serverPort = 4443;
		}
    	
    	LogUtil.d(TAG, "reloadServeconfig end, server-type: " + this.serverType + ", server-info: " + getServerPrefix());
    }
    
    /**
     * 根据渠道自动填写服务器配置参数
     */
    private boolean fillConfigByChannel()
    {
    	boolean result = false;
    	// A null or empty channel name goes to the warning branch and returns false without saving
    	// anything.
    	String channelName = IPCApplication.getInstance().getAppChannelName();
    	if (!TextUtils.isEmpty(channelName))
    	{
    		// Each recognised channel picks one server type with a fixed protocol, host and port,
    		// all on port 4443. Matching ignores case, so a channel spelled 'BETA_usa' still
    		// selects the 'beta_USA' entry.
    		if ("beta".equalsIgnoreCase(channelName))
    		{
    	    	serverType = "Alipay_test";
    			serverProtocol = "https";
    			serverIP = "szcloud.ipcvendor-cn.example";
    			serverPort = 4443;
    			result = true;
    		}    		
    		else if ("baidu".equalsIgnoreCase(channelName)
    				|| "hiapk".equalsIgnoreCase(channelName) 
    				|| "m91".equalsIgnoreCase(channelName) 
    				|| "qq".equalsIgnoreCase(channelName) 
    				|| "m360".equalsIgnoreCase(channelName)
    				|| "portal_China".equalsIgnoreCase(channelName))
    		{
    	    	serverType = "Alipay_server";
    			serverProtocol = "https";
    			serverIP = "cloud.ipcvendor-cn.example";
    			serverPort = 4443;
    			result = true;
    		}
    		else if ("beta_USA".equalsIgnoreCase(channelName))
    		{
    			serverType = "USA_test";
    			serverProtocol = "https";
    			serverIP = "uscloud.ipcvendor-intl.example";
    			serverPort = 4443;
    			result = true;
    		}
    		else if ("Ireland".equalsIgnoreCase(channelName) 
    				|| "googleplay".equalsIgnoreCase(channelName)
    				|| "portal_Ireland".equalsIgnoreCase(channelName))
    		{
    	    	serverType = "Ireland_server";
    			serverProtocol = "https";
    			serverIP = "cloud.ipcvendor-intl.example";
    			serverPort = 4443;
    			result = true;
    		}
    		else if ("beta_overseas".equalsIgnoreCase(channelName))
    		{
				serverType = "beta_overseas";
				serverProtocol = "https";
				serverIP ="203.0.113.10";
				serverPort = 4443;
				result = true;
    		}
    		else
    		{
    			// Unknown channel: fields stay as they were, and reloadServeconfig falls through
    			// to its default.
    			LogUtil.w(TAG, "fillConfigByChannel false, Channel name is not support, channelName: " + channelName);
    		}
    	}
    	else
    	{
    		LogUtil.w(TAG, "The channel name is null, fillConfigByChannel false.");
    	}
    	
    	if (result)
    	{
    		// 成功后存储，以方便后续渠道无效时加载
    		saveCurrentConfig2file();
    	}
    	
    	return result;
    }
    
    /**
     * 根据服务类型类填写服务器地址
     */
    private boolean fillConfigByServerType(String serverType)
    {
    	// The requested type is stored before matching, so even an unrecognised or null type ends
    	// up in this.serverType and, below, in the server_type preference.
    	this.serverType = serverType;
    	
    	boolean result  = false;
    	// Marks the custom entry so the save step below is skipped: its values were just read from
    	// preferences and stay as stored.
    	boolean isDefine = false;
    	// Matching here ignores case, but the stored type keeps the caller's spelling, and
    	// getShareUrl compares case-sensitively. For example, 'ireland_server' selects the Ireland
    	// entry here, but getShareUrl gives it the default 'sz' env.
    	if ("Alipay_server".equalsIgnoreCase(serverType))
    	{
			serverProtocol = "https";
			serverIP = "cloud.ipcvendor-cn.example";
			serverPort = 4443;			
			result = true;
    	}
    	else if ("Alipay_test".equalsIgnoreCase(serverType))
    	{
			serverProtocol = "https";
			serverIP = "szcloud.ipcvendor-cn.example";
			serverPort = 4443;
			result = true;
    	}
    	else if ("USA_test".equalsIgnoreCase(serverType))
    	{
			serverProtocol = "https";
			serverIP = "203.0.113.11";
			serverIP = "uscloud.ipcvendor-intl.example";
			serverPort = 4443;
			result = true;    		
    	}
    	else if ("Hongkong_server".equalsIgnoreCase(serverType))
    	{
			serverProtocol = "https";
			serverIP ="203.0.113.12";
			serverPort = 4443;
			result = true;
    	}
    	else if ("Local_server".equalsIgnoreCase(serverType))
    	{
			serverProtocol = "http";
			serverIP ="172.16.0.11";
			serverPort = 453;
			result = true;
    	}
    	else if ("Local_server_https".equalsIgnoreCase(serverType))
    	{
			serverProtocol = "https";
			serverIP ="172.16.0.11";
			serverPort = 453;
			result = true;
    	}
    	else if ("define".equalsIgnoreCase(serverType))
    	{
			// The result is true even when nothing was saved before, so protocol, host and port
			// may come back empty or 0.
			isDefine = true;
			
			// 如果之前有自定义，则再次加载自定义内容
			serverProtocol = MySharedPreference.getInstance().getStringValue("server_protocol");
			serverIP = MySharedPreference.getInstance().getStringValue("server_ip");
			serverPort = MySharedPreference.getInstance().getIntValue("server_port");			
			result = true;
    	}
    	else if ("Ireland_server".equalsIgnoreCase(serverType))
    	{
			serverProtocol = "https";
			serverIP = "cloud.ipcvendor-intl.example";
			serverPort = 4443;
			result = true;
    	}
    	else if ("Local_test".equalsIgnoreCase(serverType))
    	{
			serverProtocol = "https";
			serverIP = "10.10.10.201";
			serverPort = 454;
			result = true;
    	}
		else if ("Local_inner".equalsIgnoreCase(serverType))
		{
			serverProtocol = "https";
			serverIP ="10.10.10.202";
			serverPort = 8450;
			result = true;
		}
    	else
    	{
    		LogUtil.w(TAG, "Not found server config, first load maybe.");
    	}
    	
    	// Written whether or not an entry matched, so loadServerConfig will pass this same type to
    	// the next reload.
    	MySharedPreference.getInstance().setStringValue("server_type", this.serverType);
    	
    	// For a matched fixed entry, this persists the entry's protocol, host and port together
    	// with the type.
    	if (!isDefine)
    	{
    		saveCurrentConfig2file();
    	}
    	
    	return result;
    }
    
    /**
     * Writes all four fields under the keys loadServerConfig reads, so once protocol, host and
     * port are set, the next start skips the reload.
     */
    private void saveCurrentConfig2file()
    {
		MySharedPreference.getInstance().setStringValue("server_protocol", serverProtocol);
		MySharedPreference.getInstance().setStringValue("server_ip", serverIP);
		MySharedPreference.getInstance().setIntValue("server_port", serverPort);
		MySharedPreference.getInstance().setStringValue("server_type", serverType);
		
    }
	
	// 形如 protocol://ip:port
	public String getServerPrefix()
	{
		
		return MessageFormat.format("{0}://{1}:{2}", serverProtocol, serverIP, String.valueOf(serverPort));
	}
	
	public String getDeviceListUrl(String token, String deviceType)
	{
		// Token and device type are inserted as given, with no URL encoding; most builders below
		// do the same with their query values.
		return MessageFormat.format("{0}/olivia/dev_list.json?token={1}&dev_type={2}", getServerPrefix()
				, token, deviceType);
	}

	public String getVersionMatchUrl(String token, String appSoftId, String appVersion, String devSoftId, String devVersion)
	{
		// The five arguments fill {1} to {5} in parameter order after the prefix.
		return MessageFormat.format("{0}/annie/version_matching.json?token={1}&app_soft_id={2}&app_version={3}&dev_soft_id={4}&dev_version={5}", getServerPrefix()
				, token, appSoftId, appVersion, devSoftId, devVersion);
	}
	
	/**
	 * 获取验证码
	 */
	public String getMobileCodeUrl()
	{
		return MessageFormat.format("{0}/victoria/mobile_code.json", getServerPrefix());
	}
	
	public String getUnBindDeviceUrl()
	{
		return MessageFormat.format("{0}/olivia/dev_owner.json", getServerPrefix());
	}
	
	public String getUpdateDeviceAliasUrl()
	{
		return MessageFormat.format("{0}/olivia/dev_name.json", getServerPrefix());
	}
	
	public String getUpdateDeviceAlarmUrl()
	{
		return MessageFormat.format("{0}/olivia/alarm_period.json", getServerPrefix());
	}
	
	public String getRequestFileListUrl(String token, String deviceID, String path, String limit)
	{
		return MessageFormat.format("{0}/olivia/file.json?token={1}&dev_id={2}&path={3}&limit={4}", getServerPrefix(), token, deviceID, path, limit);		
	}
	
	public String getUserInfoUrl(String token)
	{
		return MessageFormat.format("{0}/olivia/profile.json?token={1}", getServerPrefix(), token);	
	}
	
	public String getUserBindInfoUrl(String token)
	{
		return MessageFormat.format("{0}/victoria/account_info.json?token={1}", getServerPrefix(), token);
	}
	
	public String getUpdateUserInfoUrl()
	{
		return MessageFormat.format("{0}/olivia/profile.json", getServerPrefix());
	}
	
	public String getRegisterPushUrl()
	{
		return MessageFormat.format("{0}/annie/push_info.json", getServerPrefix());
	}
	
	public String getUnRegisterPushUrl()
	{
		// Builds exactly the same URL as getRegisterPushUrl.
		return MessageFormat.format("{0}/annie/push_info.json", getServerPrefix());
	}
	
	public String updatePasswordUrl()
	{
		return MessageFormat.format("{0}/victoria/updatepwd.json", getServerPrefix());
		
	}
	
	public String getCameraVersionUrl(String devId,String token)
	{
		return MessageFormat.format("{0}/olivia/dev_version.json?dev_id={1}&token={2}", getServerPrefix(), devId, token);
	}

	public String getRecordListUrl(String userToken, String deviceId, String date,String limit)
	{
		return MessageFormat.format("{0}/olivia/video_list.json?token={1}&dev_id={2}&date={3}&limit={4}", getServerPrefix(), userToken, deviceId, date, limit);
	}
	
	public String getAuthUserList(String userToken,String deviceID)
	{
		return MessageFormat.format("{0}/olivia/dev_user.json?token={1}&dev_id={2}", getServerPrefix(), userToken, deviceID);
	}
	
	public String getRecoverAuthUser()
	{
		return  MessageFormat.format("{0}/olivia/dev_user.json", getServerPrefix());
	}
	
	public String getGiveAuthUser()
	{
		return MessageFormat.format("{0}/olivia/invite.json", getServerPrefix());
	}
	public String getInviteEventList(String token, String identity)
	{
		return MessageFormat.format("{0}/olivia/invite.json?token={1}&identity={2}&dev_type=camera", getServerPrefix(), token, identity);
	}
	
	public String getResponseAuthAction()
	{
		return MessageFormat.format("{0}/olivia/invite.json", getServerPrefix());
	}
	
	public String getCameraNewVersionUrl()
	{
		// Builds the same invite URL as getGiveAuthUser and getResponseAuthAction.
		return MessageFormat.format("{0}/olivia/invite.json", getServerPrefix());
	}
	
	public String checkCameraIsNew(int svnVersion,long softwareId,String platform)
	{
		// Both numbers become Strings so MessageFormat adds no grouping separator: a software id
		// of 12345 stays "12345", not "12,345". Note that {1} is softwareId and {2} is svnVersion,
		// the reverse of the parameter order.
		return MessageFormat.format("{0}/annie/check.json?software_id={1}&svn_version={2}&platform={3}", getServerPrefix(), String.valueOf(softwareId), String.valueOf(svnVersion), platform);
	}
	
	public String getDeviceStoreInfo(String userToken, String deviceID)
	{
		return MessageFormat.format("{0}/olivia/storage.json?token={1}&dev_id={2}", getServerPrefix(), userToken, deviceID);
	}
	
	public String getAddTask()
	{
		return MessageFormat.format("{0}/olivia/task.json", getServerPrefix());
	}
	
	public String getUpdateTask()
	{
		return MessageFormat.format("{0}/olivia/task.json", getServerPrefix());
	}
	
	public String getDeleteAuthSelf()
	{
		return MessageFormat.format("{0}/olivia/dev_user.json", getServerPrefix());
	}
	
	public String getFormatSD()
	{
		return MessageFormat.format("{0}/olivia/storage.json", getServerPrefix());
	}
	
	public String getTaskList(String userToken, String devID)
	{
		return MessageFormat.format("{0}/olivia/task.json?token={1}&dev_id={2}", getServerPrefix(), userToken, devID);
	}
	
	public String getDeleteFile()
	{
		return MessageFormat.format("{0}/olivia/file.json", getServerPrefix());
	}
	
	public String getDeviceAlarmInfo(String userToken, String deviceID)
	{
		return MessageFormat.format("{0}/olivia/alarm_period.json?token={1}&dev_id={2}", getServerPrefix(), userToken, deviceID);
	}
	
	public String UpdateFirmwareUrl()
	{
		return MessageFormat.format("{0}/olivia/dev_update.json", getServerPrefix());
	}
	
	public String getUploadContact()
	{
		return MessageFormat.format("{0}/olivia/registered_user.json?method=get", getServerPrefix());
	}
	
	public String getReportBaiduId()
	{
		return MessageFormat.format("{0}/olivia/baidu_id.json", getServerPrefix());
	}

	public String getUpdateTimeZone()
	{
		return MessageFormat.format("{0}/olivia/timezone.json", getServerPrefix());
	}
	
	public String getLoginUrl(String name, String pwd, int type)
	{
		// The login type decides the query key: email, mobile or username. Name and password go
		// through Uri.encode, so characters such as '&' or '+' in a password cannot split the
		// query. Any other type returns null, so callers must check the result.
		if(type==AccountInfo.LOGIN_WAY_EMAIL)
			return MessageFormat.format("{0}/victoria/token.json?email={1}&pwd={2}", getServerPrefix(), Uri.encode(name), Uri.encode(pwd));
		else if(type==AccountInfo.LOGIN_WAY_PHONE){
			return MessageFormat.format("{0}/victoria/token.json?mobile={1}&pwd={2}", getServerPrefix(), Uri.encode(name), Uri.encode(pwd));
		}
		else if(type==AccountInfo.LOGIN_WAY_USERNAME){
			return MessageFormat.format("{0}/victoria/token.json?username={1}&pwd={2}", getServerPrefix(), Uri.encode(name), Uri.encode(pwd));
		}
		return null;
	}
	
	public  String getFindPwdSmsCode(String mobile, String string)
	{
		// Builds the same URL as getregistrationSmsCode; only the caller's type value tells the
		// two apart.
		return MessageFormat.format("{0}/victoria/mobile_code.json?mobile={1}&type={2}", getServerPrefix(), mobile, string);
	}
	
	public String getregistrationSmsCode(String mobile, String string)
	{
		return MessageFormat.format("{0}/victoria/mobile_code.json?mobile={1}&type={2}", getServerPrefix(), mobile, string);
	}
	
	
	
	public String getBindEmailLink(String email, String token,String string)
	{
		// Only the e-mail is percent-encoded; token and type are inserted raw. getUpdateEmailLink
		// builds an identical URL.
		return MessageFormat.format("{0}/victoria/email_active_link.json?email={1}&token={2}&type={3}", getServerPrefix(), Uri.encode(email), token, string);
	}
	
	public String getUpdateEmailLink(String email, String token,String string)
	{
		return MessageFormat.format("{0}/victoria/email_active_link.json?email={1}&token={2}&type={3}", getServerPrefix(), Uri.encode(email), token, string);
	}
	
	
	public String getBindEmailCode(String email, String string)
	{
		return MessageFormat.format("{0}/victoria/email_code.json?email={1}&type={2}", getServerPrefix(), Uri.encode(email),string);
	}
	
	public String getVerifyEmail(String email, String string)
	{
		// The second argument fills the code parameter, not a type.
		return MessageFormat.format("{0}/victoria/modify_first.json?email={1}&code={2}", getServerPrefix(), Uri.encode(email),string);
	}
	
	public String getRegisterUrl()
	{
		return MessageFormat.format("{0}/victoria/register.json", getServerPrefix());
	}

	
	public String getBindPhoneUrl()
	{
		return MessageFormat.format("{0}/victoria/account_bind.json", getServerPrefix());
	}
	
	public String getVerifyOldPhoneUrl(String mobile, String code)
	{
		return MessageFormat.format("{0}/victoria/modify_first.json?mobile={1}&code={2}", getServerPrefix(), mobile,code);
	}
	
	
	public String getUpdatePhoneUrl()
	{
		return MessageFormat.format("{0}/victoria/update_account.json", getServerPrefix());
	}
	
	public String getEmailRegisterUrl(String email, String pwd)
	{
		// The type is fixed to registration inside the pattern; the password fills {2}.
		return MessageFormat.format("{0}/victoria/email_active_link.json?email={1}&type=registration&pwd={2}",  getServerPrefix(), Uri.encode(email), pwd);
	}
	
	public String getEmailUrl(String email)
	{
		return MessageFormat.format("{0}/penny/email_active.json?email={1}",  getServerPrefix(), Uri.encode(email));
	}
	
	public String getResetUserPwdUrl()
	{
		return MessageFormat.format("{0}/victoria/forgetpwd.json", getServerPrefix());
	}
	
	public String getPushInfoUrl(String userToken, String lastTime,String devid)
	{
		return MessageFormat.format("{0}/olivia/ipc_alarm.json?token={1}&end_time={2}&dev_id={3}", getServerPrefix(), userToken, lastTime, devid);
	}
	
	public String getPushInfoUrl(String userToken, String lastTime,String devid,int type)
	{
		// The type is an int formatted by MessageFormat as a number. Unlike the port in
		// getServerPrefix, it is not turned into a String first, so small codes such as 1 or 2
		// appear as plain digits.
		return MessageFormat.format("{0}/olivia/ipc_alarm.json?token={1}&end_time={2}&dev_id={3}&type={4}", getServerPrefix(), userToken, lastTime, devid,type);
	}
	
	public String getPushInfoUrl(String userToken, String lastTime)
	{
		// Of the three ipc_alarm overloads, this one leaves out dev_id.
		return MessageFormat.format("{0}/olivia/ipc_alarm.json?token={1}&end_time={2}", getServerPrefix(), userToken, lastTime);
	}

	public String getClearTokenUrl()
	{
		return MessageFormat.format("{0}/victoria/token.json", getServerPrefix());
	}
	
	
	public String getDeletePushEventUrl()
	{
		return MessageFormat.format("{0}/olivia/ipc_alarm.json", getServerPrefix());
	}

	public String getDeleteAllPushEventUrl()
	{
		return MessageFormat.format("{0}/olivia/user_ipc_alarm.json", getServerPrefix());
	}
	
	public String getDeleteCallLogUrl()
	{
		return MessageFormat.format("{0}/olivia/call_record.json", getServerPrefix());
	}
	
	public String getFlagPushReadedUrl()
	{
		return MessageFormat.format("{0}/olivia/ipc_alarm.json", getServerPrefix());
	}
	
	public String getP2PBurrowUrl()
	{
		return MessageFormat.format("{0}/olivia/p2p_port.json", getServerPrefix());
	}
	
	public String getRequestP2PChannel()
	{
		return MessageFormat.format("{0}/olivia/p2p_channel.json", getServerPrefix());
	}
	
	public String getUserSharedRecord()
	{
		return MessageFormat.format("{0}/olivia/rights_record.json?method=get", getServerPrefix());
	}
	
	public String getFeedbackUrl()
	{
		return MessageFormat.format("{0}/annie/opinion.json", getServerPrefix());
	}
	
	public String getBindThirdAccountUrl()
	{
		return MessageFormat.format("{0}/victoria/bind_third_account.json", getServerPrefix());
	}
	
	public String getUnBindThirdAccountUrl()
	{
		return MessageFormat.format("{0}/victoria/account_bind.json", getServerPrefix());
	}
	
	public String getAutoClearRecordURL(String token,String devid)
	{
		return MessageFormat.format("{0}/olivia/auto_clear_storage.json?token={1}&dev_id={2}", getServerPrefix(),token,devid);
	}
	
	public String setAutoClearRecordURL()
	{
		return MessageFormat.format("{0}/olivia/auto_clear_storage.json", getServerPrefix());
	}


	public String getEmailRegisterCodeURL(String email, String string)
	{
		return MessageFormat.format("{0}/victoria/email_code.json?email={1}&type={2}", getServerPrefix(), Uri.encode(email), string);
	}
	
	public String getUpgradeStateURL(String devid,String token)
	{
		return MessageFormat.format("{0}/olivia/update_progress.json?dev_id={1}&token={2}", getServerPrefix(),devid,token);
	}
	
	
	public String getWirelessStatus(String devid,String token)
	{
		return MessageFormat.format("{0}/olivia/wifi_info.json?dev_id={1}&token={2}", getServerPrefix(),devid,token);
	}
	
	public String getDeviceRingURL(String devid,String token)
	{
		return MessageFormat.format("{0}/olivia/bell.json?dev_id={1}&token={2}", getServerPrefix(),devid,token);
	}
	
	public String getDeviceRingSetURL()
	{
		// Ends in a bare '?' with no parameters; setDeviceCallResultURL, setDeviceCallLogURL and
		// setVideotapingInfoForURL do the same.
		return MessageFormat.format("{0}/olivia/bell.json?", getServerPrefix());
	}
	public String setDeviceCallResultURL()
	{
		return MessageFormat.format("{0}/olivia/call_result.json?", getServerPrefix());
	}
	public String setDeviceCallLogURL()
	{
		return MessageFormat.format("{0}/olivia/call_record.json?", getServerPrefix());
	}
	
	public String getMessageListURL(String token)
	{
		return MessageFormat.format("{0}/olivia/is_new_alarm.json?token={1}", getServerPrefix(), token);
	}
	
	public String getCallLogListURL(String devid,String token,int entrance,String sName)
	{
		// entrance fills type as an int formatted by MessageFormat, and sName fills the time
		// parameter.
		return MessageFormat.format("{0}/olivia/call_record.json?dev_id={1}&token={2}&type={3}&time={4}", getServerPrefix(),devid,token,entrance,sName);
	}
	

	public String getRecordDayListURL(String token,String devid,String sName)
	{
		return MessageFormat.format("{0}/olivia/video_file_statistics.json?token={1}&dev_id={2}&date={3}",getServerPrefix(),token,devid,sName);
	}
	
	public String getVideotapingInfoForURL(String devid,String token)
	{
		return MessageFormat.format("{0}/olivia/video_record_args.json?dev_id={1}&token={2}",getServerPrefix(),devid,token);
	}
	
	
	public String setVideotapingInfoForURL()
	{
		return MessageFormat.format("{0}/olivia/video_record_args.json?",getServerPrefix());
	}
	
	public String getBindWayURL(String devid,String token)
	{
		return MessageFormat.format("{0}/olivia/bind_way.json?dev_id={1}&token={2}", getServerPrefix(),devid,token);
	}

	public String getVideoSensibilityURL(String devid,String token)
	{
		return MessageFormat.format("{0}/olivia/sensibility.json?dev_id={1}&token={2}", getServerPrefix(),devid,token);
	}
	
	public String getUpdatePushUrl()
	{
		return MessageFormat.format("{0}/olivia/push_switch.json", getServerPrefix());
	}
	
	public String getThirdLoginUrl(String thirdToken, String thirdPlatformName, String openId)
	{
		return MessageFormat.format("{0}/victoria/third_token.json?third_token={1}&third_name={2}&open_id={3}", getServerPrefix(), thirdToken, thirdPlatformName, openId); 
	}

	public String getThirdRegUrl()
	{
		return MessageFormat.format("{0}/victoria/third_account.json", getServerPrefix());
	}
	
	public String getPushStatus(String devid,String token)
	{
		return MessageFormat.format("{0}/olivia/push_switch.json?dev_id={1}&token={2}", getServerPrefix(),devid,token);
	}
	
	public String getFunctionConfigurationUrl(String token,String devid)
	{
		// The query order differs from the parameter order: token is the first argument but fills
		// {2}, and devid is the second but fills {1}.
		return MessageFormat.format("{0}/olivia/functions.json?dev_id={1}&token={2}",getServerPrefix(),devid,token);
	}
	
	// 获取分享文件的链接
	public String getShareUrl(String fileName, long id) 
	{
		String env;		
		// Maps the current server type to an env tag using case-sensitive equals. Types without a
		// branch, such as 'Hongkong_server', 'Local_server' or 'define', get the same 'sz' tag as
		// the test type.
		String serverType = getServerType();
		if (serverType.equals("Alipay_server"))
		{
			env = "ali";
		}
		else if (serverType.equals("Alipay_test"))
		{
			env = "sz";
		}
		else if (serverType.equals("USA_test"))
		{
			env = "us";
		}
		else if (serverType.equals("Ireland_server"))
		{
			env = "ireland";
		}
		else if (serverType.equals("Local_inner"))
		{
			env = "intranet_test";
		}
		else
		{
			env = "sz";
		}
		
		// Uses the fixed share prefix, not getServerPrefix, so the host does not follow the
		// configured server, and fileName is appended unencoded. For example, type
		// 'Ireland_server', file "a.mp4" and id 7 give the prefix, then a.mp4&env=ireland&id=7.
		return Share_Url_Prefix + fileName + "&env=" + env + "&id=" + id;
	}

	public String getSearchShareUser(String token, String account)
	{
		// The account is percent-encoded because it may hold an e-mail or other characters that
		// are special in a query; the token is not.
		return MessageFormat.format("{0}/olivia/find_user.json?account={1}&token={2}", getServerPrefix(), Uri.encode(account), token);
	}

	public String getServerType() 
	{
		return serverType;
	}

	public String getServerProtocol() 
	{
		return serverProtocol;
	}

	public String getServerIP() 
	{
		return serverIP;
	}

	public int getServerPort() 
	{
		return serverPort;
	}
	

}
