/*
 * Builds the JSON messages exchanged with devices over UDP, each an object with a "header" and a
 * "body". Config and time-sync messages carry the phone's UTC offset, default time-zone ID, local
 * date-time text and epoch milliseconds. Find and config messages also carry the server string and
 * appver 1. On a JSON error the stack trace is printed and the partly built object is returned
 * instead of an exception.
 */
package com.meldelin.app.deviceconfig.smartlink;

import com.meldelin.app.ivycamera.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class UDPMsgFactory {

	private static final String HEADER = "header";
	private static final String ACTION = "action";
	private static final String MODULE = "module";
	private static final String MODULE_CONFIG = "config";
	private static final String SEND_TO = "send_to";
	private static final String MSG_ID = "msg_id";
	private static final String MODULE_FIND = "find";
	private static final String BODY = "body";
	private static final String IP_ADDRESS = "ip_addr";
	private static final String BODY_LEN = "bodyLen";
	private static final String MODULE_ACK = "ack";
	private static final String ACTION_SET = "SET";
	private static final String ACTION_GET = "GET";
	private static final String MODULE_TIMEZONE = "timezone";
	private static final String MOBILE = "mobile";
	private static final String EMAIL = "email";
	private static final String MODULE_BIND = "bind";

	/**
	 * GET with module "find"; send_to addresses the device by devId.
	 */
	public static JSONObject createFindMsg(String devId, String server) {
		JSONObject jo = new JSONObject();
		try {
			JSONObject header = new JSONObject();
			header.put(ACTION, ACTION_GET);
			header.put(BODY_LEN, "0");
			header.put(MODULE, MODULE_FIND);
			header.put(MSG_ID, getMsgId());
			header.put(SEND_TO, devId);
			JSONObject body = new JSONObject();
			body.put("server", server);
			body.put("appver", 1);
			jo.put(HEADER, header);
			jo.put(BODY, body);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jo;
	}

	public static JSONObject createBindMsg(String ip, String devId,
			String username) {

		// A username containing "@" goes under email, anything else, such as a plain digit string,
		// under mobile.
		Map body = new HashMap();
		if (username.contains("@")) {
			body.put(EMAIL, username);
		} else {
			body.put(MOBILE, username);
		}

		// Built from raw maps and wrapped in JSONObject; msg_id comes from Utils.getMsgId and the
		// length key is written as body_len.
		Map header = new HashMap();
		header.put("msg_id", Utils.getMsgId());
		header.put("module", "dev_owner");
		header.put("action", "ADD");
		header.put("send_to", devId);
		header.put("body_len", "0");

		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("body", new JSONObject(body));
			jsonObject.put("header", new JSONObject(header));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;

	}

	public static JSONObject createSyncTime(String ip, String devId) {
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		JSONObject jo = new JSONObject();
		try {
			JSONObject header = new JSONObject();
			header.put(ACTION, ACTION_SET);
			header.put(BODY_LEN, "0");
			header.put(MODULE, MODULE_TIMEZONE);
			header.put(MSG_ID, getMsgId());
			// This is the only message here that puts ip_addr in the header.
			header.put(IP_ADDRESS, ip);
			header.put(SEND_TO, devId);
			JSONObject body = new JSONObject();
			// GMT is the "Z"-pattern offset such as "+0800"; date is local time as yyyy-MM-dd
			// HH:mm:ss; time is epoch milliseconds turned into a double via its string form.
			body.put("GMT", getTimeZone());
			body.put("country", TimeZone.getDefault().getID());
			body.put("date", sdf1.format(new Date()));
			body.put("time", Double.parseDouble(new Date().getTime() + ""));

			jo.put(HEADER, header);
			jo.put(BODY, body);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jo;
	}

	/**
	 * SET with module "config" and send_to naming the device; the body repeats the time-sync
	 * fields and adds server and appver 1.
	 */
	public static JSONObject createConfigMsg(String devId, String server) {
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		JSONObject jo = new JSONObject();
		try {
			JSONObject header = new JSONObject();
			header.put(ACTION, ACTION_SET);
			header.put(BODY_LEN, "0");
			header.put(MODULE, MODULE_CONFIG);
			header.put(MSG_ID, getMsgId());
			header.put(SEND_TO, devId);
			JSONObject body = new JSONObject();
			body.put("GMT", getTimeZone());
			body.put("country", TimeZone.getDefault().getID());
			body.put("date", sdf1.format(new Date()));
			body.put("time", Double.parseDouble(new Date().getTime() + ""));
			body.put("server", server);
			body.put("appver", 1);
			jo.put(HEADER, header);
			jo.put(BODY, body);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jo;
	}

	/**
	 * Minimal reply with action resp and module ack, without msg_id or send_to; body.type echoes
	 * the argument, which Reciver passes as "config".
	 */
	public static JSONObject createAckMsg(String type) {
		JSONObject jo = new JSONObject();
		try {
			JSONObject header = new JSONObject();
			header.put(ACTION, "resp");
			header.put(MODULE, MODULE_ACK);
			jo.put(HEADER, header);
			JSONObject body = new JSONObject();
			body.put("type", type);
			jo.put(BODY, body);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jo;
	}

	public static String getMsgId() {

		// A random UUID with its four dashes removed: 32 lowercase hex chars.
		String id = UUID.randomUUID().toString().replaceAll("-", "");
		return id;
	}

	private static String getTimeZone() {
		// Pattern "Z" gives RFC 822 offsets such as "+0800" or "-0530" for the default time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("Z");

		String z = sdf.format(new Date());
		StringBuffer sb = new StringBuffer();
		sb.append(z);
		return sb.toString();
	}
}
