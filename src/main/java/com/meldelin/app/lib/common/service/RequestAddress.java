/*
 * Holds the server endpoint (protocol, host, port and server type) and builds every request URL
 * from it. The singleton loads these values from CommonSharedPreference when the class is first
 * initialized. If any of them is missing, it falls back to a preset chosen by the stored server
 * type. reloadServeconfig switches to a named preset and setServerPrefix to an explicit address,
 * and both write the choice back to preferences so later loads read it. Each URL method formats
 * getServerPrefix() at call time, so a switch applies to URLs built afterwards, and the PlatForm
 * set through init chooses the path segment for some endpoints.
 */
package com.meldelin.app.lib.common.service;

import android.net.Uri;
import android.text.TextUtils;

import com.meldelin.app.lib.common.entity.PlatForm;

import java.text.MessageFormat;

/**
 * Request Address, singleton
 */
public final class RequestAddress {
	protected static final String TAG = RequestAddress.class.getSimpleName();
	
	/**
	 * These match preset names in reloadServeconfig, which compares case-insensitively.
	 */
	public static final String CLOUD_SERVER_TEST = "Cloud_server_test";
	public static final String SENSORTREE_LOCAL_SERVER_HTTPS = "Sensortree_Local_server_https";
	
	private String serverProtocol;
	private String serverIP;
	private int serverPort;
	/**
	 * Holds a preset name, "define" after setServerPrefix, or whatever string reloadServeconfig
	 * last received and matched.
	 */
	private String serverType;
	/**
	 * Applies until init is called; only the methods with a PLATFORM2015 branch read it.
	 */
	private PlatForm platForm = PlatForm.PLATFORM2014;

	public String getServerProtocol(){
		return serverProtocol;
	}
	
	public String getServerIP(){
		return serverIP;
	}
	
	public int getServerPort(){
		return serverPort;
	}
	
	/**
	 * Created eagerly during class initialization, so the preference reads in the constructor
	 * happen the first time this class is touched.
	 */
	private static RequestAddress inst = new RequestAddress();
	public static RequestAddress getInstance()
	{
		return inst;
	}
	
	private RequestAddress() {
		loadServerConfig();
	}

	/**
	 * Changes only which path the platform-dependent URLs use; the server address stays as it is.
	 */
	public void init(PlatForm platForm)
	{
		this.platForm = platForm;
	}
	
	private void loadServerConfig()
	{
		// 服务器域名信息，从SP中动态读取。
		serverProtocol = CommonSharedPreference.getInstance().getStringValue("server_protocol");
		serverIP = CommonSharedPreference.getInstance().getStringValue("server_ip");
		serverPort = CommonSharedPreference.getInstance().getIntValue("server_port");
		serverType = CommonSharedPreference.getInstance().getStringValue("server_type");

		// An empty protocol, an empty host or port 0 triggers the preset lookup. If the saved
		// serverType is null, no branch matches, and the else branch picks the default cloud
		// preset.
		if ((TextUtils.isEmpty(serverProtocol)) 
				|| (TextUtils.isEmpty(serverIP))
				|| 0 == serverPort) {
			reloadServeconfig(serverType);
		}
	}
	
	public String getServerType()
	{
		return serverType;
	}
	
