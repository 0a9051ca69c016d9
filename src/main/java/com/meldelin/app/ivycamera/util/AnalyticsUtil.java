/*
 * Sends usage events, sessions and errors to the Umeng and Flurry analytics SDKs through a lazily
 * created singleton, with each kind of tracking switched on or off by an AnalyticsModel. The model
 * starts with its defaults. The constructor registers a listener for Umeng's online configuration.
 * When data arrives, the listener either parses the JSON it was given or, if none came, rebuilds
 * JSON from per-key online parameters. It then applies the result to SDK logging, LogUtil and
 * shared preferences. Each session start requests a configuration update.
 */
package com.meldelin.app.ivycamera.util;

import android.content.Context;
import android.os.Debug;

import com.flurry.android.FlurryAgent;
import com.google.gson.annotations.SerializedName;
import com.meldelin.app.ivycamera.IPCApplication;
import com.meldelin.app.ivycamera.MySharedPreference;
import com.meldelin.app.ivycamera.Page;
import com.meldelin.app.ivycamera.entity.analytics.AnalyticsEvent;
import com.meldelin.app.ivycamera.entity.analytics.AnalyticsModel;
import com.meldelin.app.ivycamera.storage.GlobalConstants;
import com.meldelin.creative.library.util.LogUtil;
import com.meldelin.creative.library.util.MyApplication;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.Gender;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.onlineconfig.UmengOnlineConfigureListener;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.util.Map;

import org.json.JSONObject;

public final class AnalyticsUtil {
	
	private static final String TAG = AnalyticsUtil.class.getSimpleName();
	/**
	 * Created on the first getInstance call and kept for the life of the process.
	 */
	private static AnalyticsUtil inst;
	private AnalyticsModel config = new AnalyticsModel();
	public static AnalyticsUtil getInstance(){
		if(inst == null){
			inst = new AnalyticsUtil(); 
		}
		return inst;
	}
	/**
	 * Only this overload also reports to Flurry. The begin, end and parameterised variants report
	 * to Umeng only.
	 */
	public void logEvent(Context ctx, AnalyticsEvent eventTag){
		if(config.isEnableLogEvent()){
			MobclickAgent.onEvent(ctx, eventTag.toString());
			FlurryAgent.logEvent(eventTag.toString());
		}
	}
	public void logEventBegin(Context ctx, AnalyticsEvent eventTag){
		if(config.isEnableLogEvent()){
			MobclickAgent.onEventBegin(ctx, eventTag.toString());
		}
	}
	public void logEventEnd(Context ctx, AnalyticsEvent eventTag){
		if(config.isEnableLogEvent()){
			MobclickAgent.onEventEnd(ctx, eventTag.toString());
		}
	}
	public void logEvent(Context ctx, AnalyticsEvent eventTag, Map<String, String> params){
		if(config.isEnableLogEvent()){
			MobclickAgent.onEvent(ctx, eventTag.toString(), params);
		}
	}
	public void sessionStart(Context ctx){
		
		// Runs before the session-trace check, so configuration is refreshed even when session
		// tracing is off.
		MobclickAgent.updateOnlineConfig(IPCApplication.getInstance());
		if(config.isSessionTraceEnable()){
			FlurryAgent.onStartSession(ctx, GlobalConstants.DebugConstant.ANALYTICS_FLURRY_APP_ID);
			MobclickAgent.onPageStart(ctx.getClass().getSimpleName());
		}
	}
	public void sessionStart(Page page){
		
		MobclickAgent.updateOnlineConfig(IPCApplication.getInstance());
		if(config.isSessionTraceEnable()){
			FlurryAgent.onStartSession(page.getContext(), GlobalConstants.DebugConstant.ANALYTICS_FLURRY_APP_ID);
			MobclickAgent.onPageStart(page.getClass().getSimpleName());
		}
	}
	public void onResume(Context ctx){
		if(config.isSessionTraceEnable()){
			MobclickAgent.onResume(ctx);
		}
	}
	public void onPause(Context ctx){
		if(config.isSessionTraceEnable()){
			MobclickAgent.onPause(ctx);
		}
	}
	public void sessionEnd(Context ctx){
		if(config.isSessionTraceEnable()){
			FlurryAgent.onEndSession(ctx);
			MobclickAgent.onPageEnd(ctx.getClass().getSimpleName());
		}
	}
	public void sessionEnd(Page page){
		if(config.isSessionTraceEnable()){
			FlurryAgent.onEndSession(page.getContext());
			MobclickAgent.onPageEnd(page.getClass().getSimpleName());
		}
	}
	public void startMethodTrace(){
		if(config.isMethodTraceEnable()){
			Debug.startMethodTracing();
			Debug.startNativeTracing();
		}
	}
	public void endMethodTrace(){
		if(config.isMethodTraceEnable()){
			Debug.stopMethodTracing();
			Debug.stopNativeTracing();
		}
	}
	public void setUserID(){
	}
	public void setUserGender(boolean isMale){
		if(config.isSessionTraceEnable()){
			AnalyticsConfig.sGender = isMale?Gender.Male:Gender.Female;
			// Flurry receives 1 for male and 0 for female.
			FlurryAgent.setGender(isMale?(byte)1:(byte)0);
		}
	}
	public void reportError(Context ctx, Throwable e){
		if(config.isReportLogEnable()){
			MobclickAgent.reportError(ctx, e);
			LogUtil.e("UncaughtException", e);
		}
		
	}
	public void exitApp(){
		try{
			MobclickAgent.onKillProcess(MyApplication.getInstance());
		}catch(Exception e){
		}
	}
	public AnalyticsModel getConfig() {
		return config;
	}
	public boolean isEnableOpenDebug(){
		return config.isEnableOpenDebug();
	}
	
