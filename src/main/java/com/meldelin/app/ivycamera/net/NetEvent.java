/*
 * Pairs a payload of any type with an int code telling which request or event produced it, and
 * holds those codes as constants. getWhat and getData hand both back exactly as the constructor
 * received them.
 */
package com.meldelin.app.ivycamera.net;

public class NetEvent {

	/**
	 * Despite its name this field can hold any Object, null included, and getData returns it as
	 * is.
	 */
	private Object jsonObject;
	private int what;


	public NetEvent(Object jsonObject, int what) {
		this.jsonObject = jsonObject;
		this.what = what;
	}

	public int getWhat() {
		return what;
	}

	public Object getData() {
		return jsonObject;
	}

	/**
	 * Holds constants only. Codes are grouped by hundreds, and every value here is distinct, so
	 * they can stand side by side as switch labels.
	 */
	public interface EVENTWHAT {

		public final static int WHAT_NETERROR = 555;
		public final static int WHAT_MSMCODE = 101;
		public final static int WHAT_REGISTER = 102;
		public final static int WHAT_FIND_MSMCODE = 103;
		public final static int WHAT_FIND = 104;
		public final static int WHAT_EMAILCODE = 105;
		public final static int WHAT_FIND_EMAILCODE = 106;
		public final static int WHAT_FIND_EMAIL = 107;
		public final static int WHAT_TOKEN = 201;
		public final static int WHAT_CLIENTID = 202;
		public final static int WHAT_LOGOUT = 801;
		public final static int WHAT_CHECK_VERSION = 802;

		public final static int WHAT_DEVICELIST = 301;
		public final static int WHAT_DEVICE_DEL = 302;
		public final static int WHAT_IS_ONOFF = 303;
		public final static int WHAT_IS_ONLINE = 304;
		public final static int WHAT_HEAD_UPLOAD = 305;
		public final static int WHAT_HEAD_DOWNLOAD = 306;

		/**
		 * The power codes are not all in the 400s: WHAT_POWER_2 is 501.
		 */
		public final static int WHAT_WATT = 401;
		public final static int WHAT_POWER_1 = 402;
		public final static int WHAT_POWER_2 = 501;
		public final static int WHAT_SETONOFF = 403;

		public final static int WHAT_MODIFY_NAME = 601;

		public final static int WHAT_TASK_ORDER = 701;
		public final static int WHAT_TASK_MODIFY = 702;
		public final static int WHAT_TASK_ADD = 703;
		public final static int WHAT_TASK_DEL = 704;

		/**
		 * The UDP codes sit far below the three-digit codes; together with the four at the end of
		 * this interface they cover 31 through 43 with no gaps.
		 */
		public final static int WHAT_UDP_ERROR = 35;
		public final static int WHAT_UDP_TIMEOUT = 36;
		public final static int WHAT_UDP_PROFILE = 37;
		public final static int WHAT_UDP_WATT = 38;
		public final static int WHAT_UDP_BIND = 39;
		public final static int WHAT_UDP_TIME = 40;
		public final static int WHAT_UDP_UPDATE = 41;
		public final static int WHAT_UDP_DELETE_PROFILE = 42;
		public final static int WHAT_UDP_BIND_SERVER = 43;

		/**
		 * The 900s hold the two mDNS codes and the three firmware codes.
		 */
		public final static int WHAT_MDNS_1 = 901;
		public final static int WHAT_MNDS_2 = 902;

		public final static int WHAT_FRIMWARE_CURRENT = 903;
		public final static int WHAT_FRIMWARE_NEW = 904;
		public final static int WHAT_FRIMWARE_UPDATE = 905;

		public final static int WHAT_UDP_ISONOFF = 32;
		public final static int WHAT_UDP_SETONOFF = 33;
		public final static int WHAT_UDP_FIND = 31;
		public final static int WHAT_UDP_POWER = 34;

	}

}
