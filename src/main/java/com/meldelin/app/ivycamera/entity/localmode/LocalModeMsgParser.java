/*
 * Turns a JSON reply from the local-mode channel into a typed result object and posts it to the
 * Handler given at construction. The cmd field selects both the Gson target class and the
 * ILocalModeManager message code, so the Handler's receiver can switch on msg.what and cast
 * msg.obj to the matching class.
 */
package com.meldelin.app.ivycamera.entity.localmode;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.meldelin.app.ivycamera.manager.ILocalModeManager;

import org.json.JSONException;
import org.json.JSONObject;

public class LocalModeMsgParser {
	private Handler mHandler;
	private Gson gson;
	
	public LocalModeMsgParser(Handler handler) {
		mHandler = handler;
		gson = new Gson();
	}
	
	/**
	 * Always posts exactly one message, even when cmd is missing or unknown; in that case what is
	 * 0 and obj is null, so receivers must treat 0 as no match.
	 */
	public void parseLocalMsg(JSONObject jsonObject) {
		LocalMsgResult result = null;
		String cmd = null;
		// A missing cmd key is only logged and leaves cmd null, which skips every branch below.
		try {
			cmd = jsonObject.getString("cmd");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// message codes for the acknowledgement of each local command
		int what = 0;
		if(!TextUtils.isEmpty(cmd)) {
			// Commands with extra fields map to their own subclasses while plain acknowledgements
			// use LocalMsgResult; adding a command needs both a class and a message code here.
			if("get_conf".equals(cmd)) {
				result = gson.fromJson(jsonObject.toString(), GetConfMsgResult.class);
				what = ILocalModeManager.HANDLER_GET_CONF;
			} else if("start_video".equals(cmd)) {
				result = gson.fromJson(jsonObject.toString(), LocalMsgResult.class);
				what = ILocalModeManager.HANDLER_START_VIDEO;
			} else if("stop_video".equals(cmd)) {
				result = gson.fromJson(jsonObject.toString(), LocalMsgResult.class);
				what = ILocalModeManager.HANDLER_STOP_VIDEO;
			} else if("start_audio".equals(cmd)) {
				result = gson.fromJson(jsonObject.toString(), LocalMsgResult.class);
				what = ILocalModeManager.HANDLER_START_AUDIO;
			} else if("stop_audio".equals(cmd)) {
				result = gson.fromJson(jsonObject.toString(), LocalMsgResult.class);
				what = ILocalModeManager.HANDLER_STOP_AUDIO;
			} else if("start_speaker".equals(cmd)) {
				result = gson.fromJson(jsonObject.toString(), StartSpeakerMsgResult.class);
				what = ILocalModeManager.HANDLER_START_SPEAKER;
			} else if("stop_speaker".equals(cmd)) {
				result = gson.fromJson(jsonObject.toString(), LocalMsgResult.class);
				what = ILocalModeManager.HANDLER_STOP_SPEAKER;
			} else if("set_rotate".equals(cmd)) {
				result = gson.fromJson(jsonObject.toString(), SetRotateMsgResult.class);
				what = ILocalModeManager.HANDLER_SET_ROTATE;
			}  else if("set_model".equals(cmd)) {
				result = gson.fromJson(jsonObject.toString(), SetModelMsgResult.class);
				what = ILocalModeManager.HANDLER_SET_MODEL;
			} else if("set_resolution".equals(cmd)) {
				result = gson.fromJson(jsonObject.toString(), SetResolutionMsgResult.class);
				what = ILocalModeManager.HANDLER_SET_RESOLUTION;
			}
		}
		
		Message msg = mHandler.obtainMessage();
		msg.what = what;
		msg.obj = result;
		mHandler.sendMessage(msg);
	}
}