	private AnalyticsUtil(){
		// Turns off Umeng's automatic activity duration tracking. Pages are reported by hand
		// through onPageStart and onPageEnd in the session methods.
		MobclickAgent.openActivityDurationTrack(false);
		AnalyticsConfig.setAppkey(GlobalConstants.DebugConstant.ANALYTICS_UMENG_APP_ID);
		AnalyticsConfig.setChannel(IPCApplication.getInstance().getAppChannelName());
		
		MobclickAgent.setOnlineConfigureListener(new UmengOnlineConfigureListener() {		
	        @Override
	        public void onDataReceived(JSONObject data) {
	        	LogUtil.d(TAG, "UmengOnlineConfigureListener: " + data);
	        	// A null payload falls back to reading each setting as a separate online
	        	// parameter.
	        	if(data == null){
	        		loadConfig();
	        	}else{
	        		updateConfig(data);
	        	}
	        	applyConfig();
	        }
	    });
	}

	/**
	 * update config from online json
	 * @param data
	 */
	private void updateConfig(JSONObject data){
		try{
			// If parsing fails, the previous configuration is kept.
			config = IPCApplication.getInstance().getGson().fromJson(data.toString(), AnalyticsModel.class);
		}catch(Exception e){
			LogUtil.w(TAG, "updateConfig error, first load and connect get config.", e);
		}
	}

	private void loadConfig(){
		// Uses each model field's Gson name, or the field name when it has no SerializedName, as
		// the key. This way the JSON it builds parses back through updateConfig into the same
		// fields.
		Field[] fields = AnalyticsModel.class.getDeclaredFields();
		JSONObject json = new JSONObject();
		Context ctx = MyApplication.getInstance();
		try{
			for(Field f:fields){
				Annotation[] annos = f.getDeclaredAnnotations();
				String tmpKey = f.getName();
				if(annos.length>0){
					for(Annotation an:annos){
						if(an instanceof SerializedName){
							tmpKey = ((SerializedName)an).value();
							break;
						}
					}
				}
				json.put(tmpKey, MobclickAgent.getConfigParams(ctx, tmpKey));
			}
		}catch(Exception e){
			LogUtil.w(TAG, "loadConfig fail.", e);
		}
		LogUtil.d(TAG, "loadConfig: " + json);
		updateConfig(json);
	}
	
    private void applyConfig(){
    	
    	LogUtil.d(TAG, "applyConfig: " + config);
    	
    	// 调试相关
		MobclickAgent.setDebugMode(IPCApplication.getInstance().isDebugSignature());
		FlurryAgent.setLogEnabled(config.isReportLogEnable());
		FlurryAgent.setLogLevel(config.getLogLevel());
    	// 日志文件
		boolean isLogWriteEnable = config.isLogWriteEnable(); 
		boolean isShowUpdateNotify = config.isShowUpdateNotifyEnable();
		boolean isOpenTimingVideo = config.isTimingVideoItemEnable();
		
		// Saves the settings to preferences, so other parts of the app can read them without this
		// class.
		MySharedPreference.getInstance().setStringValue("log_enable_write", isLogWriteEnable?"1":"0");
		LogUtil.setWriteFile(isLogWriteEnable, IPCApplication.LOG_FILE_PATH);
		LogUtil.setLogLevel(config.getLogLevel());
		MySharedPreference.getInstance().setBooleanValue("config_show_update_notify", isShowUpdateNotify);
		MySharedPreference.getInstance().setBooleanValue("config_open_timing_video_enable", isOpenTimingVideo);
    }
}