	/**
	 * Compares serverType against the presets case-insensitively. A null or unrecognized value
	 * falls to the last branch, which also rewrites serverType to Cloud_server. A matched name is
	 * kept exactly as passed, so "cloud_server" is stored in lower case.
	 */
	public void reloadServeconfig(String serverType)
	{
		// Marks the define case so that values just read from preferences are not written back
		// unchanged.
		boolean isDefine = false;
		this.serverType = serverType;
		if("Cloud_server".equalsIgnoreCase(serverType)){
			serverProtocol = "https";
			serverIP ="server.example";
			serverPort = 4443;
		}
		else if("Cloud_server_test".equalsIgnoreCase(serverType)){
			serverProtocol = "https";
			serverIP ="test-server.example";
			serverPort = 4443;
		}
		else if("Hongkong_server".equalsIgnoreCase(serverType)){
			serverProtocol = "https";
			serverIP = "203.0.113.10";	
			serverPort = 4443;
		}
		else if("Local_server".equalsIgnoreCase(serverType)){
			serverProtocol = "http";
			serverIP ="172.16.0.11";
			serverPort = 453;
		}else if("Local_server_https".equalsIgnoreCase(serverType)){
			serverProtocol = "https";
			serverIP ="172.16.0.11";
			serverPort = 453;
		}
		else if("Sensortree_Local_server_https".equalsIgnoreCase(serverType)){
			serverProtocol = "https";
			serverIP = "devtest.example";
			serverPort = 58690;
		}
		else if("define".equalsIgnoreCase(serverType)){
			isDefine = true;
			// Restores the address saved by setServerPrefix; the values are used exactly as read.
			serverProtocol = CommonSharedPreference.getInstance().getStringValue("server_protocol");
			serverIP = CommonSharedPreference.getInstance().getStringValue("server_ip");
			serverPort = CommonSharedPreference.getInstance().getIntValue("server_port");
		}
		else{
			this.serverType = "Cloud_server";
			serverProtocol = "https";
			serverIP ="server.example";
			serverPort = 4443;
		}

		// 服务器域名信息，存储到SP中。
		CommonSharedPreference.getInstance().setStringValue("server_type", this.serverType);
		// Persisting the preset lets loadServerConfig find a complete address on a later load and
		// skip this method.
		if (!isDefine)
		{
			CommonSharedPreference.getInstance().setStringValue("server_protocol", serverProtocol);
			CommonSharedPreference.getInstance().setStringValue("server_ip", serverIP);
			CommonSharedPreference.getInstance().setIntValue("server_port", serverPort);
		}
	}
	
	public String getServerPrefix()
	{
		// The port goes in as a String because MessageFormat formats numbers with locale grouping
		// (58690 would become 58,690) and that would break the URL. A null protocol or host
		// appears as the text null.
		return MessageFormat.format("{0}://{1}:{2}", serverProtocol, serverIP, String.valueOf(serverPort));
	}
	
	/**
	 * Stores all four values and marks the type define, so a later loadServerConfig or
	 * reloadServeconfig("define") brings this address back.
	 */
	public void setServerPrefix(String serverProtocol, String serverIP, int serverPort)
	{
		this.serverProtocol = serverProtocol;
		this.serverIP = serverIP;
		this.serverPort = serverPort;
		
		serverType = "define";
		CommonSharedPreference.getInstance().setStringValue("server_protocol", this.serverProtocol);
		CommonSharedPreference.getInstance().setStringValue("server_ip", this.serverIP);
		CommonSharedPreference.getInstance().setIntValue("server_port", this.serverPort);
		CommonSharedPreference.getInstance().setStringValue("server_type", serverType);
	}
	
	public String getDeviceListUrl(String token, String devType)
	{
		// MessageFormat inserts the query arguments verbatim without URL encoding, as in the other
		// builders here; only getLoginUrl encodes its user name.
		return MessageFormat.format("{0}/monica/dev_list.json?token={1}&dev_type={2}", getServerPrefix(), token, devType);
	}


	public String getMobileCodeUrl()
	{
		return MessageFormat.format("{0}/victoria/mobile_code.json", getServerPrefix());
	}
	
	public String getUnBindDeviceUrl()
	{
		// PLATFORM2015 selects the alice path; any other platform selects monica, as in every
		// builder with this branch.
		return PlatForm.PLATFORM2015 == platForm ? MessageFormat.format("{0}/alice/dev_owner.json", getServerPrefix()) :
			MessageFormat.format("{0}/monica/dev_owner.json", getServerPrefix());
	}
	
	public String getUpdateDeviceAliasUrl()
	{
		return MessageFormat.format("{0}/monica/dev_name.json", getServerPrefix());
	}
	
	public String getUpdateDeviceAlarmUrl()
	{
		return MessageFormat.format("{0}/monica/alarm_period.json", getServerPrefix());
	}
	
	public String getRequestFileListUrl(String token, String deviceId, String path, String timestamp){
		// The timestamp argument fills the limit parameter.
		return MessageFormat.format("{0}/monica/file.json?token={1}&dev_id={2}&path={3}&limit={4}", getServerPrefix(), token, deviceId, path, timestamp);
	}
	
