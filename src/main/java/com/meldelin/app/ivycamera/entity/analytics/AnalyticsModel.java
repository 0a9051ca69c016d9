/*
 * Holds switches and limits for logging, tracing, debug, update prompts and binding, filled by
 * Gson from the JSON keys named in each @SerializedName and read back only through getters. Every
 * field has an initializer and the class has an implicit no-arg constructor, so a key absent from
 * the JSON keeps its default. Nine flags start false, session trace and log reporting start true,
 * the log level starts at 6 and the record task limit at 5. With no setters, values change only
 * when a new instance is deserialized.
 */
package com.meldelin.app.ivycamera.entity.analytics;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 数据统计、配置管理bean对象
 */
public class AnalyticsModel implements Serializable {

	private static final long serialVersionUID = -9179795463603622095L;

	/** 是否启用播放定时录像 */
	@SerializedName("config_open_timing_video_enable")
	private boolean isTimingVideoItemEnable = false;

	/** 是否提示固件升级 */
	@SerializedName("config_show_update_notify")
	private boolean isShowUpdateNotifyEnable = false;

	/** 是否可启用SessionTrace */
	@SerializedName("config_session_trace_enable")
	private boolean isSessionTraceEnable = true;

	/** 是否启动MethodTrace */
	@SerializedName("config_method_trace_enable")
	private boolean isMethodTraceEnable = false;

	/** 是否可以上传日志 */
	@SerializedName("config_report_error_enable")
	private boolean isReportLogEnable = true;

	/** 是否可以自定义上传log */
	@SerializedName("log_write_enable")
	private boolean isLogWriteEnable = false;

	/** 当前log日志等级 */
	@SerializedName("log_level")
	private int logLevel = 6;

	/***
	 * 是否开启调试按钮
	 */
	@SerializedName("config_enable_open_debug")
	private boolean isEnableOpenDebug = false;

	/**
	 * 最大录像个数
	 */
	@SerializedName("max_video_record_task_size")
	private int maxVideoRecordTaskSize = 5;

	/***
	 * 是否启用绑定时检测设备Id冲突、检测版本是否过期
	 */
	@SerializedName("config_enable_conflict_check")
	private String isEnableConflictCheck = "1";

	/***
	 * 是否开启其它绑定方式（网线、网络图片选取方式绑定）
	 */
	@SerializedName("config_open_other_bind_way")
	private boolean isEnableShowOtherBindWay = false;

	/***
	 * 是否在上报错误日志的时候开启状态码显示
	 */
	@SerializedName("config_show_errorcode_enable")
	private boolean isEnableShowErrorCode = false;
	
	/***
	 * 是否开启触发模式,一个触发事件可以产生多个动作日志
	 */
	@SerializedName("config_enable_log_event")
	private boolean isEnableLogEvent = false;
	
	/***
	 * 是否开启获取云端配置接口
	 */
	@SerializedName("config_enable_config_server")
	private boolean isEnableConfigServer = false;

	/**
	 * The conflict-check switch is stored as a string and reduced to a boolean here: null, "" or
	 * "1" give true, and any other text, such as "0" or "true", gives false. Because the default
	 * is "1", a config without this key leaves the check on.
	 */
	public boolean isEnableConflictCheck() {
		return TextUtils.isEmpty(isEnableConflictCheck)
				|| "1".equals(isEnableConflictCheck) ? true : false;
	}

	/**
	 * Returns 5 unless the config supplies max_video_record_task_size.
	 */
	public int getMaxVideoRecordTaskSize() {
		return maxVideoRecordTaskSize;
	}

	public boolean isEnableOpenDebug() {
		return isEnableOpenDebug;
	}

	public boolean isEnableShowOtherBindWay() {
		return isEnableShowOtherBindWay;
	}

	public boolean isEnableConfigServer() {
		return isEnableConfigServer;
	}

	public boolean isEnableShowErrorCode() {
		return isEnableShowErrorCode;
	}

	/**
	 * Prints the raw conflict-check string rather than the boolean from isEnableConflictCheck(),
	 * so a null value shows as "null" even though the getter returns true for it.
	 */
	@Override
	public String toString() {
		return "AnalyticsModel [isTimingVideoItemEnable="
				+ isTimingVideoItemEnable + ", isShowUpdateNotifyEnable="
				+ isShowUpdateNotifyEnable + ", isSessionTraceEnable="
				+ isSessionTraceEnable + ", isMethodTraceEnable="
				+ isMethodTraceEnable + ", isReportLogEnable="
				+ isReportLogEnable + ", isLogWriteEnable=" + isLogWriteEnable
				+ ", logLevel=" + logLevel + ", isEnableOpenDebug="
				+ isEnableOpenDebug + ", maxVideoRecordTaskSize="
				+ maxVideoRecordTaskSize + ", isEnableConflictCheck="
				+ isEnableConflictCheck + ", isEnableShowOtherBindWay="
				+ isEnableShowOtherBindWay + ", isEnableShowErrorCode="
				+ isEnableShowErrorCode + ", isEnableLogEvent="
				+ isEnableLogEvent + ", isEnableConfigServer="
				+ isEnableConfigServer + "]";
	}

	public boolean isTimingVideoItemEnable() {
		return isTimingVideoItemEnable;
	}

	public boolean isShowUpdateNotifyEnable() {
		return isShowUpdateNotifyEnable;
	}

	/**
	 * One of only two flags that default to true; the other is isReportLogEnable.
	 */
	public boolean isSessionTraceEnable() {
		return isSessionTraceEnable;
	}

	public boolean isMethodTraceEnable() {
		return isMethodTraceEnable;
	}

	public boolean isReportLogEnable() {
		return isReportLogEnable;
	}

	public boolean isLogWriteEnable() {
		return isLogWriteEnable;
	}

	/**
	 * Returns 6 unless the config supplies log_level; the value is passed through without a range
	 * check.
	 */
	public int getLogLevel() {
		return logLevel;
	}
	
	public boolean isEnableLogEvent(){
		return isEnableLogEvent;
	}
}