	public String getUserInfoUrl(String token)
	{//GetUserInfo
		return PlatForm.PLATFORM2015 == platForm ? MessageFormat.format("{0}/alice/profile.json?token={1}", getServerPrefix(), token) :
			MessageFormat.format("{0}/monica/profile.json?token={1}", getServerPrefix(), token);
	}
	
	public String getUpdateUserInfoUrl()
	{
		return PlatForm.PLATFORM2015 == platForm ? MessageFormat.format("{0}/alice/profile.json", getServerPrefix()) :
				MessageFormat.format("{0}/monica/profile.json", getServerPrefix());
	}
	
	public String getRegisterPushUrl()
	{
		return MessageFormat.format("{0}/emily/push_info.json", getServerPrefix());
	}
	
	public String getUnRegisterPushUrl()
	{
		// Returns the same address as getRegisterPushUrl.
		return MessageFormat.format("{0}/emily/push_info.json", getServerPrefix());
	}
	
	public String updatePasswordUrl()
	{
		return MessageFormat.format("{0}/victoria/updatepwd.json", getServerPrefix());
	}
	
	public String getCameraVersionUrl(String devID, String userToken){
		return MessageFormat.format("{0}/monica/dev_version.json?dev_id={1}&token={2}", getServerPrefix(), devID, userToken);
	}
	
	public String getRecordListUrl(String userToke, String deviceId, String date){
		return MessageFormat.format("{0}/monica/video_list.json?token={1}&dev_id={2}&date={3}", getServerPrefix(), userToke, deviceId, date);
	}
	
	public String getAuthUserList(String token, String id)
	{
		 return PlatForm.PLATFORM2015 == platForm ? MessageFormat.format("{0}/alice/dev_user.json?token={1}&dev_id={2}", getServerPrefix(), token, id) :
			 MessageFormat.format("{0}/monica/dev_user.json?token={1}&dev_id={2}", getServerPrefix(), token, id);
	}
	
	public String getRecoverAuthUser()
	{
		 return PlatForm.PLATFORM2015 == platForm ? MessageFormat.format("{0}/alice/dev_user.json", getServerPrefix()) :
			 MessageFormat.format("{0}/monica/dev_user.json", getServerPrefix());
	}
	
	public String getGiveAuthUser()
	{
		 return PlatForm.PLATFORM2015 == platForm ? MessageFormat.format("{0}/alice/invite.json", getServerPrefix()) :
			 MessageFormat.format("{0}/monica/invite.json", getServerPrefix());
	}
	 
	public String getInviteEventList(String userToken, String type)
	{
		 return PlatForm.PLATFORM2015 == platForm ? MessageFormat.format("{0}/alice/invite.json?token={1}&identity={2}", getServerPrefix(), userToken, type) :
			 MessageFormat.format("{0}/monica/invite.json?token={1}&identity={2}", getServerPrefix(), userToken, type);
	}
	 
	public String getResponseAuthAction()
	{
		 return PlatForm.PLATFORM2015 == platForm ? MessageFormat.format("{0}/alice/invite.json", getServerPrefix()) :
			 MessageFormat.format("{0}/monica/invite.json", getServerPrefix());
	}
	 
	public String getCameraNewVersionUrl()
	{
		return PlatForm.PLATFORM2015 == platForm ? MessageFormat.format("{0}/alice/invite.json", getServerPrefix()) :
			 MessageFormat.format("{0}/monica/invite.json", getServerPrefix());
	}
	
	public String checkCameraIsNew(int version, long swId, String dev_type){
		// swId fills software_id ({1}) and version fills svn_version ({2}), which is the reverse
		// of the parameter order. Both go through String.valueOf so they are not grouped; for
		// example, 1234567 stays 1234567 rather than 1,234,567.
		return MessageFormat.format("{0}/annie/check.json?software_id={1}&svn_version={2}&platform={3}", getServerPrefix(), String.valueOf(swId), String.valueOf(version), dev_type);
	}//checkCameraIsNew
	
	public String getDeviceStoreInfo(String token, String deviceId)
	{
		return MessageFormat.format("{0}/monica/storage.json?token={1}&dev_id={2}", getServerPrefix(), token, deviceId);
	}
	
	public String getAddTask()
	{
		return MessageFormat.format("{0}/monica/task.json", getServerPrefix());
	}
	
	public String getUpdateTask()
	{
		// Same task.json address as getAddTask.
		return MessageFormat.format("{0}/monica/task.json", getServerPrefix());
	}
	
	public String getDeleteAuthSelf()
	{
		 return PlatForm.PLATFORM2015 == platForm ? MessageFormat.format("{0}/alice/dev_user.json", getServerPrefix()) :
			 MessageFormat.format("{0}/monica/dev_user.json", getServerPrefix());
	}
	
	public String getFormatSD()
	{
		return MessageFormat.format("{0}/monica/storage.json", getServerPrefix());
	}
	
	public String getTaskList(String userToken, String device)
	{
		return MessageFormat.format("{0}/monica/task.json?token={1}&dev_id={2}", getServerPrefix(), userToken, device);
	}
	
	public String getDeleteFile()
	{
		return MessageFormat.format("{0}/monica/file.json", getServerPrefix());
	}
	
	public String getDeviceAlarmInfo(String userToken, String device)
	{
		return MessageFormat.format("{0}/monica/alarm_period.json?token={1}&dev_id={2}", getServerPrefix(), userToken, device);
	}
	
	public String UpdateFirmwareUrl()
	{
		return MessageFormat.format("{0}/monica/dev_update.json", getServerPrefix());
	}
	
	public String getUploadContact()
	{
		return MessageFormat.format("{0}/monica/registered_user.json?method=get", getServerPrefix());
	}	
	
	public String getReportBaiduId()
	{
		return MessageFormat.format("{0}/monica/baidu_id.json", getServerPrefix());
	}
	
	public String getUpdateTimeZone()
	{
		return MessageFormat.format("{0}/monica/timezone.json", getServerPrefix());
	}	
	
	public String getLoginUrl(String userName, String md5password)
	{
		if(userName.contains("@")){
			return MessageFormat.format("{0}/victoria/token.json?email={1}&pwd={2}",getServerPrefix(), Uri.encode(userName), md5password);
		}
		else
			return MessageFormat.format("{0}/victoria/token.json?mobile={1}&pwd={2}", getServerPrefix(), Uri.encode(userName), md5password);
	}	
	
	public String getFindPwdSmsCode(String mobile, String type)
	{
		// Same format as getregistrationSmsCode; only the type value tells the requests apart.
		return MessageFormat.format("{0}/victoria/mobile_code.json?mobile={1}&type={2}",getServerPrefix(), mobile, type);
	}

	public String getregistrationSmsCode(String mobile, String type)
	{
		return MessageFormat.format("{0}/victoria/mobile_code.json?mobile={1}&type={2}",getServerPrefix(), mobile, type);
	}	
	
	public String getRegisterUrl(){
		return MessageFormat.format("{0}/victoria/register.json", getServerPrefix());
	}
	
	public String getResetUserPwdUrl(){
		return MessageFormat.format("{0}/victoria/forgetpwd.json", getServerPrefix());
	}
	
	public String getPushInfoUrl(String token){
		return MessageFormat.format("{0}/monica/ipc_alarm.json?token={1}", getServerPrefix(), token);
	}
	
	public String getClearTokenUrl(){
		// Same token.json path as the login URL, without a query string.
		return MessageFormat.format("{0}/victoria/token.json", getServerPrefix());
	}
	
	public String getDeletePushEventUrl(){
		return MessageFormat.format("{0}/monica/ipc_alarm.json", getServerPrefix());
	}	
	
	public String getFlagPushReadedUrl(){
		// Shares the ipc_alarm.json address with getDeletePushEventUrl.
		return MessageFormat.format("{0}/monica/ipc_alarm.json", getServerPrefix());
	}	
	
	public String getP2PBurrowUrl(){
		return MessageFormat.format("{0}/monica/p2p_port.json", getServerPrefix());
	}	
	
	public String getRequestP2PChannel(){
		return MessageFormat.format("{0}/monica/p2p_channel.json", getServerPrefix());
	}	

	public String getEmailRegisterCodeURL(String email, String type){
		// The email is inserted without encoding, unlike the user name in getLoginUrl.
		return MessageFormat.format("{0}/victoria/email_code.json?email={1}&type={2}", getServerPrefix(),  email, type);
	}
	
}
